package com.calvevel.app.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.protobuf.GeneratedMessage;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.map.MapSerializer;
import com.calvevel.map.MapViewMode;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto_local.SearchHistoricProtos;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages the way we upgrade the application.
 * </p>
 * In order to get an upgraded app, we must remember some user settings or data. So here we preserve
 * some preferences and protocol buffers stored into local storage.
 * 
 */
public class UpgradeProcessManager {

    /** the application tag */
    private static final String TAG = "UpgradeProcessManager";
    /** this map is initialized in the static initializer (beware of the order) */
    private static Map<String, SharedPrefValueFeatures<?>> mPreferencesToKeep = null;
    /**
     * Keyed by value class. Each accessor is cast unchecked to the type of its key, so it must
     * handle exactly that class.
     */
    private static Map<Class<?>, PreferenceAccessor<?>> mPreferencesAccessor = null;
    /**
     * Resource types whose local copies survive an upgrade. The local resource name is used as the
     * request key for both reading and writing.
     */
    private static Map<Resource.ResourceType, ResourceManagerHelper.LocalResource> mLocalResources = null;
    /**
     * Needs an entry for every type in mLocalResources; otherwise a retrieved object is logged and
     * dropped on save.
     */
    private static Map<Resource.ResourceType, Class<? extends GeneratedMessage>> mProtoBuffersTypes = null;
    /**
     * Extra preference file names cleared on upgrade in addition to every SharedPrefFile.
     */
    private static final String[] PREFS_TO_ERASE_FILE_IDS;

    /**
     * Prepare the object & resources & protocol buffers types - beware of the order if you really
     * want to understand it ...
     */
    static {
        // The "= null" field initializers run before this block because they come first in the
        // source. Moving those declarations below this block would reset the filled maps to null.
        mPreferencesToKeep = new HashMap<String, SharedPrefValueFeatures<?>>();
        // The preferences to keep
        mPreferencesToKeep.put(CSharedPreferences.SharedPrefKey.zoom_button_status.toString(),
                new SharedPrefValueFeatures<Boolean>(CSharedPreferences.SharedPrefFile.zoom_button, true));
        // When this key is absent or unreadable, read() returns the STANDARD default.
        mPreferencesToKeep.put(MapSerializer.Key.VIEWMODE.toString(),
                new SharedPrefValueFeatures<MapViewMode>(CSharedPreferences.SharedPrefFile.map_parameters,
                        MapViewMode.STANDARD));

        // The preferences accessors
        mPreferencesAccessor = new HashMap<Class<?>, PreferenceAccessor<?>>();
        // Keys must equal the runtime classes of the defaults in mPreferencesToKeep, since lookups
        // use getValueClass.
        mPreferencesAccessor.put(Boolean.class, new BooleanPreferenceAccessor());
        mPreferencesAccessor.put(MapViewMode.class, new MapViewModePreferenceAccessor());

        // The local resources references
        mLocalResources = new HashMap<Resource.ResourceType, ResourceManagerHelper.LocalResource>();
        mLocalResources.put(Resource.ResourceType.SEARCH_HISTORIC, ResourceManagerHelper.LocalResource.search_items);

        // The corresponding proto buffers
        mProtoBuffersTypes = new HashMap<Resource.ResourceType, Class<? extends GeneratedMessage>>();
        mProtoBuffersTypes.put(Resource.ResourceType.SEARCH_HISTORIC, SearchHistoricProtos.SearchHistoric.class);

        PREFS_TO_ERASE_FILE_IDS = new String[] { "AD4ScreenHellId",
                "pop_up_route_layer", "action_bar" };
    }

    /**
     * Perform the pristine replacement of the previous version by preserving some user created
     * preferences and locally stored protocol buffers objects.
     * 
     * @param context
     *            The context of the application (useful to get access to the resources manager from
     *            the resource manager helper).
     */
    public static void perform(Context context) {
        // Retrieve the data to keep
        Map<String, Object> preferencesToKeep = retrievePreferences(context);
        // Both reads must happen before erase(), which clears the same storage. Between erase and
        // save, the kept values exist only in memory.
        Map<Resource.ResourceType, Object> protoBuffersToKeep = retrieveProtoBuffers(context);

        // Erase all data
        erase(context);

        // Preserve retrieved data
        save(context, preferencesToKeep, protoBuffersToKeep);
    }

