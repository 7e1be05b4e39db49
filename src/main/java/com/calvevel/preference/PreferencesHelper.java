package com.calvevel.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper for preferences storage
 */
public class PreferencesHelper {

    //////////////////////////////////////////////
    //                  Constants               //
    //////////////////////////////////////////////

    private static final String TAG = PreferencesHelper.class.getSimpleName();

    //////////////////////////////////////////////
    //                  Members                 //
    //////////////////////////////////////////////

    /**
     * The list of registered listener for shared preference file change
     */
    private final Map<String, OnSharedPreferenceChangeListener> mListOnPreferenceChangeListener = new ConcurrentHashMap<String, OnSharedPreferenceChangeListener>();

    /**
     * Caches
     */
    private final Map<String, Map<String, String>> mCachedValuesString = new ConcurrentHashMap<String, Map<String, String>>();
    /**
     * Each cache is keyed first by preference file, then by key. Booleans and strings are kept
     * apart so each can hold its own value type.
     */
    private final Map<String, Map<String, Boolean>> mCachedValuesBoolean = new ConcurrentHashMap<String, Map<String, Boolean>>();

    /**
     * The context
     */
    private final Context mContext;

    //////////////////////////////////////////////
    //                Constructors              //
    //////////////////////////////////////////////

    /**
     * Static instance of the PreferencesHelper
     */
    private static PreferencesHelper instance;

    /**
     * Constructor
     * @param context the context
     */
    private PreferencesHelper(Context context) {
        Log.v(TAG, "Constructor");
        mContext = context;
    }

