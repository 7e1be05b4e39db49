package com.k.basemanager.Privacy;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

/**
 * Reads IAB TCF v2 consent values from a SharedPreferences the caller passes in. Missing string
 * keys come back as absent Optionals and missing int keys as the stated defaults.
 */
public class TCFV2Manager {
    public static final String IABTCF_GDPR_APPLIES = "IABTCF_gdprApplies";
    public static final String IABTCF_TCSTRING = "IABTCF_TCString";

    public static final String IABTCF_SPECIAL_FEATURES = "IABTCF_SpecialFeaturesOptIns";
    public static final String IABTCF_VENDOR_CONSENTS = "IABTCF_VendorConsents";
    public static final String IABTCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    public static final String IABTCF_PUBLISHER_CONSENT = "IABTCF_PublisherConsent";
    public static final String IABTCF_PUBLISHER_CUSTOM_PURPOSE_CONSENTS = "IABTCF_PublisherCustomPurposesConsents";

    public static final String IABTCF_PURPOSE_LEG_INT = "IABTCF_PurposeLegitimateInterests";
    public static final String IABTCF_VENDOR_LEG_INT = "IABTCF_VendorLegitimateInterests";

    public static final String IABTCF_PUBLISHER_CUSTOM_PURPOSE_LEG_INT = "IABTCF_PublisherCustomPurposesLegitimateInterests";
    public static final String IABTCF_PUBLISHER_LEG_INT = "IABTCF_PublisherLegitimateInterests";

    public static final String IABTCF_CMP_VERSION = "IABTCF_CmpSdkVersion";
    public static final String IABTCF_CMP_ID = "IABTCF_CmpSdkID";

    public static final String IABTCF_PUB_RESTRICTIONS = "IABTCF_PublisherRestrictions";

    public static final String IABTCF_PURPOSE_ONE = "IABTCF_PurposeOneTreatment";

    public static final String IABTCF_POLICY_VERSION = "IABTCF_PolicyVersion";
    public static final String IABTCF_PUB_CC = "IABTCF_PublisherCC";

    public static final String IABTCF_NON_STANDARD_STACK = "IABTCF_UseNonStandardStacks";

    /**
     * Keys whose changes matter to consent checks. The list comes from Arrays.asList, so it is
     * fixed-size and adding or removing entries throws.
     */
    public List ToObserve() {
        return Arrays.asList(
                IABTCF_TCSTRING,
                IABTCF_VENDOR_CONSENTS,
                IABTCF_PURPOSE_CONSENTS,
                IABTCF_SPECIAL_FEATURES
        );
    }

    // Check if user gdpr applies
    // @return if user GDPR applies
    @NonNull
    public boolean doesTCFGDPRApplies(Optional<String> IABTCF_gdprApplies) {
        // Absent input counts as not applying. Only the exact string "1" counts as applying, so
        // "true" or " 1" give false.
        if (IABTCF_gdprApplies.isPresent()) {
            return IABTCF_gdprApplies.get().equals("1");
        }
        return false;
    }

    // Use method below to get the CMP SDK id
    // @return CMP SDK id, 0 when not set
    @NonNull
    public int getCMPId(@NonNull SharedPreferences prefs) {
        // Like every getInt here, this throws ClassCastException if the key holds a non-int value.
        return prefs.getInt(IABTCF_CMP_ID, 0);
    }

    // Use method below to get the CMP SDK version
    // @return CMP SDK version, 0 when not set
    @NonNull
    public int getCMPVersion(@NonNull SharedPreferences prefs) {
        return prefs.getInt(IABTCF_CMP_VERSION, 0);
    }

    // Use method below to get whether GDPR applies
    // @return GDPR applies flag, 1 when not set
    @NonNull
    public int getTCFGDPRApplies(@NonNull SharedPreferences prefs) {
        // An unset key defaults to 1, so GDPR is treated as applying until a value is stored.
        return prefs.getInt(IABTCF_GDPR_APPLIES, 1);
    }

    // Use method below to get the TCF String
    // @return TCF full consent string
    @NonNull
    public Optional<String> getTCFString(@NonNull SharedPreferences prefs) {
        // The Optional is absent only when the key is missing. An empty stored string stays
        // present.
        return Optional.fromNullable(prefs.getString(IABTCF_TCSTRING, null));
    }

    @NonNull
    public boolean isTCFVendorAllowed(Optional<String> VendorConsents, int id) {
        if (VendorConsents.isPresent()) {
            String c = VendorConsents.get();
            // Ids are 1-based: id 3 reads charAt(2). For "0110", id 2 gives true and id 5 gives
            // false because the string is too short. Ids below 1 are not guarded and make charAt
            // throw.
            if (c.length() >= (id)) {
                return c.charAt(id - 1) == '1';
            }
        }
        return false;
    }

    // Use method below to get Vendor Consents
    // @return Vendor consents string
    @NonNull
    public Optional<String> getTCFVendorConsents(@NonNull SharedPreferences prefs) {
        return Optional.fromNullable(prefs.getString(IABTCF_VENDOR_CONSENTS, null));
    }

    // Use method below to get Purpose Consents
    // @return Purpose Consents consents string
    @NonNull
    public Optional<String> getTCFPurposeConsents(@NonNull SharedPreferences prefs) {
        return Optional.fromNullable(prefs.getString(IABTCF_PURPOSE_CONSENTS, null));
    }

