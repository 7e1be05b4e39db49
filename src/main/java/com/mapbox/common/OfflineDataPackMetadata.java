/*
 * Immutable value record describing a downloadable data pack: its URL, MD5 checksum, size in
 * bytes, format number and data version. All five fields are public and final, and the getters
 * simply return them. equals, hashCode and toString cover the same five fields in the same order,
 * so two metadata objects are equal exactly when every field matches. OfflineDataRegionMetadata
 * holds instances of this class for its map and navigation packs.
 */
package com.mapbox.common;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Metadata of OfflineDataPack.
 */
public final class OfflineDataPackMetadata implements Serializable {
    /**
     * Data pack's URL.
     */
    @NonNull
    public final String url;
    /**
     * MD5 checksum of the data pack.
     */
    @NonNull
    public final String md5_checksum;
    /**
     * Data pack size in bytes.
     */
    public final long bytes;
    /**
     * Data pack format.
     */
    public final int format;
    /**
     * Version of the data.
     */
    @NonNull
    public final String data_version;

    /**
     * Arguments are stored as given, with no checks.
     */
    public OfflineDataPackMetadata(
          @NonNull String url,
          @NonNull String md5_checksum,
          long bytes,
          int format,
          @NonNull String data_version)  {
        this.url = url;
        this.md5_checksum = md5_checksum;
        this.bytes = bytes;
        this.format = format;
        this.data_version = data_version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Using getClass means only another OfflineDataPackMetadata can compare equal.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final OfflineDataPackMetadata that = (OfflineDataPackMetadata)o;

        if (!Objects.equals(this.url, that.url)) {
            return false;
        }
        if (!Objects.equals(this.md5_checksum, that.md5_checksum)) {
            return false;
        }
        // bytes and format are primitives, so Objects.equals boxes them and compares them by
        // value.
        if (!Objects.equals(this.bytes, that.bytes)) {
            return false;
        }
        if (!Objects.equals(this.format, that.format)) {
            return false;
        }
        if (!Objects.equals(this.data_version, that.data_version)) {
            return false;
        }
        return true;
    }

    /**
     * Data pack size in bytes.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * Version of the data.
     */
    @NonNull
    public String getData_version() {
        return data_version;
    }

    /**
     * Data pack format.
     */
    public int getFormat() {
        return format;
    }

    /**
     * MD5 checksum of the data pack.
     */
    @NonNull
    public String getMd5_checksum() {
        return md5_checksum;
    }

    /**
     * Data pack's URL.
     */
    @NonNull
    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Folds the field hashes with multiplier 31, in the same order as equals. A long hashes to
        // its low and high 32 bits XORed together, so bytes of 1024 contributes 1024, and an int
        // format of 2 contributes 2.
        int result = 1;
        result = 31 * result +  Objects.hashCode(url);
        result = 31 * result +  Objects.hashCode(md5_checksum);
        result = 31 * result +  Objects.hashCode(bytes);
        result = 31 * result +  Objects.hashCode(format);
        result = 31 * result +  Objects.hashCode(data_version);
        return result;
    }

    @Override
    public String toString() {
        // Renders all five fields as [url: ..., md5_checksum: ..., bytes: ..., format: ...,
        // data_version: ...] through RecordUtils.fieldToString.
        return ("[" +
                "url: " + RecordUtils.fieldToString(url) + ", " +
                "md5_checksum: " + RecordUtils.fieldToString(md5_checksum) + ", " +
                "bytes: " + RecordUtils.fieldToString(bytes) + ", " +
                "format: " + RecordUtils.fieldToString(format) + ", " +
                "data_version: " + RecordUtils.fieldToString(data_version) +
                "]");
    }
}
