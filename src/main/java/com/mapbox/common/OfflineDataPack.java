/*
 * Immutable value record for one offline data pack: its status, an optional error, its path and
 * its size in bytes. The fields are public and final and are also exposed through getters. equals,
 * hashCode and toString cover the same four fields in the same order, so any added field must be
 * added to all three.
 */
package com.mapbox.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Data pack metadata.
 */
public final class OfflineDataPack implements Serializable {
    /**
     * Data pack status.
     */
    @NonNull
    public final OfflineDataPackStatus status;
    /**
     * Error of the data pack, if any.
     */
    @Nullable
    public final OfflineDataError error;
    /**
     * The path of the data pack.
     */
    @NonNull
    public final String path;
    /**
     * The number of bytes.
     */
    public final long bytes;

    /**
     * Arguments are stored as given, with no checks.
     */
    public OfflineDataPack(
          @NonNull OfflineDataPackStatus status,
          @Nullable OfflineDataError error,
          @NonNull String path,
          long bytes)  {
        this.status = status;
        this.error = error;
        this.path = path;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means an object of any other class is
        // never equal to this one.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final OfflineDataPack that = (OfflineDataPack)o;

        if (!Objects.equals(this.status, that.status)) {
            return false;
        }
        if (!Objects.equals(this.error, that.error)) {
            return false;
        }
        if (!Objects.equals(this.path, that.path)) {
            return false;
        }
        // bytes is a long, so Objects.equals boxes both values to Long and compares them by value.
        if (!Objects.equals(this.bytes, that.bytes)) {
            return false;
        }
        return true;
    }

    /**
     * The number of bytes.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * Error of the data pack, if any.
     */
    @Nullable
    public OfflineDataError getError() {
        return error;
    }

    /**
     * The path of the data pack.
     */
    @NonNull
    public String getPath() {
        return path;
    }

    /**
     * Data pack status.
     */
    @NonNull
    public OfflineDataPackStatus getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Folds the field hashes with multiplier 31, in the same order as equals, so equal packs
        // get equal hash codes. For example, if all four fields hashed to 0, the result would be
        // 31 to the fourth power, 923521.
        int result = 1;
        result = 31 * result +  Objects.hashCode(status);
        result = 31 * result +  Objects.hashCode(error);
        result = 31 * result +  Objects.hashCode(path);
        result = 31 * result +  Objects.hashCode(bytes);
        return result;
    }

    @Override
    public String toString() {
        // Produces the form [status: ..., error: ..., path: ..., bytes: ...], and
        // RecordUtils.fieldToString renders each value.
        return ("[" +
                "status: " + RecordUtils.fieldToString(status) + ", " +
                "error: " + RecordUtils.fieldToString(error) + ", " +
                "path: " + RecordUtils.fieldToString(path) + ", " +
                "bytes: " + RecordUtils.fieldToString(bytes) +
                "]");
    }
}