    @NonNull
    public boolean isTCFPurposeAllowed(Optional<String> PurposeConsents, TCFV2.Purpose purpose) {
        if (PurposeConsents.isPresent()) {
            String c = PurposeConsents.get();
            // Same 1-based rule as vendors: purpose id n reads character n-1, and it is false when
            // the string is shorter than n.
            if (purpose.getId() >= 1 && c.length() >= (purpose.getId())) {
                return c.charAt(purpose.getId() - 1) == '1';
            }
        }
        return false;
    }

    // Use method below to get Purpose One treatment
    // @return Purpose One treatment flag, 0 when not set
    @NonNull
    public int getTCFPurposeOne(@NonNull SharedPreferences prefs) {
        return prefs.getInt(IABTCF_PURPOSE_ONE, 0);
    }

    @NonNull
    public boolean isTCFSpecialFeatureAllowed(Optional<String> SpecialFeaturesOptIns, TCFV2.SpecialFeature feature) {
        if (SpecialFeaturesOptIns.isPresent()) {
            String c = SpecialFeaturesOptIns.get();
            // Same 1-based rule: feature id n reads character n-1, and it is false when the string
            // is shorter than n.
            if (c.length() >= (feature.getId())) {
                return c.charAt(feature.getId() - 1) == '1';
            }
        }
        return false;
    }

    // Use method below to get Special feature opt ins
    // @return Special feature opt ins string
    @NonNull
    public Optional<String> getTCFSpecialFeaturesOptins(@NonNull SharedPreferences prefs) {
        return Optional.fromNullable(prefs.getString(IABTCF_SPECIAL_FEATURES, null));
    }

    // Use method below to get Publishers Consents
    // @return Publisher consents string
    @NonNull
    public Optional<String> getTCFPublisherConsent(@NonNull SharedPreferences prefs, TCFV2.Purpose purpose) {
        return Optional.fromNullable(prefs.getString(IABTCF_PUBLISHER_CONSENT, null));
    }

    // Use method below to get Publisher custom purpose Consents
    // @return Publisher custom purpose consents string
    @NonNull
    public Optional<String> getTCFPublisherCustomPurposeConsents(@NonNull SharedPreferences prefs, TCFV2.Purpose purpose) {
        return Optional.fromNullable(prefs.getString(IABTCF_PUBLISHER_CUSTOM_PURPOSE_CONSENTS, null));
    }

    // Use method below to get Legitimate Interest
    // @return Purpose Legitimate Interest string
    @NonNull
    public Optional<String> getTCFPurposeLegitimateInterests(@NonNull SharedPreferences prefs) {
        return Optional.fromNullable(prefs.getString(IABTCF_PURPOSE_LEG_INT, null));
    }

    // Use method below to get Legitimate Interest
    // @return Vendor Legitimate Interest string
    @NonNull
    public Optional<String> getTCFVendorLegitimateInterests(@NonNull SharedPreferences prefs) {
        return Optional.fromNullable(prefs.getString(IABTCF_VENDOR_LEG_INT, null));
    }

    // Use method below to get Legitimate Interest
    // @return Custom Legitimate Interest string
    @NonNull
    public Optional<String> getTCFPublisherCustomPurposeLegitimateInterests(@NonNull SharedPreferences prefs, TCFV2.Purpose purpose) {
        return Optional.fromNullable(prefs.getString(IABTCF_PUBLISHER_CUSTOM_PURPOSE_LEG_INT, null));
    }

    // Use method below to get Legitimate Interest
    // @return Publisher Legitimate Interest string
    @NonNull
    public Optional<String> getTCFPublisherLegitimateInterests(@NonNull SharedPreferences prefs, TCFV2.Purpose purpose) {
        return Optional.fromNullable(prefs.getString(IABTCF_PUBLISHER_LEG_INT, null));
    }

    // Use method below to get Publishers Restrictions
    // @return Publisher restrictions string
    @NonNull
    public Optional<String> getTCFPublisherRestrictions(@NonNull SharedPreferences prefs, TCFV2.Purpose purpose) {
        // Restrictions are stored per purpose, so the key gets the id appended. Purpose id 3 reads
        // "IABTCF_PublisherRestrictions3".
        return Optional.fromNullable(prefs.getString(IABTCF_PUB_RESTRICTIONS + purpose.getId(), null));
    }

    // Use method below to get whether non standard stacks are used
    // @return non standard stacks flag, 0 when not set
    @NonNull
    public int getTCFNonStandardStacks(@NonNull SharedPreferences prefs) {
        return prefs.getInt(IABTCF_NON_STANDARD_STACK, 0);
    }

    // Use method below to get the TCF policy version
    // @return TCF policy version, 0 when not set
    @NonNull
    public int getTCFPolicyVersion(@NonNull SharedPreferences prefs) {
        return prefs.getInt(IABTCF_POLICY_VERSION, 0);
    }

    // Use method below to get the Publisher country code
    // @return Publisher country code string
    @NonNull
    public Optional<String> getTCFPublisherCountryCode(@NonNull SharedPreferences prefs) {
        return Optional.fromNullable(prefs.getString(IABTCF_PUB_CC, null));
    }
}
