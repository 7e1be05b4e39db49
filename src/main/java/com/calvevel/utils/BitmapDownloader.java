/*
 * Loads images by URI through the Fresco pipeline and hands the decoded bitmap, or a failure, to a
 * ListenerCloseableReference callback on the thread that started the load. A caller chains
 * with(context).load(uri), optionally withoutCache(), then into(target). into evicts cached copies
 * when asked and calls loadBitmap, which initializes the pipeline on first use, subscribes to the
 * fetch and stores the data source and then the image reference on the target. The target owns
 * those until cancel or release closes them. Static counters for loads in flight and bitmaps
 * delivered are shared by every builder.
 */
package com.calvevel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.cache.common.CacheEvent;
import com.facebook.cache.common.CacheEventListener;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.ByteConstants;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class BitmapDownloader {

    public static final String CACHE_DIRECTORY_NAME = "calvevel";
    public static final int MAX_PENDING_REQUESTS = 40;
    public static final int MAX_BITMAPS_IN_MEMORY = 150;
    public static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
    /**
     * Example: a 256 MB heap gives 64 MB each to the decoded and encoded memory caches, and as
     * much again to each cache's eviction queue.
     */
    public static final int MEMORY_CACHE_SIZE = MAX_MEMORY / 4;
    /**
     * Set before the pipeline is built, so a later initialize only resets loadingNumber; cancel
     * throws while it is false.
     */
    public static boolean initialized = false;
    /**
     * loadBitmap adds one per load and each ending (result, failure, retry handoff or cancel)
     * takes one away, never below zero.
     */
    public static int loadingNumber = 0;
    /**
     * Raised on each successful delivery and lowered by cancel only when the target still held an
     * open image; it is only compared against MAX_BITMAPS_IN_MEMORY for a warning.
     */
    public static int bitmapsInMemory = 0;


    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Marks the pipeline as ready without building it, so loadBitmap skips its lazy initialize and
     * cancel stops throwing; the pipeline must then already exist, since loadBitmap goes straight
     * to Fresco.getImagePipeline.
     */
    public static void overrideInitialization() {
        initialized = true;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * A null builder is replaced by a default one built from the application context before the
     * caches are configured on it.
     */
    public static void initialize(Context context, @Nullable ImagePipelineConfig.Builder builder) {
        if (!initialized) {
            initialized = true;
            // Initialize only once
            Context app = context.getApplicationContext();

            if (builder == null) {
                builder = ImagePipelineConfig.newBuilder(app);
            }

            configureBitmapMemoryCache(builder);
            configureEncodedMemoryCache(builder);
            configureDiskCache(builder, app);

            Fresco.initialize(app.getApplicationContext(), builder.build());
        }
        // Runs on every call, including repeated ones, so counts from earlier loads are dropped.
        loadingNumber = 0;
    }

    public static void configureEncodedMemoryCache(ImagePipelineConfig.Builder builder) {
        // Item counts are unbounded, so only the byte limits restrict the cache and its eviction
        // queue.
        MemoryCacheParams encodedCacheParams = new MemoryCacheParams(
                // What is the maximum size in bytes of the cache?
                MEMORY_CACHE_SIZE,
                // What is the maximum number of items in the cache?
                Integer.MAX_VALUE,
                // What is the max size in bytes of the cache of items removed from the LRU cache before they are evicted ?
                MEMORY_CACHE_SIZE,
                // What is the maximum number of items in the cache of items removed from the LRU cache before they are evicted ?
                Integer.MAX_VALUE,
                // What is the maximum size in bytes for any individual entry in the Bitmap memory cache?
                Integer.MAX_VALUE);
        builder.setEncodedMemoryCacheParamsSupplier(() -> encodedCacheParams);
    }

    public static void configureBitmapMemoryCache(ImagePipelineConfig.Builder builder) {
        // Same limits as the encoded cache, applied to decoded bitmaps; each cache gets its own
        // quarter of the heap.
        MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                // What is the maximum size in bytes of the cache?
                MEMORY_CACHE_SIZE,
                // What is the maximum number of items in the cache?
                Integer.MAX_VALUE,
                // What is the max size in bytes of the cache of items removed from the LRU cache before they are evicted ?
                MEMORY_CACHE_SIZE,
                // What is the maximum number of items in the cache of items removed from the LRU cache before they are evicted ?
                Integer.MAX_VALUE,
                // What is the maximum size in bytes for any individual entry in the Bitmap memory cache?
                Integer.MAX_VALUE);
        builder.setBitmapMemoryCacheParamsSupplier(() -> bitmapCacheParams);
    }

    /**
     * The disk cache lives under the app cache directory in a "calvevel" folder. It holds 40 MB
     * normally, shrinking to 20 MB on low disk space and 10 MB on very low disk space.
     */
    public static void configureDiskCache(ImagePipelineConfig.Builder builder, Context context) {

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(CACHE_DIRECTORY_NAME)
                .setMaxCacheSize(40 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .setCacheEventListener(new CacheEventListener() {
                    @Override
                    public void onHit(CacheEvent cacheEvent) {

                    }

                    @Override
                    public void onMiss(CacheEvent cacheEvent) {

                    }

                    @Override
                    public void onReadException(CacheEvent cacheEvent) {

                    }

                    @Override
                    public void onWriteAttempt(CacheEvent cacheEvent) {

                    }

                    @Override
                    public void onWriteException(CacheEvent cacheEvent) {

                    }

                    @Override
                    public void onEviction(CacheEvent cacheEvent) {
                        // Any disk-cache eviction empties the pipeline's caches, not only the
                        // evicted entry; the other events are ignored.
                        Fresco.getImagePipeline().clearCaches();
                    }

                    @Override
                    public void onCleared() {

                    }

                    @Override
                    public void onWriteSuccess(CacheEvent cacheEvent) {

                    }
                })
                .build();

        builder.setMainDiskCacheConfig(diskCacheConfig);
    }

    /**
     * Requires load and into to have set the builder's URI and target. The Handler binds to the
     * calling thread's looper, so that thread needs one, and every callback to the target is
     * posted through it.
     */
    public static void loadBitmap(final Builder builder) {
        loadingNumber++;

        if (!initialized) {
            initialize(Builder.getContext(builder));
        }
        final Handler handler = new Handler();

        // FULL_FETCH lets a cache miss go on to fetch from the source; with progressive rendering
        // off only the final image is delivered.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Builder.getUri(builder))
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, Builder.getContext(builder));

        // The URI is stored on the target before subscribing and the data source after, so cancel
        // can close a fetch still running.
        ListenerCloseableReference.setUri(Builder.getTarget(builder), Builder.getUri(builder));


        // CallerThreadExecutor runs these callbacks on whatever thread delivers the result, which
        // is why each posts its work to the handler.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(@NonNull DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> closeableStaticBitmap = dataSource.getResult();
                if (closeableStaticBitmap != null) {
                    try {
                        handler.post(
                                () -> {
                                    // Non-bitmap images are closed and reported as failures, so
                                    // the reference stored on the target is a bitmap, which
                                    // getBitmap relies on when it casts.
                                    if (!(closeableStaticBitmap.get() instanceof CloseableBitmap)) {
                                        CloseableReference.closeSafely(closeableStaticBitmap);
                                        Builder.getTarget(builder).onBitmapFailed();
                                        finishLoad();
                                        builder.close();
                                        return;
                                    }

                                    // The target now owns the open reference until cancel or
                                    // release closes it.
                                    ListenerCloseableReference.setImageReference(Builder.getTarget(builder), closeableStaticBitmap);

                                    Builder.getTarget(builder).onBitmapLoaded(((CloseableBitmap) closeableStaticBitmap.get()).getUnderlyingBitmap());
                                    finishLoad();
                                    bitmapsInMemory++;

                                    // Only a warning; nothing is freed when the count passes 150.
                                    if (getBitmapsInMemory() > MAX_BITMAPS_IN_MEMORY) {
                                        Logger.w("Bitmap kept in memory. There are now " + getBitmapsInMemory() + " bitmaps in memory. New Uri : " + Builder.getUri(builder));
                                    }

                                    // close clears the URI and target, so it comes after their
                                    // last use.
                                    builder.close();
                                }
                        );
                    } catch (Exception e) {
                        // If posting throws, the reference and source are closed and the load
                        // counted as finished without telling the target.
                        CloseableReference.closeSafely(closeableStaticBitmap);
                        dataSource.close();
                        finishLoad();
                    }
                } else {
                    // A finished source with no result ends the load without calling the target.
                    finishLoad();
                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(@NonNull DataSource dataSource) {
                // One retry at most: if this builder has not retried and the URI is in the memory
                // or disk cache, the copy is evicted and the same builder runs again into the same
                // target, so the second fetch cannot come from it. The posted finishLoad offsets
                // the increment the new loadBitmap makes, keeping one count per request.
                if (!Builder.isRetried(builder) && isCached(imagePipeline, Builder.getUri(builder))) {
                    imagePipeline.evictFromCache(Builder.getUri(builder));
                    Builder.setRetried(builder, true);
                    handler.post(() -> {
                        finishLoad();
                        builder.into(Builder.getTarget(builder));
                    });
                } else {
                    // Cleared before the failure is posted, since the source is closed just below.
                    ListenerCloseableReference.setDataSource(Builder.getTarget(builder), null);
                    handler.post(
                            () -> {
                                Builder.getTarget(builder).onBitmapFailed();
                                finishLoad();
                                builder.close();
                            }
                    );

                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());

        ListenerCloseableReference.setDataSource(Builder.getTarget(builder), dataSource);
    }

    /**
     * Reads the disk check's current result without waiting; a result not yet available counts as
     * not cached, so an image only on disk whose lookup is still running returns false.
     */
    public static boolean isCached(ImagePipeline imagePipeline, Uri uri) {
        // Check the memory cache first, then the disk cache.
        if (imagePipeline.isInBitmapMemoryCache(uri)) {
            return true;
        }

        DataSource<Boolean> dataSource = imagePipeline.isInDiskCache(uri);
        if (dataSource != null) {
            Boolean result = dataSource.getResult();
            dataSource.close();
            return result != null && result;
        }

        return false;
    }

    public static void finishLoad() {
        decrementLoadingNumber();
    }

    public static int getBitmapsInMemory() {
        return bitmapsInMemory;
    }

    /**
     * If the target holds an open image, the bitmap count drops and release closes the image and
     * data source, clearing the latter. The second block therefore only acts when no open image
     * was held but a source is still set. One load is always counted as finished.
     */
    public static void cancel(@NonNull ListenerCloseableReference target) {
        if (!initialized) {
            throw new IllegalStateException("You must call " + BitmapDownloader.class.getSimpleName() + ".initialize.");
        }

        if (target == null) {
            Logger.w(" free memory. listener is null");
        } else {
            if (!target.isClosed()) {
                bitmapsInMemory--;
                target.release();
            }

            DataSource<CloseableReference<CloseableImage>> dataSource = ListenerCloseableReference.getDataSource(target);
            if (dataSource != null) {
                CloseableReference.closeSafely(dataSource.getResult());
                dataSource.close();
            }

            decrementLoadingNumber();
        }
    }

    /**
     * Clamped because a load can be decremented twice: one that succeeds (1 to 0) and is later
     * cancelled stays at 0 instead of -1.
     */
    public static void decrementLoadingNumber() {
        loadingNumber--;
        if (loadingNumber < 0) {
            loadingNumber = 0;
        }
    }

    public static int getLoadingNumber() {
        return loadingNumber;
    }

    /**
     * Callers implement the two callbacks; loadBitmap fills the fields through the static setters,
     * which return the value passed in, and release clears them.
     */
    public abstract static class ListenerCloseableReference {

        public CloseableReference<CloseableImage> imageReference;
        public DataSource<CloseableReference<CloseableImage>> dataSource;
        public Uri uri;


        public abstract void onBitmapLoaded(Bitmap bitmap);

        public abstract void onBitmapFailed();

        public static Uri setUri(ListenerCloseableReference target, Uri uri) {
            target.uri = uri;
            return uri;
        }

        @Nullable
        public Bitmap getBitmap() {
            // Casts without checking; loadBitmap stores only references whose image is a
            // CloseableBitmap.
            if (imageReference != null) {
                CloseableImage image = imageReference.get();
                if (image != null) {
                    return ((CloseableBitmap) image).getUnderlyingBitmap();
                }
            }

            return null;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isClosed() {
            // True when there is nothing to release: no reference, an empty one, or a closed
            // image.
            return imageReference == null || imageReference.get() == null || imageReference.get().isClosed();
        }

        public static DataSource getDataSource(ListenerCloseableReference target) {
            return target.dataSource;
        }

        public static DataSource setDataSource(ListenerCloseableReference target, DataSource dataSource) {
            target.dataSource = dataSource;
            return dataSource;
        }

        public static CloseableReference setImageReference(ListenerCloseableReference target, CloseableReference closeableReference) {
            target.imageReference = closeableReference;
            return closeableReference;
        }

        /**
         * Closes the image reference and the source's current result, then clears all three
         * fields, so a second call finds nothing to close and isClosed becomes true.
         */
        public void release() {
            CloseableReference.closeSafely(imageReference);

            if (dataSource != null) {
                CloseableReference.closeSafely(dataSource.getResult());
                dataSource.close();
                dataSource = null;
            }

            imageReference = null;
            uri = null;
        }
    }

    /**
     * One builder drives one load and its single retry; close empties context, URI and target
     * after delivery, while cacheDisabled and retried stay set.
     */
    public static final class Builder {
        public Context context;
        public ListenerCloseableReference target;
        public Uri uri;
        public boolean cacheDisabled;
        /**
         * Only ever set to true, so a builder retries at most once.
         */
        public boolean retried = false;

        /**
         * Only the application context is kept, so a builder held by a pending callback does not
         * keep the given context.
         */
        public Builder(@NonNull Context context) {
            this.context = context.getApplicationContext();
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static Uri getUri(Builder builder) {
            return builder.uri;
        }

        public static ListenerCloseableReference getTarget(Builder builder) {
            return builder.target;
        }

        public static boolean isRetried(Builder builder) {
            return builder.retried;
        }

        public static boolean setRetried(Builder builder, boolean retried) {
            builder.retried = retried;
            return retried;
        }

        public void close() {
            target = null;
            context = null;
            uri = null;
        }

        /**
         * Eviction runs before the fetch starts so a withoutCache request cannot be served from
         * the removed entries.
         */
        public void into(@NonNull ListenerCloseableReference target) {
            this.target = target;

            evictCaches();

            loadBitmap(this);
        }

        /**
         * The string is formatted through URLHelper before parsing, and load(Uri) formats the
         * parsed URI again.
         */
        public Builder load(@NonNull String uri) {
            return load(Uri.parse(URLHelper.formatUrl(uri)));
        }

        /**
         * Makes the image be evicted from the memory and disk caches before it is loaded.
         *
         * @return the Builder itself
         */
        public Builder withoutCache() {
            cacheDisabled = true;
            return this;
        }

        public Builder load(@NonNull Uri uri) {
            this.uri = URLHelper.formatUri(uri);
            return this;
        }

        /**
         * Removes the URI from the memory cache and from both disk caches, keyed by the URI
         * string.
         */
        private void evictCaches() {
            if (cacheDisabled && uri != null) {
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
            }
        }
    }
}
