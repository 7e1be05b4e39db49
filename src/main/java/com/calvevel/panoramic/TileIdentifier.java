package com.calvevel.panoramic;

/**
 * Where a tile lies: its cube face, the face's split factor (2^splitFactor tiles a side) and its
 * row-major position on that face.
 */
public class TileIdentifier {

    public enum TileFace {
        FRONT, RIGHT, BACK, LEFT, UP, DOWN
    }

    private final TileFace mFace;
    private final int mSplitFactor;
    private final int mPosition;

    public TileIdentifier(TileFace face, int splitFactor, int position) {
        mFace = face;
        mSplitFactor = splitFactor;
        mPosition = position;
    }

    public TileFace getFace() {
        return mFace;
    }

    public int getSplitFactor() {
        return mSplitFactor;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileIdentifier)) {
            return false;
        }
        TileIdentifier other = (TileIdentifier) o;
        return mFace == other.mFace && mSplitFactor == other.mSplitFactor && mPosition == other.mPosition;
    }

    @Override
    public int hashCode() {
        return (mFace.ordinal() * 31 + mSplitFactor) * 31 + mPosition;
    }

    @Override
    public String toString() {
        return mFace + "/" + mSplitFactor + "/" + mPosition;
    }
}
