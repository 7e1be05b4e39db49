package com.calvevel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calvevel.utils.BitmapDownloader;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.URLHelper;

/**
 * This class is a wrapper to download URL image as Bitmap with the Fresco library.
 */
public final class CalvevelBitmapDownloader {

  /**
   * Number of requests submitted whose completion has not yet run on the handler.
   */
  public static int loadingNumber; // Current number of loading

  /**
   * Just a handler to start the loading
   */
  public static void startLoading(Builder builder, ImageView imageView) {
    buildRequest(builder, imageView);
  }

  /**
   * Just a handler to update the current number of loading
   */
  public static void decrementLoadingNumber() {
    // Clamped at 0 so that a finish after clearLoadingNumber or initialize cannot push the count
    // negative.
    if (--loadingNumber < 0) {
      loadingNumber = 0;
    }
  }

  /**
   * Just a handler to reset the loading number
   */
  @VisibleForTesting
  public static void clearLoadingNumber() {
    loadingNumber = 0;
  }

  /**
   * Just a handler to get the loading number
   */
  @VisibleForTesting
  public static int getLoadingNumber() {
    return loadingNumber;
  }

  /**
   * Initialize the BitmapDownloader.
   *
   * @param context a context
   */
  public static void initialize(Context context) {
    BitmapDownloader.initialize(context);
    // Resets the count even if requests are still in flight.
    loadingNumber = 0;
  }

  /**
   * Creates a Builder
   *
   * @param context a context
   * @return a Builder to perform the download
   */
  public static Builder with(@NonNull Context context) {
    return new Builder(context);
  }

  /**
   * Run the actual request
   *
   * @param builder        the builder
   * @param requestBuilder the ImageRequestBuilder
   * @param imageView      the ImageView
   */
  public static void startRequest(final Builder builder, final ImageRequestBuilder requestBuilder, final ImageView imageView) {
    submitImageRequest(builder, requestBuilder, imageView);
  }

  /**
   * Creates a Builder
   *
   * @param view a view
   * @return a Builder to perform the download
   */
  public static Builder with(@NonNull View view) {
    return new Builder(view.getContext());
  }

  /**
   * Handler to notify a request is finished
   */
  public static void notifyLoadFinished() {
    decrementLoadingNumber();
  }

  /**
   * Build a request to the downloader, waiting for the layout of the ImageView when it must be resized.
   *
   * @param builder   the builder
   * @param imageView the ImageView
   */
  public static void buildRequest(final Builder builder, final ImageView imageView) {
    // The downloader is set up lazily with the builder's application context.
    if (!BitmapDownloader.isInitialized()) {
      initialize(Builder.getContext(builder));
    }

    final ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Builder.getUri(builder))
      .setLocalThumbnailPreviewsEnabled(true)
      .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
      .setProgressiveRenderingEnabled(false);