    /**
     * Retrieve the preferences described in the static map <code>mPreferencesToKeep</code>.
     * 
     * @param context
     *            the application context.
     * @return the set of saved obsolete preferences.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> retrievePreferences(Context context) {
        Map<String, Object> valuesToKeep = new HashMap<String, Object>();

        // Retrieve the obsolete preferences values
        for (Map.Entry<String, SharedPrefValueFeatures<?>> entry : mPreferencesToKeep.entrySet()) {
            String prefKey = entry.getKey();
            SharedPrefValueFeatures<?> prefValueFeatures = entry.getValue();
            // Each preference is read from the file named in its features, not from one shared
            // file.
            SharedPreferences prefs = context.getSharedPreferences(prefValueFeatures.getPrefFileId()
                    .toString(), Context.MODE_PRIVATE);

            // The unchecked cast lets the runtime class of the default choose the accessor.
            Object valueToStore = retrievePreferenceValue(prefs, prefKey,
                    (SharedPrefValueFeatures<Object>) prefValueFeatures);

            // Null means no accessor matched, so that preference stays cleared after the upgrade.
            if (valueToStore != null) {
                valuesToKeep.put(prefKey, valueToStore);
            }
        }

        return valuesToKeep;
    }

    /**
     * Retrieve the value associated with this key that was stored in the preference file.
     * 
     * @param sharedPreferences
     *            the preference file.
     * @param preferenceKey
     *            the key of the preference.
     * @param sharedPrefValueFeatures
     *            the preference features.
     * @return the preference value, or null if no accessor handles its type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T retrievePreferenceValue(SharedPreferences sharedPreferences,
            String preferenceKey, SharedPrefValueFeatures<T> sharedPrefValueFeatures) {
        Object value = null;
        if (mPreferencesAccessor.containsKey(sharedPrefValueFeatures.getValueClass())) {
            PreferenceAccessor<T> accessor = (PreferenceAccessor<T>) mPreferencesAccessor
                    .get(sharedPrefValueFeatures.getValueClass());

            value = accessor.read(sharedPreferences, preferenceKey,
                    sharedPrefValueFeatures.getDefaultValue());
        } else {
            // An unhandled type is only logged; the method then returns null instead of throwing.
            Log.wtf(TAG, "Unhandled preferences reader for preference type = "
                    + sharedPrefValueFeatures.getValueClass().getSimpleName() + " !!!");
        }
        return (T) value;
    }

    /**
     * Retrieve the protocol buffers objects that must be preserved when getting an upgraded
     * version.
     * 
     * @param context
     *            the application context.
     * @return A map of the proto bufs objects to be kept through an upgrade
     */
    private static Map<Resource.ResourceType, Object> retrieveProtoBuffers(Context context) {
        Map<Resource.ResourceType, Object> protoBuffersToKeep = new HashMap<Resource.ResourceType, Object>();

        // Retrieves the obsolete protocol buffers objects.
        for (Map.Entry<Resource.ResourceType, ResourceManagerHelper.LocalResource> entry : mLocalResources.entrySet()) {
            Resource.ResourceType resourceType = entry.getKey();
            ResourceManagerHelper.LocalResource localResource = entry.getValue();
            ResourceManager resMng = ResourceManagerHelper.getResourceManager(context);
            try {
                // A failure for one resource is logged and only that resource is skipped. A null
                // result means nothing was stored, and nothing is restored.
                Object resource = resMng.getFromLocaleStorage(context, new ResourceRequest(
                        resourceType, localResource.toString()));
                if (resource != null) {
                    protoBuffersToKeep.put(resourceType, resource);
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                Log.wtf(TAG, "Unable to retrieve protocol buffer object type: "
                        + resourceType.toString() + " with url: " + localResource.toString()
                        + " from local storage.");
            }
        }

        return protoBuffersToKeep;
    }

    /**
     * This method erases the preference as well as the locally cached resources (like protocol
     * buffers objects in a binary format).
     * 
     * @param context
     *            the application context.
     */
    private static void erase(Context context) {
        // Preferences are cleared first, then the whole resource cache.
        erasePreferences(context);

        ResourceManager resMng = ResourceManagerHelper.getResourceManager(context);
        // This drops every cached resource, which is why the ones to keep are read before erase.
        resMng.clear(context);
    }

    /**
     * Erase all preferences files except the application version code one.
     * 
     * @param context
     *            the application context.
     */
    private static void erasePreferences(Context context) {
        for (CSharedPreferences.SharedPrefFile prefsFileId : CSharedPreferences.SharedPrefFile.values()) {
            // The version code file is the only SharedPrefFile left intact.
            if (!CSharedPreferences.SharedPrefFile.APP_VERSION_CODE.equals(prefsFileId)) {
                SharedPreferences preferences = context.getSharedPreferences(
                        prefsFileId.toString(), Context.MODE_PRIVATE);
                // commit() writes synchronously, so the files are empty before save() writes the
                // kept values back into them.
                preferences.edit().clear().commit();
            }
        }
        
        for (int i = 0; i < PREFS_TO_ERASE_FILE_IDS.length; i++) {
            SharedPreferences preferences = 
                context.getSharedPreferences(PREFS_TO_ERASE_FILE_IDS[i], Context.MODE_PRIVATE);
            preferences.edit().clear().commit();
        }
    }

    /**
     * Save objects into permanent storage.
     * 
     * @param context
     *            the application context.
     * @param preferencesToKeep
     *            the preferences to keep.
     * @param protoBuffersToKeep
     *            the protocol buffers to keep.
     */
    private static void save(Context context, Map<String, Object> preferencesToKeep,
            Map<Resource.ResourceType, Object> protoBuffersToKeep) {
        // Save preferences
        savePreferences(context, preferencesToKeep);

        // Save protocol buffers
        storeProtobuffers(context, protoBuffersToKeep);
    }

    /**
     * Save preferences.
     * 
     * @param context
     *            the application context.
     * @param preferencesToKeep
     *            the preferences to keep.
     */
    @SuppressWarnings("unchecked")
    private static void savePreferences(Context context, Map<String, Object> preferencesToKeep) {
        // Only values that were actually retrieved are written back. Their keys came from
        // mPreferencesToKeep, so the lookup below finds features for each.
        for (Map.Entry<String, Object> entry : preferencesToKeep.entrySet()) {
            String prefKey = entry.getKey();
            Object valueToStore = entry.getValue();
            SharedPrefValueFeatures<?> prefValueFeatures = mPreferencesToKeep.get(prefKey);
            SharedPreferences prefs = context.getSharedPreferences(prefValueFeatures.getPrefFileId()
                    .toString(), Context.MODE_PRIVATE);

            savePreferenceValue(prefs, prefKey, (SharedPrefValueFeatures<Object>) prefValueFeatures,
                    valueToStore);
        }
    }

    /**
     * Save the value into the permanent preference storage.
     * 
     * @param sharedPreferences
     *            the preference file.
     * @param preferenceKey
     *            the preference key.
     * @param sharedPrefValueFeatures
     *            the features of the preference value.
     * @param valueToStore
     *            the value to store.
     */
    @SuppressWarnings("unchecked")
    private static <T> void savePreferenceValue(SharedPreferences sharedPreferences,
            String preferenceKey, SharedPrefValueFeatures<T> sharedPrefValueFeatures,
            Object valueToStore) {
        // Same class check as on read, so a type without an accessor is logged and skipped here
        // too.
        if (mPreferencesAccessor.containsKey(sharedPrefValueFeatures.getValueClass())) {
            // Throws ClassCastException if the value is not of the default's class. Values read
            // through the same accessor have that class.
            T typedValue = sharedPrefValueFeatures.getValueClass().cast(valueToStore);

            PreferenceAccessor<T> accessor = (PreferenceAccessor<T>) mPreferencesAccessor
                    .get(sharedPrefValueFeatures.getValueClass());
            accessor.write(sharedPreferences, preferenceKey, typedValue);
        } else {
            Log.wtf(TAG, "Unhandled preferences writer for preference type = "
                    + sharedPrefValueFeatures.getValueClass().getSimpleName() + " !!!");
        }
    }

    /**
     * Store protocol buffers objects into local storage.
     * 
     * @param context
     *            the application context.
     * @param protoBuffersToKeep
     *            the protocol buffers objects to store.
     */
    private static void storeProtobuffers(Context context,
            Map<Resource.ResourceType, Object> protoBuffersToKeep) {
        for (Map.Entry<Resource.ResourceType, Object> entry : protoBuffersToKeep.entrySet()) {
            Resource.ResourceType resourceType = entry.getKey();
            Object protoBufToStore = entry.getValue();
            storeProtobuffer(context, resourceType, protoBufToStore);
        }
    }

    /**
     * Store the protocol buffer object into local storage.
     * 
     * @param context
     *            the application context.
     * @param resourceType
     *            the resource type of the protocol buffer object.
     * @param protoBufToStore
     *            the protocol buffer object to store.
     */
    private static void storeProtobuffer(Context context, Resource.ResourceType resourceType,
            Object protoBufToStore) {
        // Find out the resource type, the key & the protocol buffer object class
        ResourceManagerHelper.LocalResource localResource = mLocalResources.get(resourceType);
        // Same request key as in retrieveProtoBuffers, so the object goes back to the entry it was
        // read from.
        ResourceRequest resourceRequest = new ResourceRequest(resourceType, localResource.toString());
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);
        // A type without a registered proto class is logged and not restored.
        if (mProtoBuffersTypes.containsKey(resourceType)) {
            Class<? extends GeneratedMessage> protoBufferClass = mProtoBuffersTypes.get(resourceType);

            try {
                // An object of the wrong class is logged and dropped instead of being stored.
                GeneratedMessage message = protoBufferClass.cast(protoBufToStore);
                // The message is serialized to bytes before it is handed to the resource manager.
                resourceManager.set(context, resourceRequest, ProtoUtils.toByteArrayOutputStream(message));
            } catch (ClassCastException e) {
                Log.e(TAG, e.getMessage());
                Log.wtf(TAG, "Unhandled proto buffer class = "
                        + protoBufToStore.getClass().getSimpleName() + " !!!");
            }
        } else {
            Log.wtf(TAG, "Unhandled proto buffer type = " + resourceType.toString() + " !!!");
        }
    }
}
