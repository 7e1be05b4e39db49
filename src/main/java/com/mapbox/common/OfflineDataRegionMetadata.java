/*
 * Immutable value record describing one offline region: its id, revision, name, description, last
 * update date, geometry, and optional metadata for a map pack and a navigation pack. The fields
 * are public and final, and the getters return them directly. equals compares all eight fields in
 * declaration order, hashCode folds the same eight in the same order, and toString prints them
 * all. Keeping these three lists in step is what makes equal regions produce equal hash codes. A
 * region may have neither pack, one, or both, because either pack field can be null.
 */
package com.mapbox.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.bindgen.RecordUtils;
import com.mapbox.geojson.Geometry;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Offline data region metadata.
 */
public final class OfflineDataRegionMetadata implements Serializable {
    /**
     * Region id.
     */
    @NonNull
    public final String id;
    /**
     * Metadata revision.
     */
    public final int revision;
    /**
     * Region name.
     */
    @NonNull
    public final String name;
    /**
     * Region description.
     */
    @NonNull
    public final String description;
    /**
     * Date of the last update.
     */
    @NonNull
    public final Date last_updated;
    /**
     * Region geometry.
     */
    @NonNull
    public final Geometry geography;
    /**
     * Meta information of the map pack associated with this region.
     */
    @Nullable
    public final OfflineDataPackMetadata mapPack;
    /**
     * Meta information of the navigation pack associated with this region.
     */
    @Nullable
    public final OfflineDataPackMetadata navigationPack;

    /**
     * Stores each argument directly. The Date and Geometry passed in are kept as the same
     * references, so this record reflects any later change made to those objects.
     */
    public OfflineDataRegionMetadata(
          @NonNull String id,
          int revision,
          @NonNull String name,
          @NonNull String description,
          @NonNull Date last_updated,
          @NonNull Geometry geography,
          @Nullable OfflineDataPackMetadata mapPack,
          @Nullable OfflineDataPackMetadata navigationPack)  {
        this.id = id;
        this.revision = revision;
        this.name = name;
        this.description = description;
        this.last_updated = last_updated;
        this.geography = geography;
        this.mapPack = mapPack;
        this.navigationPack = navigationPack;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Using getClass means only another OfflineDataRegionMetadata can compare equal.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final OfflineDataRegionMetadata that = (OfflineDataRegionMetadata)o;

        if (!Objects.equals(this.id, that.id)) {
            return false;
        }
        // revision is an int, so it is boxed and compared by value. Two regions whose other fields
        // match but whose revisions differ are not equal.
        if (!Objects.equals(this.revision, that.revision)) {
            return false;
        }
        if (!Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!Objects.equals(this.description, that.description)) {
            return false;
        }
        // Date equality compares the millisecond time values, so two separate Date objects for the
        // same instant match.
        if (!Objects.equals(this.last_updated, that.last_updated)) {
            return false;
        }
        if (!Objects.equals(this.geography, that.geography)) {
            return false;
        }
        // Either pack may be null. Objects.equals treats two nulls as equal and a null against a
        // non-null as unequal, and the same holds for navigationPack below.
        if (!Objects.equals(this.mapPack, that.mapPack)) {
            return false;
        }
        if (!Objects.equals(this.navigationPack, that.navigationPack)) {
            return false;
        }
        return true;
    }

    /**
     * Region description.
     */
    @NonNull
    public String getDescription() {
        return description;
    }

    /**
     * Region geometry.
     */
    @NonNull
    public Geometry getGeography() {
        return geography;
    }

    /**
     * Region id.
     */
    @NonNull
    public String getId() {
        return id;
    }

    /**
     * Date of the last update.
     */
    @NonNull
    public Date getLast_updated() {
        return last_updated;
    }

    /**
     * Meta information of the map pack associated with this region.
     */
    @Nullable
    public OfflineDataPackMetadata getMapPack() {
        return mapPack;
    }

    /**
     * Region name.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Meta information of the navigation pack associated with this region.
     */
    @Nullable
    public OfflineDataPackMetadata getNavigationPack() {
        return navigationPack;
    }

    /**
     * Metadata revision.
     */
    public int getRevision() {
        return revision;
    }

    @Override
    public int hashCode() {
        // Folds the eight field hashes with multiplier 31, in the same order as equals. A null
        // mapPack or navigationPack contributes 0, and revision contributes its own int value. For
        // example, revision 3 adds 3 at its step.
        int result = 1;
        result = 31 * result +  Objects.hashCode(id);
        result = 31 * result +  Objects.hashCode(revision);
        result = 31 * result +  Objects.hashCode(name);
        result = 31 * result +  Objects.hashCode(description);
        result = 31 * result +  Objects.hashCode(last_updated);
        result = 31 * result +  Objects.hashCode(geography);
        result = 31 * result +  Objects.hashCode(mapPack);
        result = 31 * result +  Objects.hashCode(navigationPack);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, the nested pack metadata included, in the same order as equals, each
        // rendered by RecordUtils.fieldToString.
        return ("[" +
                "id: " + RecordUtils.fieldToString(id) + ", " +
                "revision: " + RecordUtils.fieldToString(revision) + ", " +
                "name: " + RecordUtils.fieldToString(name) + ", " +
                "description: " + RecordUtils.fieldToString(description) + ", " +
                "last_updated: " + RecordUtils.fieldToString(last_updated) + ", " +
                "geography: " + RecordUtils.fieldToString(geography) + ", " +
                "mapPack: " + RecordUtils.fieldToString(mapPack) + ", " +
                "navigationPack: " + RecordUtils.fieldToString(navigationPack) +
                "]");
    }
}