    // The view has no size before layout, and resizing to 0 by 0 would not help. So the request
    // waits for the first layout pass. The listener removes itself so the request is submitted
    // only once.
    if (Builder.isResizeEnabled(builder) && imageView != null && imageView.getWidth() <= 0) {
      imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          startRequest(builder, requestBuilder, imageView);
        }
      });
    } else {
      submitImageRequest(builder, requestBuilder, imageView);
    }
  }

  public static void submitImageRequest(final Builder builder, final ImageRequestBuilder requestBuilder, final ImageView imageView) {
    if (Builder.isResizeEnabled(builder) && imageView != null) {
      requestBuilder.setResizeOptions(ResizeOptions.forDimensions(imageView.getWidth(), imageView.getHeight()));
    }
    ImageRequest request = requestBuilder.build();

    final DataSource<CloseableReference<CloseableImage>>
      dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, Builder.getContext(builder));

    Builder.setDataSource(builder, dataSource);
    // new Handler() binds to this thread's Looper. This method must therefore run on a Looper
    // thread (throwing otherwise), and all callbacks run there.
    Handler handler = new Handler();
    // The subscriber runs on whichever pipeline thread delivers the result. Anything that touches
    // the UI is posted to handler.
    dataSource.subscribe(new BaseBitmapDataSubscriber() {
      @Override
      public void onFailureImpl(DataSource dataSource) {
        if (BuildUtil.isDebugging() && dataSource.getFailureCause() != null) {
          dataSource.getFailureCause().printStackTrace();
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (Builder.getListener(builder) != null) {
              Builder.getListener(builder).onBitmapFailed();
            }
            builder.close();
            notifyLoadFinished();
          }
        });
        dataSource.close();
      }

      @Override
      public void onNewResultImpl(@Nullable final Bitmap bitmap) {

        if (null == bitmap || bitmap.isRecycled()) {
          onFailureImpl(dataSource);

        } else {

          // The copy is taken before dataSource.close() releases the pipeline's reference to
          // bitmap. It uses the builder's config, so the default RGB_565 drops any alpha.
          final Bitmap bitmapCopy = bitmap.copy(Builder.getConfig(builder), false);
          handler.post(new Runnable() {
            @Override
            public void run() {
              // When a tag was captured, the bitmap is set only if the view still carries that
              // tag, so a reused view does not get another item's image. The listener is notified
              // either way.
              if (Builder.getImageView(builder) != null && (Builder.getTag(builder) == null || Builder.getTag(builder)
                .equals(Builder.getImageView(builder).getTag()))) {
                Builder.getImageView(builder).setImageBitmap(bitmapCopy);
              }
              if (Builder.getListener(builder) != null) {
                Builder.getListener(builder).onBitmapLoaded(bitmapCopy);
              }
              // close() nulls the context and uri, so a Builder can be used for one request only.
              builder.close();
              notifyLoadFinished();
            }
          });
          dataSource.close();
        }
      }
    }, CallerThreadExecutor.getInstance());
    // Completion is posted to handler, so the decrement always runs after this increment, even when the
    // result arrives synchronously.
    loadingNumber++;
  }

  /**
   * Builder to hold the request
   */
  public static final class Builder {

    public Uri uri = null;
    public boolean noCache = false;
    public boolean resizeEnabled = false;
    public Context context;
    @Nullable
    public ImageView imageView = null;
    @Nullable
    public BitmapDownloadListener listener = null;
    @Nullable
    public Object tag = null;
    /**
     * RGB_565 has no alpha channel. Call with(ARGB_8888) to keep transparency.
     */
    @NonNull
    public Bitmap.Config config = Bitmap.Config.RGB_565;
    public DataSource<CloseableReference<CloseableImage>> dataSource;

    public Builder(@NonNull Context context) {
      // The application context is kept so that a pending request does not hold an Activity.
      this.context = context.getApplicationContext();
    }

    public static Context getContext(Builder builder) {
      return builder.context;
    }

    public static Uri getUri(Builder builder) {
      return builder.uri;
    }

    public static boolean isResizeEnabled(Builder builder) {
      return builder.resizeEnabled;
    }

    public static Bitmap.Config getConfig(Builder builder) {
      return builder.config;
    }

    public static ImageView getImageView(Builder builder) {
      return builder.imageView;
    }

    public static Object getTag(Builder builder) {
      return builder.tag;
    }

    public static BitmapDownloadListener getListener(Builder builder) {
      return builder.listener;
    }

    public static DataSource setDataSource(Builder builder, DataSource dataSource) {
      builder.dataSource = dataSource;
      return dataSource;
    }

    /**
     * Download the image into an ImageView
     *
     * @param imageView the Imageview
     */
    public void into(@NonNull ImageView imageView) {
      into(imageView, null, false);
    }

    /**
     * Download the image into an ImageView
     *
     * @param imageView the ImageView
     * @param useTag    true to set the bitmap only if the ImageView tag is unchanged
     */
    public void into(@NonNull ImageView imageView, boolean useTag) {
      into(imageView, null, useTag);
    }

    /**
     * Download the image and deliver it to a callback
     *
     * @param listener the callback notified of the download result
     */
    public void into(@NonNull BitmapDownloadListener listener) {
      into(null, listener, false);
    }

    /**
     * Download the image into an ImageView
     *
     * @param imageView              the imageview
     * @param bitmapDownloadListener the listener notified of the download result
     */
    public void into(@NonNull ImageView imageView, @Nullable BitmapDownloadListener bitmapDownloadListener) {
      into(imageView, bitmapDownloadListener, false);
    }

    /**
     * Download the image into an ImageView and/or a listener
     *
     * @param imageView              the imageview
     * @param bitmapDownloadListener the listener notified of the download result
     * @param useTag                 true to set the bitmap only if the ImageView tag is unchanged
     */
    public void into(@Nullable ImageView imageView, @Nullable BitmapDownloadListener bitmapDownloadListener, boolean useTag) {
      // At least one target is required. With useTag, the view must already have a tag, because
      // the tag is captured here and compared when the bitmap is delivered.
      if (bitmapDownloadListener != null || imageView != null) {

        this.imageView = imageView;
        this.listener = bitmapDownloadListener;
        if (useTag && imageView != null) {
          tag = imageView.getTag();

          if (tag == null) {
            throw new IllegalArgumentException("when withTag is set to \"true\", you must call imageView.setTag(...) before calling \"into()\" method");
          }
        }
        // Eviction runs before loading, so withoutCache makes this request skip the memory and
        // disk caches.
        this.evictFromCache();
        CalvevelBitmapDownloader.startLoading(this, this.imageView);
      } else {
        throw new IllegalArgumentException("imageView and listener cannot be both null");
      }
    }

    /**
     * Download the image from an Uri
     *
     * @param uri the image uri to download
     * @return this
     */
    public Builder load(@NonNull Uri uri) {
      this.uri = URLHelper.formatUri(uri);
      return this;
    }

    /**
     * Download the image from an Url
     *
     * @param url the image url to download
     * @return this
     */
    public Builder load(@NonNull String url) {
      return load(Uri.parse(URLHelper.formatUrl(url)));
    }

    /**
     * Specify of image must be resized on download
     *
     * @return this
     */
    public Builder resizeImage() {
      this.resizeEnabled = true;
      return this;
    }

    /**
     * Specify a new Bitmap Config
     *
     * @return this
     */
    public Builder with(@NonNull Bitmap.Config config) {
      this.config = config;
      return this;
    }

    /**
     * Skip cache
     *
     * @return this
     */
    public Builder withoutCache() {
      this.noCache = true;
      return this;
    }

    /**
     * Evict the uri from the memory and disk caches when the cache is skipped
     */
    private void evictFromCache() {
      if (this.noCache && this.uri != null) {
        Fresco.getImagePipeline().evictFromMemoryCache(this.uri);
        Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(this.uri.toString()));
        Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(this.uri.toString()));
      }
    }

    /**
     * Clear the current DataSource.
     */
    public void close() {
      this.imageView = null;
      this.listener = null;
      this.context = null;
      this.uri = null;
      this.tag = null;
      // Safe to call again: an already closed data source is not closed twice.
      if (null != dataSource && !dataSource.isClosed()) {
        dataSource.close();
      }
      this.dataSource = null;
    }
  }

  public abstract static class BitmapDownloadListener {

    /**
     * Call when a Bitmap is loaded
     */
    public abstract void onBitmapLoaded(Bitmap bitmap);

    /**
     * Call when a Bitmap failed to load
     */
    public abstract void onBitmapFailed();
  }

}
