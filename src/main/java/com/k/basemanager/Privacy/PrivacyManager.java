/*
 * Keeps an in-memory view of user consent read from the app's default SharedPreferences and
 * announces changes on an EventBus. The constructor first resolves the configurable key names for
 * the two SPT geo consents. It then loads the IAB consent string, the parsed purpose and vendor
 * strings and the geo flags, and computes global consent once. It then registers itself as a
 * preference listener, so later writes, including those from its own setters, reach
 * onSharedPreferenceChanged. That method refreshes the matching cached field and posts a
 * PrivacyEvent whenever global consent flips.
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

public class PrivacyManager implements SharedPreferences.OnSharedPreferenceChangeListener{


    /**
     * IAB vendor ID whose position in the parsed vendor string is checked by hasConsent. It is a
     * non-final static, so changing it affects every instance.
     */
    public static int KAIROS_IAB_VENDOR_ID = 569;

    public final static String IAB_CONSENT_STRING = "IABConsent_ConsentString";
    public final static String IAB_PARSED_VENDOR = "IABConsent_ParsedVendorConsents";
    public final static String IAB_PARSED_PURPOSE = "IABConsent_ParsedPurposeConsents";
    public final static String IAB_CMP_PRESENT = "IABConsent_CMPPresent";
    public final static String TRACKING_GEODATA = "com_k_allowGeoDataTracking";
    public final static String TRACKING_GEOMEDIA = "com_k_allowGeoMediaTracking";
    /**
     * Key of the stored millisecond timestamp of the last consent grant, read by
     * shouldAskTrackingPreferences.
     */
    public static final String TRACKING_PREFERENCES_OPTIN_DATE = "com_k_tracking_preferences_optin_date";



    public SharedPreferences mSP;
    public Logger mLogger;
    public EventBus mEventBus;

    public boolean mIABCMPAvailable;
    /**
     * Absent when the preference is unset. The parsed purpose and vendor strings are read so that
     * a '1' at position id-1 means allowed.
     */
    public Optional mIABConsentString;
    public Optional mIABParsedPurposes;
    public Optional mIABParsedVendors;

    public boolean mGeoData;
    public boolean mGeoMedia;

    public boolean mIsCMPAvailable;

    /**
     * Last announced global consent. onSharedPreferenceChanged compares against it, so events are
     * posted only when the value changes.
     */
    public boolean mHasConsent;

    /**
     * Names of the preference keys that hold the SPT geo consents. The names are themselves read
     * from SPTGEODATA_KEY_KEY and SPTGEOMEDIA_KEY_KEY, and default to SPTConsent_GeoData and
     * SPTConsent_GeoMedia.
     */
    public String mGeoData_key;
    public String mGeoMedia_key;
    // Preferences holding the names of the keys under which the SPT consents are stored
    private final static String SPTGEOMEDIA_KEY_KEY = "SPTConsent_GeoMedia_key";
    private final static String SPTGEODATA_KEY_KEY = "SPTConsent_GeoData_Key";



    public PrivacyManager(@NonNull Context context, @NonNull Logger logger, @NonNull EventBus eventBus)
    {
        this.mSP = PreferenceManager.getDefaultSharedPreferences(context);
        this.mLogger = logger;
        this.mEventBus = eventBus;

        // The key names must be resolved before the SPT consents are read below, because those
        // getters look up the flag under mGeoMedia_key and mGeoData_key.
        this.mGeoMedia_key = getSPTGeoMediaConsentKey(this.mSP);
        this.mGeoData_key = getSPTGeoDataConsentKey(this.mSP);


        this.mIABCMPAvailable = hasCMPAvailable(this.mSP);
        this.mIABConsentString = getConsentString(this.mSP);
        this.mIABParsedPurposes = getParsedPurposes(this.mSP);
        this.mIABParsedVendors = getParsedVendors(this.mSP);

        // Either the SPT flag or the app's own tracking flag grants geo consent. Both default to
        // false when absent.
        this.mGeoMedia = getSPTGeoMediaConsent(this.mSP)||getGeoMediaConsent(mSP) ;
        this.mGeoData = getSPTGeoDataConsent(this.mSP)||getGeoDataConsent(mSP);

        // Must run after every field above is loaded, since hasConsent reads only cached fields.
        this.mHasConsent = hasConsent();

        // From here on, preference writes keep the cached fields current; without this, the values
        // stay as read at construction.
        this.mSP.registerOnSharedPreferenceChangeListener(this);
    }


    @NonNull
    private Optional getConsentString(@NonNull SharedPreferences sp)
    {
        return Optional.fromNullable(sp.getString(IAB_CONSENT_STRING,null));
    }

    @NonNull
    private String getSPTGeoDataConsentKey(@NonNull SharedPreferences sp)
    {
        return mSP.getString(SPTGEODATA_KEY_KEY,"SPTConsent_GeoData");
    }

    @NonNull
    private String getSPTGeoMediaConsentKey(@NonNull SharedPreferences sp)
    {
        return mSP.getString(SPTGEOMEDIA_KEY_KEY,"SPTConsent_GeoMedia");
    }

    @NonNull
    private boolean getSPTGeoDataConsent(@NonNull SharedPreferences sp)
    {
        return sp.getBoolean(this.mGeoData_key,false);
    }

    @NonNull
    private boolean getSPTGeoMediaConsent(@NonNull SharedPreferences sp)
    {
        return sp.getBoolean(this.mGeoMedia_key,false);
    }

    @NonNull
    private boolean getGeoDataConsent(@NonNull SharedPreferences sp)
    {
        return sp.getBoolean(TRACKING_GEODATA,false);
    }

    @NonNull
    private boolean getGeoMediaConsent(@NonNull SharedPreferences sp)
    {
        return sp.getBoolean(TRACKING_GEOMEDIA,false);
    }

    @NonNull
    private Optional getParsedPurposes(@NonNull SharedPreferences sp)
    {
        return Optional.fromNullable(sp.getString(IAB_PARSED_PURPOSE,null));
    }

    @NonNull
    private Optional getParsedVendors(@NonNull SharedPreferences sp)
    {
        return Optional.fromNullable(sp.getString(IAB_PARSED_VENDOR,null));
    }

    @NonNull
    private boolean hasCMPAvailable(@NonNull SharedPreferences sp)
    {
        return sp.getBoolean(IAB_CMP_PRESENT,false);
    }


    /**
     * Purpose ids are 1-based positions in the parsed string. With "10110", STORAGE_AND_ACCESS (id
     * 1) reads index 0 and returns true, while PERSONALIZATION (id 2) reads index 1 and returns
     * false. An absent or too-short string denies.
     */
    @NonNull
    private boolean isPurposeAllowed(Purpose p)
    {
        if (mIABParsedPurposes.isPresent()) {
            String s = (String)mIABParsedPurposes.get();
            if (s.length()>=p.getId()) {
                return (s.charAt(p.getId() - 1) == '1');
            }
        }
        return false;
    }

    /**
     * Same 1-based lookup for vendors. Vendor 569 needs a string of at least 569 characters and
     * reads index 568; a shorter or absent string denies.
     */
    @NonNull
    private boolean isVendorAllowed(int vendorID)
    {
        if (mIABParsedVendors.isPresent()) {
            String s = (String)mIABParsedVendors.get();
            if (s.length()>=vendorID) {
                return (s.charAt(vendorID-1) == '1');
            }
        }
        return false;
    }

    @NonNull
    public Optional getIABConsentString()
    {
        return mIABConsentString;
    }


    /**
     * Geo consent from either flag is enough on its own. Otherwise a CMP must be reported present,
     * and both the vendor bit and the STORAGE_AND_ACCESS purpose bit must be '1'.
     */
    @NonNull
    public boolean hasConsent()
    {
        if (mGeoMedia || mGeoData)
            return true;
        return (mIABCMPAvailable && isVendorAllowed(KAIROS_IAB_VENDOR_ID) && isPurposeAllowed(Purpose.STORAGE_AND_ACCESS));
    }

    @NonNull
    public boolean hasConsentGeoData()
    {
        return mGeoData;
    }

    @NonNull
    public boolean hasConsentGeoMedia()
    {
        return mGeoMedia;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Matches the key-name preference with either capitalisation of "Key". The refreshed name
        // is used by the comparisons below.
        if (key.equals("SPTConsent_GeoMedia_Key")||(key.equals("SPTConsent_GeoMedia_key")))
        {
            mGeoMedia_key = getSPTGeoMediaConsentKey(this.mSP);
        }

        if (key.equals(SPTGEODATA_KEY_KEY))
        {
            mGeoData_key = getSPTGeoDataConsentKey(this.mSP);
        }

        // Compared after any key-name refresh above, so changes under a newly configured name are
        // matched.
        if (key.equals(mGeoMedia_key))
        {
            this.mGeoMedia = getSPTGeoMediaConsent(mSP);
            mLogger.d("Geomedia consent changed :"+mGeoMedia);
        }

        if (key.equals(mGeoData_key))
        {
            this.mGeoData= getSPTGeoDataConsent(mSP);
            mLogger.d("GeoData consent changed");
        }


        if (key.equals(IAB_CONSENT_STRING))
        {
            mIABConsentString = getConsentString(mSP);
            mLogger.d("Consent string changed");
        }

        if (key.equals(IAB_PARSED_PURPOSE))
        {
            mIABParsedPurposes = getParsedPurposes(mSP);
            mLogger.d("Consent string changed");
        }

        if (key.equals(IAB_PARSED_VENDOR))
        {
            mIABParsedVendors = getParsedVendors(mSP);
            mLogger.d("Consent string changed");
        }

        // The app's own flags arrive here after setTrackingGeoMediaEnabled or
        // setTrackingGeoDataEnabled writes them.
        if (key.equals(TRACKING_GEOMEDIA))
        {
            mLogger.d("Geomedia Consent changed");
            this.mGeoMedia = getGeoMediaConsent(sharedPreferences);
        }

        if (key.equals(TRACKING_GEODATA))
        {
            mLogger.d("Geodata Consent changed");
            this.mGeoData = getGeoDataConsent(sharedPreferences);
        }

        // Recomputed after every key change, even unrelated ones, but only a true/false flip posts
        // an event.
        boolean globalConsent = hasConsent();
        if (mHasConsent!=globalConsent)
        {
            mLogger.d("Global Consent has changed to: "+globalConsent);
            // On gaining consent, the opt-in time is stored before PrivacyEvent("yes") is posted.
            // Losing consent posts the no-argument PrivacyEvent.
            if (globalConsent) {
                updatedAskTrackingPreferences();
                mEventBus.post(new PrivacyEvent("yes"));
            }
            else
                mEventBus.post(new PrivacyEvent());
            // Updated last, so the next notification compares against the new state.
            mHasConsent = globalConsent;
        }
    }




    /**
     * Only writes the preference; mGeoData changes when the listener receives TRACKING_GEODATA.
     */
    public void setTrackingGeoDataEnabled(@NonNull boolean trackingOption)
    {
        mSP.edit().putBoolean(TRACKING_GEODATA, trackingOption).apply();
    }

    public void setTrackingGeoMediaEnabled(@NonNull boolean trackingOption)
    {
        mSP.edit().putBoolean(TRACKING_GEOMEDIA, trackingOption).apply();
    }

    /**
     * True when more than minElapsed milliseconds have passed since the stored opt-in time. With
     * no stored time, the default of 0 makes elapsed equal to the current epoch millis, so the
     * result is true for realistic minElapsed values. For example, an opt-in 3600000 ms ago with
     * minElapsed 86400000 returns false.
     */
    @NonNull
    public boolean shouldAskTrackingPreferences(long minElapsed)
    {
        long lastOptin = mSP.getLong(TRACKING_PREFERENCES_OPTIN_DATE, 0);
        long elapsed = System.currentTimeMillis() - lastOptin;
        return (elapsed > minElapsed);
    }

    /**
     * Stamps the current time as the opt-in time; the listener calls this when consent is gained.
     */
    public void updatedAskTrackingPreferences()
    {
        mSP.edit().putLong(TRACKING_PREFERENCES_OPTIN_DATE, System.currentTimeMillis()).apply();
    }
}
