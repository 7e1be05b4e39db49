/*
 * Immutable value record of the settings the offline service needs: a username, an access token,
 * and an optional custom API endpoint. The three fields are public and final and are also returned
 * by getters. equals, hashCode and toString each cover all three fields in the same order, so any
 * added field must be added to each of them.
 */
package com.mapbox.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Options required for the offline service.
 */
public final class OfflineServiceOptions implements Serializable {
    /**
     * Username associated with the account.
     */
    @NonNull
    public final String username;
    /**
     * Access token.
     */
    @NonNull
    public final String accessToken;
    /**
     * Custom offline service API endpoint.
     */
    @Nullable
    public final String baseURL;

    /**
     * Arguments are stored as given. A null baseURL is accepted, as the annotation allows.
     */
    public OfflineServiceOptions(
          @NonNull String username,
          @NonNull String accessToken,
          @Nullable String baseURL)  {
        this.username = username;
        this.accessToken = accessToken;
        this.baseURL = baseURL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final OfflineServiceOptions that = (OfflineServiceOptions)o;

        if (!Objects.equals(this.username, that.username)) {
            return false;
        }
        if (!Objects.equals(this.accessToken, that.accessToken)) {
            return false;
        }
        // baseURL may be null. Two options that both lack a custom endpoint compare equal here,
        // while a null against a set value does not.
        if (!Objects.equals(this.baseURL, that.baseURL)) {
            return false;
        }
        return true;
    }

    /**
     * Access token.
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Custom offline service API endpoint.
     */
    @Nullable
    public String getBaseURL() {
        return baseURL;
    }

    /**
     * Username associated with the account.
     */
    @NonNull
    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Folds the three field hashes with multiplier 31, in the same order as equals. A null
        // baseURL contributes 0.
        int result = 1;
        result = 31 * result +  Objects.hashCode(username);
        result = 31 * result +  Objects.hashCode(accessToken);
        result = 31 * result +  Objects.hashCode(baseURL);
        return result;
    }

    @Override
    public String toString() {
        // All three fields, the access token included, appear in the string as rendered by
        // RecordUtils.fieldToString.
        return ("[" +
                "username: " + RecordUtils.fieldToString(username) + ", " +
                "accessToken: " + RecordUtils.fieldToString(accessToken) + ", " +
                "baseURL: " + RecordUtils.fieldToString(baseURL) +
                "]");
    }
}
