package com.calvevel.resource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvevel.common.MonitorableThreadPoolExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Resource manager
 * 
 * Handle the strong and soft resource.
 * Use an expiration object localized in the file system to properly delete the 
 * resource locally.
 */
public class ResourceManager implements HTTPDownloaderInterface {

    private static final String TAG = ResourceManager.class.getSimpleName();
    /**
     * Current application context
     */
    private ResourceContext mResourceContext;
    /**
     * Item currently downloading
     */
    private HTTPDownloader mHTTPDownloader;
    /**
     * Time in milliseconds before an element of the Strong collection is moved
     * to the Soft Collection The default value is 4000 ms
     */
    public static final int TIME_IN_STRONG_REFERENCE_MS = 4000;
    /**
     * Each timer tick adds this value to a decoded resource's timerCount. With
     * TIME_IN_STRONG_REFERENCE_MS at 4000, an unread resource moves to the soft map on its fourth
     * tick (1000, 2000, 3000, 4000).
     */
    private static final int INTERVAL_MS = 1000;
    /**
     * Created once by getInstance. The ResourceContext passed on later calls is ignored.
     */
    private static ResourceManager mInstance = null;
    /**
     * Main thread handler
     */
    private Handler mHandlerMainThread = new Handler(Looper.getMainLooper());
    /**
     * Resources in "Strong" collection
     */
    private Map<String, Resource<?>> mResourceStrong = new ConcurrentHashMap<String, Resource<?>>();
    /**
     * Resources in "Soft" collection
     */
    private Map<String, SoftReference<Resource<?>>> mResourceSoft = new ConcurrentHashMap<String, SoftReference<Resource<?>>>();
    /**
     * Incremented by both isResourceExpired checks, for memory and storage. It is never reset.
     */
    private int mExpiredCount = 0;

    /**
     * Core size equals maximum size, so the pool holds exactly 2 decoding threads. With the
     * unbounded queue, no extra threads are ever added.
     */
    private static final int mPoolSize = 2;
    private MonitorableThreadPoolExecutor mThreadPool;

