/*
 * Stateless reader for the TCF v1 values stored in SharedPreferences, plus checks that interpret
 * them. Callers fetch an Optional with a getter and pass it to the matching isPurposeAllowed,
 * isVendorAllowed or doesGDPRApplies check, so each check sees the value current at fetch time.
 */
package com.k.basemanager.Privacy;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

public class TCFV1Manager {

    public final static String IAB_CONSENT_STRING = "IABConsent_ConsentString";
    public final static String IAB_PARSED_VENDOR = "IABConsent_ParsedVendorConsents";
    public final static String IAB_PARSED_PURPOSE = "IABConsent_ParsedPurposeConsents";
    public final static String IAB_CMP_PRESENT = "IABConsent_CMPPresent";
    public static final String IAB_GDPR_SUBJECT = "IABConsent_SubjectToGDPR";

    /**
     * Keys whose changes the privacy listener logs; the CMP-present and GDPR-subject keys are not
     * included. A new fixed-size list is built on each call.
     */
    @NonNull
    public List ToObserve()
    {
        String[] l = {
           IAB_CONSENT_STRING,
           IAB_PARSED_PURPOSE,
           IAB_PARSED_VENDOR
        };
        return Arrays.asList(l);
    }

    @NonNull
    public Optional getConsentString(@NonNull SharedPreferences sp)
    {
        return Optional.fromNullable(sp.getString(IAB_CONSENT_STRING,null));
    }

    @NonNull
    public Optional getParsedPurposes(@NonNull SharedPreferences sp)
    {
        return Optional.fromNullable(sp.getString(IAB_PARSED_PURPOSE,null));
    }

    @NonNull
    public Optional getParsedVendors(@NonNull SharedPreferences sp)
    {
        return Optional.fromNullable(sp.getString(IAB_PARSED_VENDOR,null));
    }

    @NonNull
    public Optional getGDPRApplies(@NonNull SharedPreferences sp)
    {
        return Optional.fromNullable(sp.getString(IAB_GDPR_SUBJECT,null));
    }

    @NonNull
    public boolean hasCMPAvailable(@NonNull SharedPreferences sp)
    {
        return sp.getBoolean(IAB_CMP_PRESENT,false);
    }


    @NonNull
    public boolean isPurposeAllowed(Optional purposes, TCFV1$Purpose p)
    {
        if (purposes.isPresent()) {
            String s = (String)purposes.get();
            // The id >= 1 guard makes UNDEFINED (-1) deny rather than index at -2. For example,
            // with "11000", MEASUREMENT (id 5) needs length 5 and reads index 4, which is '0', so
            // it returns false.
            if (p.getId() >= 1 && s.length()>=p.getId()) {
                return (s.charAt(p.getId() - 1) == '1');
            }
        }
        return false;
    }

    /**
     * Position vendorID-1 holds that vendor's bit; an absent or shorter string denies.
     */
    @NonNull
    public boolean isVendorAllowed(Optional vendors,int vendorID)
    {
        if (vendors.isPresent()) {
            String s = (String)vendors.get();
            if (s.length()>=vendorID) {
                return (s.charAt(vendorID-1) == '1');
            }
        }
        return false;
    }

    /**
     * Only the exact string "1" means GDPR applies; an absent value or any other text, including
     * "0", returns false.
     */
    @NonNull
    public boolean doesGDPRApplies(Optional gdprApplies)
    {
        if (gdprApplies.isPresent()) {
            String s = (String)gdprApplies.get();
            return "1".equals(s);
        }
        return false;
    }
}