    /**
     * Get the preferences helper instance
     * @param context The Context
     * @return the PreferencesHelper instance
     */
    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept, and it is reduced to the application
            // context so the singleton does not hold an activity. Contexts passed in later calls
            // are ignored.
            instance = new PreferencesHelper(context.getApplicationContext());
        }
        return instance;
    }

    //////////////////////////////////////////////
    //               Public methods             //
    //////////////////////////////////////////////

    /**
     * Get the string stored in the calvevel preference
     * If the preference does not exist, the default value is returned
     * @param preference the calvevel preference
     * @return the string
     */
    public String getString(CalvevelPref<String> preference) {
        String value = getStringFromCache(preference);
        Log.v(TAG, "get string:" + preference + ", value:" + value);
        // Null means the key has not been read since it was last invalidated, so the file is read
        // and the result cached.
        if (value == null) {
            SharedPreferences settings = mContext.getSharedPreferences(preference.getPrefFile(),
                    Context.MODE_PRIVATE);
            // The listener is registered before the read, so a change made after this point clears
            // the entry that is cached below.
            registerListenerIfNeeded(preference.getPrefFile(), settings);
            // The read and the cache write share the lock taken by removeFromCache, so a removal
            // for this key cannot run between them.
            synchronized (mCachedValuesString) {
                value = settings.getString(preference.getKey(), preference.getDefaultValue());
                setToCache(preference, value);
            }
        }
        return value;
    }

    /**
     * Set the preference string value
     * @param preference the preference
     * @param value the new value
     */
    public boolean set(CalvevelPref<String> preference, String value) {
        Log.v(TAG, "set:" + preference + "=" + value);
        boolean result = mContext.getSharedPreferences(preference.getPrefFile(), Context.MODE_PRIVATE).edit()
                .putString(preference.getKey(), value).commit();
        // The cache is cleared after the commit, so the next get rereads the committed value
        // instead of the old cached one.
        removeFromCache(preference.getPrefFile(), preference.getKey());
        return result;
    }

    /**
     * Get the boolean stored in the calvevel preference
     * If the preference does not exist, the default value is returned
     * @param preference the calvevel preference
     * @return the value
     */
    public boolean getBoolean(CalvevelPref<Boolean> preference) {
        Boolean value = getBooleanFromCache(preference);
        Log.v(TAG, "getBoolean:" + preference + ", value:" + value);
        if (value != null) {
            return value;
        } else {
            SharedPreferences settings = mContext.getSharedPreferences(preference.getPrefFile(),
                    Context.MODE_PRIVATE);
            registerListenerIfNeeded(preference.getPrefFile(), settings);
            // The default is used only when the key is absent from the file. The result is cached
            // whether it came from the file or from the default.
            synchronized (mCachedValuesBoolean) {
                value = settings.getBoolean(preference.getKey(), preference.getDefaultValue());
                setToCache(preference, value);
            }
            return value;
        }
    }

    /**
     * Set the preference boolean value
     * @param preference the preference
     * @param value the new value
     */
    public boolean set(CalvevelPref<Boolean> preference, boolean value) {
        Log.v(TAG, "set:" + preference + "=" + value);
        boolean result = mContext.getSharedPreferences(preference.getPrefFile(), Context.MODE_PRIVATE).edit()
                .putBoolean(preference.getKey(), value).commit();
        removeFromCache(preference.getPrefFile(), preference.getKey());
        return result;
    }

    //////////////////////////////////////////////
    //              Private methods             //
    //////////////////////////////////////////////

    private void registerListenerIfNeeded(String prefFile_, SharedPreferences settings) {
        Log.v(TAG, "registerListenerIfNeeded:" + prefFile_);
        // The lock makes the check and the put one step, so two threads reading the same file for
        // the first time register only one listener.
        synchronized (mListOnPreferenceChangeListener) {
            if (mListOnPreferenceChangeListener.get(prefFile_) == null) {
                Log.v(TAG, "Registering listener: " + prefFile_);
                OnSharedPreferenceChangeListener listener = new OnCalvevelPreferenceChangeListener(prefFile_);
                settings.registerOnSharedPreferenceChangeListener(listener);
                // The map keeps a strong reference to the listener. SharedPreferences holds its
                // listeners only weakly, so without this the listener could be collected and
                // invalidation would stop.
                mListOnPreferenceChangeListener.put(prefFile_, listener);
            }
        }
    }

    /**
     * @return the value from the cache, or null if not set
     */
    private String getStringFromCache(CalvevelPref<String> preference) {
        Map<String, String> mapCache = mCachedValuesString.get(preference.getPrefFile());
        return (mapCache == null) ? null : mapCache.get(preference.getKey());
    }

    /**
     * Set the value to cache
     */
    private void setToCache(CalvevelPref<String> preference,
            String value) {
        Map<String, String> mapCache;
        // The lock only guards creating the per-file map. The put below relies on the map being a
        // ConcurrentHashMap.
        synchronized (mCachedValuesString) {
            mapCache = mCachedValuesString.get(preference.getPrefFile());
            if (mapCache == null) {
                mapCache = new ConcurrentHashMap<String, String>();
                mCachedValuesString.put(preference.getPrefFile(), mapCache);
            }
        }
        mapCache.put(preference.getKey(), value);
    }

    /**
     * @return the value from the cache, or null if not set
     */
    private Boolean getBooleanFromCache(CalvevelPref<Boolean> preference) {
        Map<String, Boolean> mapCache = mCachedValuesBoolean.get(preference.getPrefFile());
        return (mapCache == null) ? null : mapCache.get(preference.getKey());
    }

    /**
     * Set the value to cache
     */
    private void setToCache(CalvevelPref<Boolean> preference, boolean value) {
        Map<String, Boolean> mapCache;
        synchronized (mCachedValuesBoolean) {
            mapCache = mCachedValuesBoolean.get(preference.getPrefFile());
            if (mapCache == null) {
                mapCache = new ConcurrentHashMap<String, Boolean>();
                mCachedValuesBoolean.put(preference.getPrefFile(), mapCache);
            }
        }
        mapCache.put(preference.getKey(), value);
    }

    /**
     * Remove a preference from the cache, to be sure that the next time it is requested, we read the new value from the
     * preference file.
     * @param prefFile_ the pref file
     * @param key the key of the preference to remove from cache
     */
    private void removeFromCache(String prefFile_, String key) {
        Log.v(TAG, "removeFromCache " + prefFile_ + " / " + key);
        Map<String, ?> mapCache;
        // The string cache is tried first, and the method returns at the first cache that held the
        // key. A key cached in both maps for the same file is therefore removed only from the
        // string cache.
        synchronized (mCachedValuesString) {
            mapCache = mCachedValuesString.get(prefFile_);
            // We remove the value from the cache only if it has been found
            if (mapCache != null && mapCache.remove(key) != null) {
                return;
            }
        }
        synchronized (mCachedValuesBoolean) {
            mapCache = mCachedValuesBoolean.get(prefFile_);
            if (mapCache != null && mapCache.remove(key) != null) {
                return;
            }
        }
        // This is normal: set() and the change listener both invalidate the same key, so whichever
        // runs second finds nothing to remove.
        Log.d(TAG, "The preference " + prefFile_ + " / " + key + " was not cached");
    }

    //////////////////////////////////////////////
    //                Inner classes             //
    //////////////////////////////////////////////

    /**
     * Inner class OnCalvevelPreferenceChangeListener
     *
     */
    private class OnCalvevelPreferenceChangeListener implements OnSharedPreferenceChangeListener {

        /**
         * The shared preference file name
         */
        private String mPrefFile;

        /**
         * Constructor
         * @param prefFile the shared preference file
         */
        public OnCalvevelPreferenceChangeListener(String prefFile) {
            super();
            mPrefFile = prefFile;
        }

        /**
         * Called for any key changed in this file, including writes made through set(). It only
         * drops the cached entry, so the next get reads the file again.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.v(TAG, "onSharedPreferenceChanged:" + key);
            // The preference has changed, we remove the value from the cache
            removeFromCache(mPrefFile, key);
        }
    }

    //////////////////////////////////////////////
    //               Common interface           //
    //////////////////////////////////////////////

    /**
     * Preference interface
     */
    public interface CalvevelPref<T> {

        /**
         * @return the key for storage in the SharedPreference file
         */
        public String getKey();

        /**
         * @return the default value
         */
        public T getDefaultValue();

        /**
         * @return the Preference file for the storage of the parameter
         */
        public String getPrefFile();

    }
}
