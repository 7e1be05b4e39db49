package com.calvevel.panoramic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the panorama renderer of the tile panorama: it keeps the tiles it is given,
 * draws the front face flat (each tile at its row-major place, the finest split last), keeps the
 * field of view, and switches the immersive mode on a tap.
 */
public class PanoramicSurfaceView extends View {

    private final Map<TileIdentifier, Tile> mTiles = new HashMap<TileIdentifier, Tile>();
    private PanoramicSurfaceViewListener mListener;
    private float mFieldOfView;
    private boolean mImmersiveMode;

    public PanoramicSurfaceView(Context context) {
        super(context);
    }

    public PanoramicSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PanoramicSurfaceViewListener listener) {
        mListener = listener;
    }

    public void setFieldOfView(float fieldOfView) {
        mFieldOfView = fieldOfView;
        invalidate();
    }

    public void addTile(Tile tile) {
        mTiles.put(tile.getId(), tile);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int splitFactor = 0; splitFactor < 8; splitFactor++) {
            for (Tile tile : mTiles.values()) {
                TileIdentifier id = tile.getId();
                Bitmap bitmap = tile.getBitmap();
                if (id.getFace() != TileIdentifier.TileFace.FRONT || id.getSplitFactor() != splitFactor || bitmap == null) {
                    continue;
                }
                int side = 1 << splitFactor;
                int w = getWidth() / side;
                int h = getHeight() / side;
                int x = id.getPosition() % side;
                int y = id.getPosition() / side;
                canvas.drawBitmap(bitmap, null, new Rect(x * w, y * h, (x + 1) * w, (y + 1) * h), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mImmersiveMode = !mImmersiveMode;
            if (mListener != null) {
                mListener.onToogleImmersiveMode(mImmersiveMode);
            }
        }
        return true;
    }
}
