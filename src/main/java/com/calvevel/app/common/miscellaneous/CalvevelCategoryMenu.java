/*
 * Describes one category-menu entry: a search by rubric ids or by app, with label, images, map
 * area and optional POI filters. It can be created from rubric ids, from a VDE record, from a
 * CategoriesMenuItem, from explicit values or through Builder. The rubric-id constructor looks the
 * identifier up in AppMenuHelper's app menu and, on a match, takes that app's name and image URLs.
 * Instances travel as Parcelable through writeToParcel and the Parcel constructor, which must read
 * fields in exactly the order they are written.
 */
package com.calvevel.app.common.miscellaneous;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.map.MapData;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.app.pages.categoriesmenu.data.App;
import com.calvevel.app.pages.categoriesmenu.data.AppMenu;
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class CalvevelCategoryMenu implements Parcelable, Serializable {

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor and writeToParcel
     * define the wire format together.
     */
    public static final Creator<CalvevelCategoryMenu> CREATOR = new Creator<CalvevelCategoryMenu>() {
        @Override
        public CalvevelCategoryMenu createFromParcel(Parcel in) {
            return new CalvevelCategoryMenu(in);
        }

        @Override
        public CalvevelCategoryMenu[] newArray(int size) {
            return new CalvevelCategoryMenu[size];
        }
    };

    /**
     * For the rubric-id constructors this is the first rubric id; for VDE entries it is the app
     * id.
     */
    public final String identifier;
    public String label;
    public final SearchType type;
    public final boolean fromVde;
    public ArrayList<CalvevelPoiFilter> filters;
    @Nullable
    public String iconId;

    public String[] rubricIds;
    public String roundImageUrl;
    public String iconUrl;
    public String parentId;
    public MapData displayMapData;

    /**
     * True for every constructor except the VDE one, where it keeps the default false.
     */
    public boolean centerOnResult;

    /**
     * Requires at least one rubric id, since the first one becomes the identifier; an empty
     * varargs throws ArrayIndexOutOfBoundsException. The app name replaces the given label only
     * when it is non-empty, but the image URLs are taken from the matching app unconditionally.
     */
    public CalvevelCategoryMenu(String label, SearchType type, MapData displayMapData, @NonNull String... rubricIds) {
        this.identifier = rubricIds[0];
        this.label = label;
        this.type = type;
        this.fromVde = false;
        this.displayMapData = displayMapData;
        this.rubricIds = rubricIds;
        this.parentId = null;
        centerOnResult = true;

        AppMenu appMenu = AppMenuHelper.getAppMenu();

        if (null != appMenu) {
            App app = appMenu.getApp(this.identifier);

            if (null != app) {
                String appName = app.getName();
                if (!TextUtils.isEmpty(appName)) {
                    this.label = appName;
                }

                this.roundImageUrl = AppMenuHelper.getRoundImageUrl(app);
                this.iconUrl = AppMenuHelper.getIconUrl(app);
            }
        }
    }

    /**
     * Sets only identifier, type and fromVde, plus label and image URLs when an app is given.
     * rubricIds, parentId, displayMapData and filters stay null, and centerOnResult stays false.
     */
    public CalvevelCategoryMenu(CalvevelVde vde, @Nullable App app) {
        this.identifier = vde.getAppId();
        type = SearchType.APP;
        fromVde = true;

        if (app != null) {
            label = app.getName();
            roundImageUrl = AppMenuHelper.getRoundImageUrl(app);
            iconUrl = AppMenuHelper.getIconUrl(app);
        }
    }

    public CalvevelCategoryMenu(String identifier, String label, SearchType type, String roundImageUrl, String iconUrl, MapData displayMapData, String[] rubricIds, String parentId) {
        this.identifier = identifier;
        this.label = label;
        this.type = type;
        this.roundImageUrl = roundImageUrl;
        this.iconUrl = iconUrl;
        this.displayMapData = displayMapData;
        this.rubricIds = rubricIds;
        this.parentId = parentId;
        centerOnResult = true;
        fromVde = false;
    }


    /**
     * Reads fields in the same order writeToParcel writes them. Type is stored as its ordinal,
     * with -1 meaning null; for example, APP is written as 1 and read back through values()[1].
     */
    public CalvevelCategoryMenu(Parcel in) {
        identifier = in.readString();
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : SearchType.values()[tmpType];
        label = in.readString();
        rubricIds = in.createStringArray();
        parentId = in.readString();
        iconUrl = in.readString();
        displayMapData = in.readParcelable(MapData.class.getClassLoader());
        // Booleans travel as single bytes, where any non-zero byte means true.
        centerOnResult = in.readByte() != 0;
        fromVde = in.readByte() != 0;
        // createTypedArrayList reads back the list written by writeTypedList, using the filter
        // CREATOR for each element.
        filters = in.createTypedArrayList(CalvevelPoiFilter.CREATOR);
    }

    /**
     * Items whose type equals TYPE_RUBRIC become RUBRIC searches and all others APP. The id list
     * becomes the rubric array, so its first id is the identifier and must exist. iconId is set
     * after delegation because that constructor does not take it.
     */
    public CalvevelCategoryMenu(CategoriesMenuItem item, MapData mapData) {
        this(item.getLabel(), item.getType().equals(CategoriesMenuItem.TYPE_RUBRIC) ? SearchType.RUBRIC : SearchType.APP, mapData, item.getId().toArray(new String[item.getId().size()]));

        this.iconId = item.getIcon();
    }

    public boolean centerOnResult() {
        return centerOnResult;
    }

    public void setCenterOnResult(boolean centerOnResult) {
        this.centerOnResult = centerOnResult;
    }

    @Nullable
    public MapData getDisplayMapData() {
        return displayMapData;
    }

    public void setDisplayMapData(MapData displayMapData) {
        this.displayMapData = displayMapData;
    }

    public String[] getRubricIds() {
        return rubricIds;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public SearchType getType() {
        return type;
    }

    public String getRoundImageUrl() {
        return roundImageUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "CategoryMenuSearchItem{" +
                " mIdentifier='" + identifier + '\'' +
                ", mLabel='" + label + '\'' +
                ", mType=" + type +
                ", mRubricIds=" + Arrays.toString(rubricIds) +
                ", mParentId=" + parentId +
                ", mDisplayMapData=" + displayMapData +
                '}';
    }

    public boolean isFromVde() {
        return fromVde;
    }

    public ArrayList<CalvevelPoiFilter> getFilters() {
        return filters;
    }

    public void setFilters(@NonNull ArrayList<CalvevelPoiFilter> filters) {
        this.filters = filters;
    }

    public String getIconId() {
        return iconId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        // Writing the ordinal ties parcelled data to the declaration order of SearchType.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(label);
        dest.writeStringArray(rubricIds);
        dest.writeString(parentId);
        dest.writeString(iconUrl);
        dest.writeParcelable(displayMapData, flags);
        dest.writeByte(centerOnResult ? (byte) 1 : 0);
        dest.writeByte(fromVde ? (byte) 1 : 0);
        dest.writeTypedList(filters);
    }

    /**
     * Constants are parcelled by ordinal, so reordering them changes how parcelled data is read.
     */
    public enum SearchType {
        RUBRIC,
        APP
    }

    /**
     * Collects optional values and passes them to the explicit-value constructor. A result built
     * this way has centerOnResult true and fromVde false.
     */
    @SuppressWarnings("unused")
    public static class Builder {

        public String identifier;
        public String label;
        public SearchType type;
        public String roundImageUrl;
        public String iconUrl;
        /**
         * Becomes the menu's displayMapData.
         */
        public MapData displayBounds;
        public String[] rubricsIds;
        public String parentId;
        @Nullable
        public ArrayList<CalvevelPoiFilter> filters;

        public Builder(@NonNull String identifier, @NonNull String label, @NonNull SearchType type) {
            this.identifier = identifier;
            this.label = label;
            this.type = type;
        }

        public CalvevelCategoryMenu build() {
            final CalvevelCategoryMenu result = new CalvevelCategoryMenu(this.identifier, this.label, this.type, this.roundImageUrl, this.iconUrl, this.displayBounds,
                    this.rubricsIds, this.parentId);

            // Filters are copied only when set, so a builder without them produces a menu whose
            // filters are null rather than empty.
            if (null != filters) {
                result.setFilters(filters);
            }

            return result;
        }

        public Builder displayBounds(MapData displayBounds) {
            this.displayBounds = displayBounds;
            return this;
        }

        public Builder iconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder parentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder roundImageUrl(String roundImageUrl) {
            this.roundImageUrl = roundImageUrl;
            return this;
        }

        public Builder rubricsIds(String[] rubricsIds) {
            this.rubricsIds = rubricsIds;
            return this;
        }

        public Builder filters(@Nullable ArrayList<CalvevelPoiFilter> filters) {
            this.filters = filters;
            return this;
        }
    }
}
