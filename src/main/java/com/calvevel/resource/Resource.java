package com.calvevel.resource;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;

/**
 * A Resource object represent an data request on local file system or from caching system
 */
public class Resource<T> {

    /** Storage type */
	static private Map<ResourceType, ResourceStorage> mStorage = new HashMap<ResourceType, ResourceStorage>();

	/**
	 *
	 * @param type
	 * @param resourceStorage
	 */
	public static void setStorageType(ResourceType type, ResourceStorage resourceStorage) {
		// This map is static and shared by every Resource. A later call for the same type replaces
		// the earlier storage.
		mStorage.put(type, resourceStorage);
	}

	/** Listen to resource events */
	private List<OnResource<T>> mOnResource = new ArrayList<OnResource<T>>();

    /** Resource screen density information */
    private int mDensity;

    /** Key identifier for this resource */
    private String mKey;

    /* Resource data to process */
    private InputStream mInputStream = null;

    private Object mResourceObject = null;

    private ByteArrayInputStream mDataToSave = null;

    /** Associated resource request */
    private ResourceRequest mResourceRequest;

    /** Expiration date for this resource */
    private Date mExpirationDate = null;

    /**
     * Constructor
     *
     * @param density
     * @param resourceRequest
     */
    Resource(int density, ResourceRequest resourceRequest) {
        mDensity = density;
        mResourceRequest = resourceRequest;
        // The key is the request's string form. It names the stored cache entry, so requests with
        // equal strings share data.
        mKey = resourceRequest.toString();
    }

    /**
     * Set expiration date for this resource
     *
     * @param expirationDate
     */
    public void setExpirationDate(Date expirationDate) {
    	mExpirationDate = expirationDate;
    }

    /**
     * Return expiration date or null if there is no expire date
     *
     * @return Date
     */
    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public int timerCount;

    /**
     * Add a listener to some resource event
     *
     * @param listener
     */
    public void addListener(OnResource<?> listener) {
        // The cast is unchecked. A listener of the wrong type fails only when it receives a
        // resource.
        @SuppressWarnings("unchecked")
        OnResource<T> l = (OnResource<T>)listener;
        mOnResource.add(l);
    }

    /**
     * Remove listener
     *
     * @param listener
     */
    public void removeListener(OnResource<?> listener) {
        @SuppressWarnings("unchecked")
        OnResource<T> l = (OnResource<T>)listener;
    	// Removal matches by equals, and only the first occurrence is removed.
    	mOnResource.remove(l);
    }

    /**
     * Create storage corresponding to the request type
     *
     * @return the storage, or null when the type is not stored
     */
    public static DataStorage storageFactory(ResourceRequest resourceRequest) {
        // Local requests always use file storage, whatever is registered for their type.
        if (resourceRequest.isLocal()) {
            return new FileDataStorage();
        }
        else {
            // Unregistered types use FileCacheDataStorage, None gives null, File gives
            // FileDataStorage, and Cache gives FileCacheDataStorage.
            return mStorage.containsKey(resourceRequest.getType()) ? ((mStorage.get(resourceRequest.getType()) == ResourceStorage.None) ? null : (mStorage.get(resourceRequest.getType()) == ResourceStorage.File) ? new FileDataStorage() : new FileCacheDataStorage()) : new FileCacheDataStorage();
        }
    }

    /**
     * Return key Id
     *
     * @return String
     */
    public final String getKey() {
        return mKey;
    }

    /**
     * Return the resource request
     *
     * @return ResourceRequest
     */
    public final ResourceRequest getRequest() {
        return mResourceRequest;
    }

    /**
     * Set resource data
     *
     * @param context
     * @param downloadThreadPool
     * @param byteArray
     * @param save
     */
    public void setData(final Context context, ThreadPoolExecutor downloadThreadPool, final byte[] byteArray, final boolean save) {
        // The handler binds to the calling thread's Looper, so setData must be called from a
        // thread that has one.
        Handler handler = new Handler();
        downloadThreadPool.execute(new ResourceSetDataRunnable<T>(handler, byteArray, mDensity, mResourceRequest, mKey, new OnResource<T>() {

            @Override
            public void onNewResource(String key, ResourceRequest rr, T res) {
                // The expiration date is read when the result arrives, so a date set after setData
                // but before parsing ends is still stored.
                if (save) {
                    DataStorage dataStorage = storageFactory(getRequest());
                    if (dataStorage != null) {
                        dataStorage.insert(context, getKey(), new ByteArrayInputStream(byteArray), getExpirationDate());
                    }
                }

                // The object is set before notification so listeners can read it through
                // getResourceObject.
                mResourceObject = res;

                // Notify the listeners
                for (OnResource<T> rl : mOnResource) {
                    rl.onNewResource(mKey, mResourceRequest, res);
                }

                // Listeners are notified once and then dropped. A later result reaches only
                // listeners added after this point.
                mOnResource.clear();
            }

            @Override
            public void onResourceError(String key, ResourceRequest rr, Exception e) {
                // Errors also clear the listeners, so each listener gets exactly one outcome from
                // this delivery.
                for (OnResource<T> rl : mOnResource) {
                    rl.onResourceError(mKey, mResourceRequest, e);
                }
                mOnResource.clear();
            }
        }));
    }

    /**
     * Set data to the current resource synchronously.
     *
     * @param byteArray data to set
     * @throws IOException io exception
     * @throws JSONException json exception
     */
    public void setDataSynchronously(final byte[] byteArray) throws IOException, JSONException {
        // Parse data synchronously
        mResourceObject = ResourceFactory.createResource(mResourceRequest.getType(), byteArray, mDensity);
    }

    /**
     * Set resource object
     *
     * @param resourceObject
     */
    public void setResourceObject(Object resourceObject) {
    	mResourceObject = resourceObject;
    }

    /**
     * Return resource object
     *
     * @return Object
     */
    public Object getResourceObject() {
        return mResourceObject;
    }

    /**
     * Receive a download error
     *
     * @param error
     */
    public void onDownLoadError(Exception error) {

        // Notify the listeners
        for (OnResource<T> rl : mOnResource) {
            // Listeners are notified and then cleared, the same as in the asynchronous error path.
            rl.onResourceError(mKey, mResourceRequest, error);
        }

        mOnResource.clear();
    }


    /** String identifier for a resource */
	public enum ResourceType {
        CONFIGURATION_RESPONSE,

        TILE_WITH_BITMAP,

        MENU_AND_CATEGORIES_RESPONSE,

        LOCATION,

        /** Reponse from POI request (gps, autocompletion, city page)*/
        LOCATION_RESPONSE,

        ROUTE_REQUEST,

        /** Reponse from route request */
        ROUTE_RESPONSE,

        ROUTE,

        /** Reponse from POI request */
        BLOCK_RESPONSE,

        BACKGROUNDPOI,

        SEARCH_HISTORIC,

        /** Regular bitmap as URL (not from proto service) */
        BITMAP,

        /** Bit.ly json representation of a response */
        JSON_BITLY,

        /** For tests only. It shouldn't be used */
        DUMMY
	};

    /** Storage kind for a resource type */
    public enum ResourceStorage {
        /**
         * With None, storageFactory returns null for non-local requests of that type.
         */
        None,

        File,

        /**
         * Cache storage is also what types with no registered entry get.
         */
        Cache
    };
}