    /**
     * Constructor
     * 
     * @param resourceContext
     *            application ResourceContext
     */
    private ResourceManager(ResourceContext resourceContext) {
        mResourceContext = resourceContext;
        Map<String, String> requestProperties = CalvevelHttpHeaderUtil.get(resourceContext);
        // Request headers are read once, here. Later changes to the header source do not reach
        // this downloader.
        mHTTPDownloader = new HTTPDownloader(requestProperties);
        // Create the timer
        final TimerTask resourceTimerTask = new TimerTask() {

            @Override
            public void run() {
                updateResourceTimer();
            }
        };
        // The timer runs updateResourceTimer on its own thread, starting at once and then every
        // INTERVAL_MS. It is never cancelled.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(resourceTimerTask, 0, INTERVAL_MS);

        // A PriorityBlockingQueue needs Comparable tasks. ResourceSetDataRunnable provides this,
        // but ranks all tasks equal. The 60 s keep-alive has no effect because both threads are
        // core threads.
        mThreadPool = new MonitorableThreadPoolExecutor(mPoolSize, mPoolSize, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        mThreadPool.prestartAllCoreThreads();
    }

    /**
     * Get a singleton instance
     * 
     * @param resourceContext
     *            application resource context
     * @return instance of the ResourceManager
     */
    public static synchronized ResourceManager getInstance(ResourceContext resourceContext) {
        // Only the first call's resourceContext is used. The method is synchronized, so concurrent
        // first calls still build a single instance.
        if (mInstance == null) {
            mInstance = new ResourceManager(resourceContext);
        }
        return mInstance;
    }

    /**
     * Get the states of the Resource Manager
     * 
     * @return a Record of state as <StateKey.XXXX, state value>
     */
    public final synchronized Map<String, String> getStates() {
        // Each count is read separately from the live maps, so the figures are not one consistent
        // snapshot.
        Map<String, String> states = new HashMap<String, String>();

        states.put(StateKey.downloading_count.toString(), Integer.toString(mHTTPDownloader.getCount()));
        states.put(StateKey.strong_reference_count.toString(), Integer.toString(mResourceStrong.size()));
        states.put(StateKey.soft_reference_count.toString(), Integer.toString(mResourceSoft.size()));
        states.put(StateKey.resource_expired_count.toString(), Integer.toString(mExpiredCount));

        return states;
    }

    /**
     * Delete all memory and storage
     * 
     * @param context
     *            application context
     */
    public void clear(Context context) {
        // Only the soft map is emptied. Strong entries stay, so pending downloads and their
        // listeners still complete.
        mResourceSoft.clear();

        if (context != null) {
            // Search the cache directory
            DataStorage dataStorageCache = new FileCacheDataStorage();
            dataStorageCache.clear(context);

            // Search the local directory
            DataStorage dataStorageLocal = new FileDataStorage();
            dataStorageLocal.clear(context);
        }
    }

    /**
     * Delete a type from the memory and storage
     * 
     * @param type
     * @param context
     *            application context
     */
    public void clear(Context context, Resource.ResourceType type) {
        Log.v(TAG, "clear:" + type);
        // The whole soft map is emptied, not only entries of this type. Storage files are erased
        // only when context is non-null.
        mResourceSoft.clear();

        if (context != null) {
            // Search the cache directory
            DataStorage dataStorageCache = new FileCacheDataStorage();
            List<String> cacheList = dataStorageCache.list(context, type);
            for (String filename : cacheList) {
                dataStorageCache.erase(context, filename);
            }

            // Search the local directory
            DataStorage dataStorageLocal = new FileDataStorage();
            List<String> localList = dataStorageLocal.list(context, type);
            for (String filename : localList) {
                dataStorageLocal.erase(context, filename);
            }
        }

    }

    /**
     * Use this for downloading new data after a spontaneous user click. It
     * removes the resource from the Soft Ref and the storage, but keeps it
     * in the Strong Ref.
     * 
     * @param context
     *            context application context
     * @param request
     *            resource request
     */
    public void clear(Context context, ResourceRequest request) {
        clear(context, request, false);
    }

    /**
     * Use this for downloading new data after a spontaneous user click
     * 
     * @param context
     *            context application context
     * @param request
     *            resource request
     * @param clearStrongRef
     *            whether the resource in Strong Reference should also be
     *            removed or not
     */
    public void clear(Context context, ResourceRequest request, boolean clearStrongRef) {
        // The key is the request's type plus an MD5 hash. The same string names the map entry and
        // the stored file.
        String key = request.toString();

        mResourceSoft.remove(key);
        // clearStrongRef = true also drops the strong entry. The default overload
        // leaves it in place.
        if (clearStrongRef) {
            mResourceStrong.remove(key);
        }

        if (context != null) {
            // Search the cache directory
            DataStorage dataStorageCache = new FileCacheDataStorage();
            dataStorageCache.erase(context, key);

            // Search the local directory
            DataStorage dataStorageLocal = new FileDataStorage();
            dataStorageLocal.erase(context, key);
        }

    }

    @Override
    public void onDownloadResult(Context context, ResourceRequest request, byte[] byteArray, Date date) {

        String key = request.toString();

        // Results for keys no longer in the strong map (cancelled or failed) are discarded.
        Resource<?> res = mResourceStrong.get(key);
        if (res != null) {

            res.setExpirationDate(date);
            res.setData(context, mThreadPool, byteArray, true);

        }
    }

    @Override
    public void onDownloadError(ResourceRequest request, Exception e) {
        String key = request.toString();

        Log.e(TAG, "onDownloadError " + e.toString());
        Log.e(TAG, "with key=" + key);
        Log.e(TAG, "with urk=" + request.getUrl());
        e.printStackTrace();

        // Listeners are told of the error before the entry is dropped. A later get then retries
        // from storage or the network.
        Resource<?> res = mResourceStrong.get(key);

        if (res != null) {
            res.onDownLoadError(e);
            remove(key);
        }

    }

    /**
     * Insert response of a resource and removes it from memory.
     * 
     * @param context
     *            context application context
     * @param request
     *            resource request
     * @param byteArray
     *            byte data
     */
    public <T> void set(Context context, ResourceRequest request, ByteArrayOutputStream byteArray) {
        String key = request.toString();
        DataStorage dataStorage = Resource.storageFactory(request);
        // No expiration date is passed, and the memory copies are dropped. The next get therefore
        // reloads these bytes from storage.
        if (dataStorage != null) {
            dataStorage.insert(context, key, byteArray.toByteArray(), null);
        }
        removeFromMemory(key);
    }

    /**
     * Get a resource with the intent to get a POST result.
     * 
     * @param context
     *            application context
     * @param request
     *            the initial ResourceRequest, will match the existing request
     *            with this one
     * @param onResource
     *            the callback to be notified when the resource is retrieved
     * @param byteMatcher
     *            the ByteMatcher doing the comparison
     * @return T or null
     */
    public <T> T get(Context context, ResourceRequest request, OnResource<T> onResource, ByteMatcher byteMatcher) {
        // Look for existing request (same URL but different POST parameter)
        for (Resource<?> res : mResourceStrong.values()) {
            // Only the strong map is searched, and the first match in iteration order wins.
            // byteMatcher may receive null for a request without post data.
            ResourceRequest resourceRequest = res.getRequest();
            if (resourceRequest.getType() == request.getType() && resourceRequest.getUrl().equals(request.getUrl())
                    && byteMatcher.match(resourceRequest.getPostData())) {
                return get(context, resourceRequest, onResource);
            }
        }

        return get(context, request, onResource);
    }

    /**
     * Get resource from the application cache, the local folder or the web
     * 
     * @param context
     *            application context
     * @param request
     *            resource request
     * @param onResource
     *            callback for the async part
     * @return T
     */
    public <T> T get(Context context, ResourceRequest request, OnResource<T> onResource) {

        Object resource = null;
        String key = request.toString();

        // Lookup order is strong map, soft map, storage, then network. A non-null return only
        // comes from an object already decoded in memory. Otherwise the result reaches onResource
        // later.
        if (mResourceStrong.containsKey(key)) {

            resource = getResourceStrong(context, key, onResource);

        } else {

            if (mResourceSoft.containsKey(key)) {

                resource = getResourceSoft(context, key);
                // A cleared reference or a not-yet-decoded object gives null here. The lookup then
                // falls through to storage.
                if (resource != null) {
                    return (T) resource;
                }

            }

            DataStorage dataStorage = Resource.storageFactory(request);

            if (dataStorage != null && dataStorage.exists(context, key)) {

                Date date = dataStorage.getExpirationDate(context, key);

                // An expired file is erased and the lookup falls through to a download. A null
                // stored date never expires.
                if (isResourceExpired(context, date, key)) {
                    Log.i(TAG, "Resource " + key + " has expired.");
                    dataStorage.erase(context, key);
                } else {
                    InputStream is = dataStorage.get(context, key);
                    StreamUtils streamUtils = new StreamUtils();
                    ByteArrayOutputStream byteArray = streamUtils.toByteArrayOutputStream(is);

                    // The bytes are decoded on the thread pool, so null is returned now and the
                    // listener is notified when decoding ends.
                    Resource<T> r = new Resource<T>(mResourceContext.getDensity(), request);

                    if (onResource != null) {
                        r.addListener(onResource);
                    }

                    r.setData(context, mThreadPool, byteArray.toByteArray(), false);
                    r.setExpirationDate(date);

                    mResourceStrong.put(key, r);

                    return null;
                }
            }

            // The strong map may have gained this key since the first check, because get can run
            // on several threads. Returning here avoids a second download.
            if (mResourceStrong.containsKey(key)) {
                // Resource has been pushed to strong, already downloading, exit
                return null;
            }

            if (!request.isLocal()) {
                if (isNetworkEnabled(context)) {
                    // Possibly it has expired or it was not available locally
                    // Get it from the server
                    Resource<T> r = new Resource<T>(mResourceContext.getDensity(), request);
                    // The entry is stored before the download starts. Concurrent gets then attach
                    // as listeners, and onDownloadResult finds the key.
                    if (((ConcurrentHashMap<String, Resource<?>>) mResourceStrong).putIfAbsent(key, r) != null) {
                        return getResourceStrong(context, key, onResource);
                    }

                    if (onResource != null) {
                        r.addListener(onResource);
                    }

                    mHTTPDownloader.download(context, this, request);
                } else {
                    Exception e = new NoEnabledNetworkException();
                    // Nothing is stored for this key, so the next get tries again.
                    if (onResource != null) {
                        onResource.onResourceError(key, request, e);
                    }
                }
            } else {
                Exception e = new Exception("local resource not found");
                if (onResource != null) {
                    onResource.onResourceError(key, request, e);
                }
            }

        }

        // Non-null only on the strong-map path when the object was already decoded.
        return (T) resource;
    }

    /**
     * Get resource from the application cache, the local folder or the web.
     * A callback is called when the resource is retrieved
     * 
     * @param context
     *            application context
     * @param request
     *            resource request
     * @param onResource
     *            callback for the async part
     */
    public <T> void getByCallback(Context context, ResourceRequest request, OnResource<T> onResource) {
        // A value found in memory is delivered synchronously on the caller's thread. Otherwise the
        // listener attached by get fires later.
        T resourceObject = get(context, request, onResource);
        if (resourceObject != null) {
            String key = request.toString();
            // The resource has been found, send back immediately its value
            onResource.onNewResource(key, request, resourceObject);
        }
    }

    /**
     * Get resource from the application cache, the local folder or the web
     * asynchronously. The result is returned in the {@link OnResource} callback
     * 
     * @param context
     *            application context
     * @param request
     *            resource request
     * @param onResource
     *            callback for the async part
     */
    public <T> void getByCallbackAsynchronously(final Context context, final ResourceRequest request, final OnResource<T> onResource) {
        // get runs on the main thread, including any storage read it performs.
        mHandlerMainThread.post(new Runnable() {

            @Override
            public void run() {
                T resourceObject = get(context, request, onResource);
                if (resourceObject != null) {
                    String key = request.toString();
                    // The resource has been found, send back immediately its
                    // value
                    onResource.onNewResource(key, request, resourceObject);
                }
            }
        });
    }

    /**
     * Get a resource with the intent to get a POST result.
     * 
     * @param context
     *            application context
     * @param request
     *            the initial ResourceRequest, will match the existing request
     *            with this one
     * @param onResource
     *            the callback to be notified when the resource is retrieved
     * @param byteMatcher
     *            the ByteMatcher doing the comparison
     */
    public <T> void getByCallback(Context context, ResourceRequest request, OnResource<T> onResource, ByteMatcher byteMatcher) {
        // The callback gets the key of the request passed in, even when get matched a different
        // existing request.
        T resourceObject = get(context, request, onResource, byteMatcher);
        if (resourceObject != null) {
            String key = request.toString();
            // The resource has been found, send back immediately its value
            onResource.onNewResource(key, request, resourceObject);
        }
    }

    /**
     * Get resource, identified by its name, from the local directory only.
     * This method is synchronous.
     * 
     * @param context
     *            application context
     * @param request
     *            resource request
     * @return T
     */
    public <T> T getFromLocaleStorage(Context context, ResourceRequest request) {
        // Only local requests are read, and only from FileDataStorage. The result is decoded on
        // the caller's thread and is not added to either map. Remote, missing or undecodable
        // resources give null.
        try {
            String key = request.toString();
            if (request.isLocal()) {
                FileDataStorage dataStorage = new FileDataStorage();
                if (dataStorage.exists(context, key)) {
                    InputStream is = dataStorage.get(context, key);

                    StreamUtils streamUtils = new StreamUtils();
                    ByteArrayOutputStream byteArray = streamUtils.toByteArrayOutputStream(is);

                    Resource<T> r = new Resource<T>(mResourceContext.getDensity(), request);
                    // Set the resource synchronously
                    r.setDataSynchronously(byteArray.toByteArray());

                    return (T) r.getResourceObject();
                }
            }

        } catch (IOException e) {
            Log.e(TAG, "Error loading resource from local storage", e);
        } catch (JSONException e) {
            Log.e(TAG, "Error loading JSON resource from local storage", e);
        }
        return null;
    }

    /**
     * Cancel all attached listener for the specified resource.
     * 
     * @param request
     *            resource request
     * @param onResource
     *            followed by call
     */
    public <T> void cancel(ResourceRequest request, OnResource<T> onResource) {
        // The download is cancelled and the entry is removed from both maps, even if other
        // listeners are still attached to it.
        String key = request.toString();

        Resource<?> res = mResourceStrong.get(key);
        if (res != null) {
            res.removeListener(onResource);
            mHTTPDownloader.cancel(request);
        }

        SoftReference<Resource<?>> softRes = mResourceSoft.get(key);
        if (softRes != null) {
            Resource<?> r = softRes.get();
            if (r != null) {
                r.removeListener(onResource);
            }
        }

        remove(key);
    }

    private ConnectivityManager mConnectivityManager = null;

    public boolean isNetworkEnabled(Context context) {

        // The ConnectivityManager is cached from the first context given.
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

        // Any active network counts; whether it is actually connected is not checked.
        if (activeNetwork != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check for existence of the resource request. For a remote resource, the
     * existence is not checked and the method always return " true ".
     * 
     * @param context
     *            application context
     * @param request
     *            resource request
     * @return return true if the resource exists
     */
    public boolean exists(Context context, ResourceRequest request) {
        // Do not check on the network, we assume the remote resource always
        // exists
        if (!request.isLocal()) {
            return true;
        }

        // Reached only for local requests; remote ones return true before any context check.
        if (context == null) {
            Log.e(TAG, "The resource manager must be registered before use the exists function.");
            return false;
        }

        DataStorage dataStorage = new FileDataStorage();

        return dataStorage.exists(context, request.toString());
    }

    /**
     * Item is in strong collection: get from that
     * 
     * @param context
     *            application context
     * @param key
     *            resource key
     * @param onResource
     *            callback for the async part
     * @return T
     */
    private <T> T getResourceStrong(Context context, String key, OnResource<T> onResource) {
        // The caller has already checked the key exists. A read resets timerCount, keeping the
        // entry strong for another 4000 ms. If the object is not decoded yet, onResource is
        // attached and notified when the data arrives.
        T resource = null;

        Resource<?> res = mResourceStrong.get(key);
        if (res == null) {
            // Moved to the soft map since the caller's check
            return getResourceSoft(context, key);
        }

        // Resource already exists
        if (res.getResourceObject() != null) {
            try {
                resource = (T) res.getResourceObject();
                res.timerCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // TODO: check if onResource is not already notified ?
            if (onResource != null) {
                // Connect the final code to data
                res.addListener(onResource);
            }
        }
        return resource;
    }

    /**
     * Item is in soft Collection: get from that
     * 
     * @param context
     *            application context
     * @param key
     *            resource key
     * @return T
     */
    private <T> T getResourceSoft(Context context, String key) {

        T resource = null;
        SoftReference<Resource<?>> softRef = mResourceSoft.get(key);
        // The garbage collector may have cleared the reference; the stale entry is then dropped.
        if (softRef != null && softRef.get() != null) {

            Resource<?> resourceSoft;
            try {
                resourceSoft = mResourceSoft.get(key).get();
                resource = (T) resourceSoft.getResourceObject();

                // The object is read before the expiry check. An expired resource is still
                // returned this once, while its memory and cache copies are removed.
                checkExpirationDate(context, resourceSoft, key);
            } catch (Exception e) {
                Log.e(TAG, "Cannot retrieve soft resource for key:" + key, e);
            }

        } else {
            mResourceSoft.remove(key);
        }

        return resource;
    }

    private void checkExpirationDate(Context context, Resource<?> res, String key) {
        if (isResourceExpired(res, key)) {
            removeFromMemory(key);
            // Only the cache directory is erased; a copy in FileDataStorage is kept.
            DataStorage dataStorage = new FileCacheDataStorage();
            dataStorage.erase(context, key);
        }
    }

    /**
     * Check if a resource is expired
     * 
     * @param res
     *            Resource object
     * @param key
     *            resource key
     * @return true or false
     */
    private boolean isResourceExpired(Resource<?> res, String key) {
        // A null expiration date means the resource never expires.
        Date dateExpiration = res.getExpirationDate();
        Date dateNow = new Date();
        if (dateExpiration != null && dateNow.after(dateExpiration)) {
            Log.i(TAG, "Resource " + key + " has expired.");
            mExpiredCount += 1;
            return true;
        }
        return false;
    }

    /**
     * Check if a resource is expired
     * 
     * @param context
     *            the application context
     * @param date
     *            the expiration date
     * @param key
     *            resource key
     * @return true or false
     */
    private boolean isResourceExpired(Context context, Date date, String key) {
        Date dateNow = new Date();
        if (date != null && dateNow.after(date)) {
            mExpiredCount += 1;
            return true;
        }
        return false;
    }

    /**
     * Remove a resource
     * 
     * @param key
     *            resource key
     */
    private void removeFromMemory(String key) {
        mResourceStrong.remove(key);
        mResourceSoft.remove(key);
    }

    /**
     * Remove a resource
     * 
     * @param key
     *            resource key
     */
    private void remove(String key) {
        removeFromMemory(key);
    }

    /**
     * Method called every 1000 ms to check if memory used can be optimized
     */
    private synchronized void updateResourceTimer() {

        // This runs on the timer thread. Entries still downloading or decoding have no object and
        // never age. The map iterators are weakly consistent, so concurrent puts and removes do
        // not throw.
        Iterator<Map.Entry<String, Resource<?>>> itrStrong = mResourceStrong.entrySet().iterator();
        while (itrStrong.hasNext()) {
            Map.Entry<String, Resource<?>> entry = itrStrong.next();
            if (entry.getValue().getResourceObject() != null) {
                entry.getValue().timerCount += INTERVAL_MS;
                if (entry.getValue().timerCount >= TIME_IN_STRONG_REFERENCE_MS) {
                    // The entry is re-read because a concurrent remove may have dropped it after
                    // the iterator returned it.
                    Resource<?> valueRes = mResourceStrong.get(entry.getKey());
                    if (valueRes == null) {
                        Log.d(TAG, "Concurrency use case: the element with key " + entry.getKey() + " has just been removed from mResourceStrong");
                    } else {
                        // reset counter to 0 since item is
                        // moved to Soft object
                        valueRes.timerCount = 0;
                        // The soft entry is added before the strong one is removed, so a
                        // concurrent get finds the key in one of the two maps.
                        mResourceSoft.put(entry.getKey(), new SoftReference<Resource<?>>(valueRes));
                        itrStrong.remove();
                    }
                }
            }
        }

        // remove objects in soft collection that have been nulled
        Iterator<Map.Entry<String, SoftReference<Resource<?>>>> itrWeak = mResourceSoft.entrySet().iterator();
        // Dropping cleared references keeps soft_reference_count limited to live objects.
        while (itrWeak.hasNext()) {
            Map.Entry<String, SoftReference<Resource<?>>> entry = itrWeak.next();
            if (entry.getValue().get() == null) {
                itrWeak.remove();
            }
        }
    }

    /**
     * State info: - downloading count ; - "strong reference" object count; -
     * "soft reference" object count ; - expired resources
     */
    public static enum StateKey {
        downloading_count("downloading_count"),
        /**
         * getStates uses these texts as map keys, so they must be read exactly as written,
         * including the space here.
         */
        strong_reference_count("strong reference_count"),
        soft_reference_count("soft_reference_count"),
        resource_expired_count("resource_expired");

        private String mText;

        StateKey(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

}
