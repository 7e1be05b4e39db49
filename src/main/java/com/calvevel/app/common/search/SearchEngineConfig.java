/*
 * Holds the settings that shape one search screen and lets them travel inside Android Parcels.
 * These are the hint and prefix string resources, the suggestion origin, and a set of display and
 * behaviour flags. Callers assemble a config with the nested builder, whose defaults fill whatever
 * is left unset, and build() hands every value positionally to the long constructor. writeToParcel
 * and the Parcel constructor must keep the same field order, because a Parcel is read back
 * sequentially with no field names. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.calvevel.app.common.search;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.util.suggest.SuggestionOrigin;

/**
 * Config for searches
 */
public final class SearchEngineConfig implements Parcelable {

    /**
     * Required by the Parcelable contract; the framework calls createFromParcel to rebuild an
     * instance and newArray to size typed arrays.
     */
    public static final Creator<SearchEngineConfig> CREATOR = new Creator<SearchEngineConfig>() {
        @Override
        public SearchEngineConfig createFromParcel(final Parcel in) {
            return new SearchEngineConfig(in);
        }

        @Override
        public SearchEngineConfig[] newArray(final int size) {
            return new SearchEngineConfig[size];
        }
    };
    public final boolean canHaveSeveralResponses;
    @StringRes
    public final int hintResId;
    @StringRes
    public final int prefixResId;
    /**
     * Unlike most fields, origin and withLeftButton are not final, so they can change after
     * construction; writeToParcel writes whatever value they hold at that moment.
     */
    public SuggestionOrigin origin;
    public final boolean clearLocationsOnSearch;
    public final boolean showItineraryButton;
    public final boolean displayMyLocation;
    public final boolean enterExitAnimate;
    public final boolean inSearchMode;
    public final boolean includingInFrame;
    public final boolean saveInHistoric;
    public final CalvevelFavoriteType editingFavorite;
    public boolean withLeftButton;

