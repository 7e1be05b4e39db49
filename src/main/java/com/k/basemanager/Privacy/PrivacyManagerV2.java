/*
 * Computes global consent by combining TCF v1, TCF v2 and geo consent, and posts a PrivacyEvent on
 * the EventBus when that result flips. hasConsent re-reads the stored values through TCFV1Manager,
 * TCFV2Manager and GEOConsentManager on each call. The only state kept is therefore mHasConsent,
 * the last announced value. The constructor builds the helpers and the preference handle before
 * the first reading, then registers as a listener so every later preference change triggers a
 * fresh evaluation.
 */
package com.k.basemanager.Privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;
import com.k.basemanager.EventBus.PrivacyEvent;
import com.k.basemanager.Logger;

public class PrivacyManagerV2 implements SharedPreferences.OnSharedPreferenceChangeListener{


    /**
     * Two vendor ID constants with the same value; the first is used for the v2 check and the
     * second for the v1 check.
     */
    public static int KAIROS_IABV2_VENDOR_ID = 569;
    public static int KAIROS_IAB_VENDOR_ID = 569;


    public static final String TRACKING_PREFERENCES_OPTIN_DATE = "com_k_tracking_preferences_optin_date";


    // TCF V1 / V2 managers
    public TCFV1Manager mTcf1;
    public TCFV2Manager mTcf2;

    // Geo consent manager
    public GEOConsentManager mGcm;


    public SharedPreferences mSP;
    public Logger mLogger;
    public EventBus mEventBus;


    // State
    public boolean mHasConsent;



    public PrivacyManagerV2(@NonNull Context context, @NonNull Logger logger, @NonNull EventBus eventBus)
    {
        // The helpers and mSP must exist before hasConsent below, which uses all of them.
        this.mTcf1 = new TCFV1Manager();
        this.mTcf2 = new TCFV2Manager();
        this.mSP = PreferenceManager.getDefaultSharedPreferences(context);
        this.mLogger = logger;
        this.mEventBus = eventBus;
        this.mGcm = new GEOConsentManager(context);


        this.mHasConsent = hasConsent();

        this.mSP.registerOnSharedPreferenceChangeListener(this);
    }



    @NonNull
    public Optional getIABConsentString()
    {
        // there can be only one.. tcf V2 !
        Optional cv1 = this.mTcf1.getConsentString(mSP);
        Optional cv2 = this.mTcf2.getTCFString(mSP);
        // cv2 holds the TCF v2 string, so v2 is preferred and the v1 string is only a fallback.
        if (cv2.isPresent())
            return cv2;
        if (cv1.isPresent())
            return cv1;
        // Reached only when neither the v2 nor the v1 string is stored.
        return Optional.absent();
    }


    @NonNull
    public boolean hasConsent()
    {
        // Geo consent for either purpose is one of three independent grants, and the result is
        // true if any one of them holds.
        boolean gc = hasConsentGeoData()||hasConsentGeoMedia();

        TCFV1Manager t1 = this.mTcf1;
        boolean v1 = false;
        Optional parsedVendors1 = t1.getParsedVendors(mSP);
        // v1 needs the vendor bit first and then the STORAGE_AND_ACCESS purpose bit; an absent or
        // short string leaves it false.
        if (t1.isVendorAllowed(parsedVendors1,KAIROS_IAB_VENDOR_ID))
        {
            Optional parsedPurposes1 = t1.getParsedPurposes(mSP);
            if (t1.isPurposeAllowed(parsedPurposes1,TCFV1$Purpose.STORAGE_AND_ACCESS))
                v1 = true;
        }

        // v2 starts granted and is cleared if either the vendor check or the STORAGE_AND_ACCESS
        // purpose check fails, so both must pass.
        boolean v2 = true;

        TCFV2Manager t2 = this.mTcf2;
        Optional vendorsConsents = t2.getTCFVendorConsents(mSP);
        if (!t2.isTCFVendorAllowed(vendorsConsents,KAIROS_IABV2_VENDOR_ID))
        {
            v2 = false;
        }
        else
        {
            Optional purposeConsents = t2.getTCFPurposeConsents(mSP);
            if (!t2.isTCFPurposeAllowed(purposeConsents,TCFV2.Purpose.STORAGE_AND_ACCESS))
                v2 = false;
        }

        return (v2||v1||gc);
    }

    @NonNull
    public boolean hasConsentGeoData()
    {
        return mGcm.isGEOPurposeAllowed(this.mSP, GEOConsent$Purpose.GEODATA,true);
    }

    @NonNull
    public boolean hasConsentGeoMedia()
    {
        return this.mGcm.isGEOPurposeAllowed(this.mSP,GEOConsent$Purpose.GEOMEDIA,true);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // These three checks only log; consent is re-evaluated below for every key, observed or
        // not.
        if (this.mGcm.ToObserve().indexOf(key)!=-1)
        {
            this.mLogger.d("Geo consent changed for key: "+key);
        }

        if (this.mTcf1.ToObserve().indexOf(key)!=-1)
        {
            this.mLogger.d("TCFV1 consent changed for key: "+key);
            this.mLogger.i("TCFV1 string: "+mTcf1.getConsentString(sharedPreferences));
        }

        if (this.mTcf2.ToObserve().indexOf(key)!=-1)
        {
            this.mLogger.d("TCFV2 consent changed for key: "+key);
            this.mLogger.i("TCFV2 string: "+mTcf2.getTCFString(sharedPreferences));
        }

        // Only a flip from the stored value posts an event, and gaining consent stamps the opt-in
        // time before posting.
        boolean globalConsent = hasConsent();
        if (mHasConsent!=globalConsent)
        {
            this.mLogger.d("Global Consent has changed to: "+globalConsent);
            if (globalConsent) {
                updatedAskTrackingPreferences();
                mEventBus.post(new PrivacyEvent("yes"));
            }
            else
                mEventBus.post(new PrivacyEvent());
            mHasConsent = globalConsent;
        }
    }




    public void setTrackingGeoDataEnabled(@NonNull boolean trackingOption)
    {
        this.mGcm.setKGeoDataConsent(this.mSP,trackingOption);
    }

    public void setTrackingGeoMediaEnabled(@NonNull boolean trackingOption)
    {
        this.mGcm.setKGeoMediaConsent(this.mSP,trackingOption);
    }

    /**
     * True once more than minElapsed ms have passed since the stored opt-in time, and also true
     * when no time is stored, since the default is 0.
     */
    @NonNull
    public boolean shouldAskTrackingPreferences(long minElapsed)
    {
        long lastOptin = mSP.getLong(TRACKING_PREFERENCES_OPTIN_DATE, 0);
        long elapsed = System.currentTimeMillis() - lastOptin;
        return (elapsed > minElapsed);
    }

    public void updatedAskTrackingPreferences()
    {
        mSP.edit().putLong(TRACKING_PREFERENCES_OPTIN_DATE, System.currentTimeMillis()).apply();
    }
}