    /**
     * The parameter order differs from both the field order and the Parcel order, and many
     * booleans sit side by side, so a swapped argument compiles silently. build() passes them in
     * exactly this order.
     */
    public SearchEngineConfig(final boolean withLeftButton, final boolean isInSearchMode, final boolean canHaveSeveralResponses,
                              @StringRes final int hintResId, final SuggestionOrigin origin,
                              final boolean clearLocationsOnSearch, final boolean showItineraryButton,
                              final boolean displayMyLocation, final CalvevelFavoriteType editingFavorite,
                              final boolean enterExitAnimate, final boolean includingInFrame, final boolean saveInHistory,
                              @StringRes final int prefixResId) {
        inSearchMode = isInSearchMode;
        this.canHaveSeveralResponses = canHaveSeveralResponses;
        this.hintResId = hintResId;
        this.origin = origin;
        this.clearLocationsOnSearch = clearLocationsOnSearch;
        this.withLeftButton = withLeftButton;
        this.showItineraryButton = showItineraryButton;
        this.displayMyLocation = displayMyLocation;
        this.enterExitAnimate = enterExitAnimate;
        this.editingFavorite = editingFavorite;
        this.includingInFrame = includingInFrame;
        saveInHistoric = saveInHistory;
        this.prefixResId = prefixResId;
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it; moving, adding or removing one
     * read without the matching write shifts every later value. Booleans come back from bytes,
     * where any nonzero byte means true.
     */
    public SearchEngineConfig(final Parcel in) {
        withLeftButton = in.readByte() != 0;
        inSearchMode = in.readByte() != 0;
        canHaveSeveralResponses = in.readByte() != 0;
        hintResId = in.readInt();
        prefixResId = in.readInt();
        final int tmpOrigin = in.readInt();
        // -1 marks a null origin; any other value is an enum ordinal. Reordering SuggestionOrigin
        // constants therefore changes what an already-written Parcel restores: a written 2 always
        // maps to whichever constant is third.
        origin = tmpOrigin == -1 ? null : SuggestionOrigin.values()[tmpOrigin];
        clearLocationsOnSearch = in.readByte() != 0;
        showItineraryButton = in.readByte() != 0;
        displayMyLocation = in.readByte() != 0;
        enterExitAnimate = in.readByte() != 0;
        // The favorite type travels as its own int value and is mapped back through
        // getTypeByIntValue, not by ordinal.
        editingFavorite = CalvevelFavoriteType.getTypeByIntValue(in.readInt());
        includingInFrame = in.readByte() != 0;
        saveInHistoric = in.readByte() != 0;
    }

    public boolean canHaveSeveralResponses() {
        return canHaveSeveralResponses;
    }

    public CalvevelFavoriteType editingFavorite() {
        return editingFavorite;
    }

    @StringRes
    public int hintResId() {
        return hintResId;
    }

    public boolean enterExitAnimate() {
        return enterExitAnimate;
    }

    public boolean inSearchMode() {
        return inSearchMode;
    }

    public boolean includingInFrame() {
        return includingInFrame;
    }

    public boolean displayMyLocation() {
        return displayMyLocation;
    }

    public SuggestionOrigin getOrigin() {
        return origin;
    }

    @StringRes
    public int getPrefixResId() {
        return prefixResId;
    }

    public boolean saveInHistoric() {
        return saveInHistoric;
    }

    public boolean showItineraryButton() {
        return showItineraryButton;
    }

    public boolean withLeftButton() {
        return withLeftButton;
    }

    /**
     * Labels carry an m prefix, and mSaveInHistory labels saveInHistoric; the text is for display
     * and is not parsed back.
     */
    @Override
    public String toString() {
        return "SearchEngineConfig{" +
                "mWithLeftButton=" + withLeftButton +
                ", mIsInSearchMode=" + inSearchMode +
                ", mCanHaveSeveralResponses=" + canHaveSeveralResponses +
                ", mHintResId=" + hintResId +
                ", mPrefixResId=" + prefixResId +
                ", mOrigin=" + origin +
                ", mClearLocationsOnSearch=" + clearLocationsOnSearch +
                ", mShowItineraryButton=" + showItineraryButton +
                ", mDisplayMyLocation=" + displayMyLocation +
                ", mEnterExitAnimate=" + enterExitAnimate +
                ", mEditingFavorite=" + editingFavorite +
                ", mIncludingInFrame=" + includingInFrame +
                ", mSaveInHistory=" + saveInHistoric +
                '}';
    }

    /**
     * 0 means the written contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte(withLeftButton ? (byte) 1 : (byte) 0);
        dest.writeByte(inSearchMode ? (byte) 1 : (byte) 0);
        dest.writeByte(canHaveSeveralResponses ? (byte) 1 : (byte) 0);
        dest.writeInt(hintResId);
        dest.writeInt(prefixResId);
        // Writes -1 for null so the reader can tell it apart from ordinal 0.
        dest.writeInt(origin == null ? -1 : origin.ordinal());
        dest.writeByte(clearLocationsOnSearch ? (byte) 1 : (byte) 0);
        dest.writeByte(showItineraryButton ? (byte) 1 : (byte) 0);
        dest.writeByte(displayMyLocation ? (byte) 1 : (byte) 0);
        dest.writeByte(enterExitAnimate ? (byte) 1 : (byte) 0);
        // getIntValue is called on editingFavorite, so it must be non-null when the config is
        // written; the builder defaults it to UNKNOWN.
        dest.writeInt(editingFavorite.getIntValue());
        dest.writeByte(includingInFrame ? (byte) 1 : (byte) 0);
        dest.writeByte(saveInHistoric ? (byte) 1 : (byte) 0);
    }

    /**
     * Builder
     */
    public static class SearchEngineConfigBuilder {
        /**
         * Defaults apply when a setter is never called. inSearchMode, enterExitAnimate and
         * saveInHistoric start true, and editingFavorite starts as UNKNOWN. The string resource
         * ids start at 0, origin starts null, and the remaining flags start false. The fields are
         * public, so they can also be assigned directly instead of through the fluent setters.
         */
        public boolean inSearchMode = true;
        public boolean canHaveSeveralResponses;
        @StringRes
        public int hintResId;
        @StringRes
        public int prefixResId;
        public SuggestionOrigin origin;
        public boolean clearLocationsOnSearch;
        public boolean enterExitAnimate = true;
        public boolean withLeftButton;
        public boolean showItineraryButton;
        public boolean includingInFrame = false;
        public boolean saveInHistoric = true;
        public boolean displayMyLocation;
        public CalvevelFavoriteType editingFavorite = CalvevelFavoriteType.UNKNOWN;

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs that differ only in what was changed between calls.
         */
        public SearchEngineConfig build() {
            return new SearchEngineConfig(withLeftButton, inSearchMode, canHaveSeveralResponses, hintResId, origin,
                    clearLocationsOnSearch, showItineraryButton, displayMyLocation, editingFavorite,
                    enterExitAnimate, includingInFrame, saveInHistoric, prefixResId);
        }

        /**
         * Each setter stores one value and returns this, so calls can be chained before build().
         */
        public SearchEngineConfigBuilder canHaveSeveralResponses(boolean canHaveSeveralResponses) {
            this.canHaveSeveralResponses = canHaveSeveralResponses;
            return this;
        }

        public SearchEngineConfigBuilder clearLocationsOnSearch(boolean clearLocationsOnSearch) {
            this.clearLocationsOnSearch = clearLocationsOnSearch;
            return this;
        }

        public SearchEngineConfigBuilder displayMyLocation(boolean displayMyLocation) {
            this.displayMyLocation = displayMyLocation;
            return this;
        }

        public SearchEngineConfigBuilder editingFavorite(CalvevelFavoriteType editingFavorite) {
            this.editingFavorite = editingFavorite;
            return this;
        }

        public SearchEngineConfigBuilder enterExitAnimate(boolean enterExitAnimate) {
            this.enterExitAnimate = enterExitAnimate;
            return this;
        }

        public SearchEngineConfigBuilder hintResId(int hintResId) {
            this.hintResId = hintResId;
            return this;
        }

        public SearchEngineConfigBuilder inSearchMode(boolean isInSearchMode) {
            this.inSearchMode = isInSearchMode;
            return this;
        }

        public SearchEngineConfigBuilder includingInFrame(boolean includingInFrame) {
            this.includingInFrame = includingInFrame;
            return this;
        }

        public SearchEngineConfigBuilder origin(SuggestionOrigin origin) {
            this.origin = origin;
            return this;
        }

        public SearchEngineConfigBuilder prefixResId(int prefixResId) {
            this.prefixResId = prefixResId;
            return this;
        }

        public SearchEngineConfigBuilder saveInHistoric(boolean saveInHistoric) {
            this.saveInHistoric = saveInHistoric;
            return this;
        }

        public SearchEngineConfigBuilder showItineraryButton(boolean showItineraryButton) {
            this.showItineraryButton = showItineraryButton;
            return this;
        }

        public SearchEngineConfigBuilder withLeftButton(boolean withLeftButton) {
            this.withLeftButton = withLeftButton;
            return this;
        }
    }
}
