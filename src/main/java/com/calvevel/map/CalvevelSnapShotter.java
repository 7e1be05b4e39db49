package com.calvevel.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshot;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter;
import com.calvevel.common.model.LatLng;

/**
 * Snapshotter for map.
 */
public class CalvevelSnapShotter {

    /**
     * Used whenever the requested zoom is not strictly between 1 and 18.
     */
    public static final float DEFAULT_ZOOM = 15.0F;

    public interface OnMapSnapShotResult {
        void onSuccess(Bitmap bitmap);

        void onError(String message);
    }


    public MapSnapshotter snapshotter;
    public MapStyle style;

    /**
     * Constructor for snapshotter
     *
     * @param context The context from which it's constructed
     */
    @UiThread
    public CalvevelSnapShotter(Context context, @Px int width, @Px int height) {
        // Mapbox must be initialised with the token from string resources before the snapshotter
        // below is created.
        Mapbox.getInstance(context, context.getString(R.string.calvevel__internal_map_token));
        // The style starts at type 0, and updateStyle can change it later.
        style = new MapBackgroundStyle(context, 0);

        // Pixel sizes are divided by density and floored, then rendered back at that ratio. For
        // example, 1080 px at density 2.75 gives 392 units, so the output can be a pixel or two
        // short of the request.
        float pixelRatio = context.getResources().getDisplayMetrics().density;
        int snapshotWidth = (int) Math.floor(width / pixelRatio);
        int snapshotHeight = (int) Math.floor(height / pixelRatio);
        MapSnapshotter.Options options = new MapSnapshotter.Options(snapshotWidth, snapshotHeight)
                .withStyle(style.getName())
                .withPixelRatio(pixelRatio)
                .withLogo(false);
        snapshotter = new MapSnapshotter(context, options);
    }

    /**
     * Initialize async snapshot of the map
     */
    @UiThread
    public void start(@NonNull Context context,
                      @NonNull LatLng latLng,
                      @FloatRange(from = 1.0, to = 18.0) float zoom,
                      @NonNull OnMapSnapShotResult listener) {
        // The current style name is reapplied on every start, so it picks up any updateStyle call
        // made since.
        snapshotter.setStyleUrl(style.getName());
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        cameraPositionBuilder.target(LatLngUtils.toNativeLatLng(latLng));
        // The bounds are strict, so a zoom of exactly 1.0 or 18.0 also falls back to DEFAULT_ZOOM
        // (15).
        if (zoom > 1.0 && zoom < 18.0) {
            cameraPositionBuilder.zoom(zoom);
        } else {
            cameraPositionBuilder.zoom(DEFAULT_ZOOM);
        }
        snapshotter.setCameraPosition(cameraPositionBuilder.build());
        // The snapshotter's error message is forwarded to the listener unchanged.
        snapshotter.start(snapshot -> processSnapshotAsync(context, listener, snapshot), message -> listener.onError(message));
    }

    /**
     * Destroy the current instance of CalvevelSnapshotter
     */
    @UiThread
    public void destroy() {
        // Cancels any snapshot still in progress.
        snapshotter.cancel();
    }

    /**
     * Update style of the snapshot
     *
     * @param type the style type of the snapshot
     */
    public void updateStyle(@MapStyle.Style int type) {
        style.setStyle(type);
        snapshotter.setStyleUrl(style.getName());
    }

    /**
     * The Handler binds to the looper of the thread running the snapshot callback, so onSuccess is
     * posted back to that thread after AsyncTask's executor has decorated the image.
     */
    private void processSnapshotAsync(Context context, OnMapSnapShotResult listener, MapSnapshot snapshot) {
        Handler handler = new Handler();
        AsyncTask.execute(() -> renderAndDeliver(context, snapshot, handler, listener));
    }

    private void renderAndDeliver(Context context, MapSnapshot snapshot, Handler handler, OnMapSnapShotResult listener) {
        // Decoration draws into the snapshot's own bitmap, and that same object is delivered.
        Bitmap bitmap = renderSnapshot(context, snapshot);
        handler.post(() -> listener.onSuccess(bitmap));
    }

    private Bitmap renderSnapshot(Context context, MapSnapshot snapshot) {
        Bitmap bitmap = snapshot.getBitmap();
        decorateBitmap(context, bitmap);
        return bitmap;
    }

    private void decorateBitmap(Context context, Bitmap bitmap) {
        int decorationsMargin = context.getResources().getDimensionPixelOffset(R.dimen.calvevel__snapshot_margin);
        Canvas canvas = new Canvas(bitmap);
        drawLogo(context, canvas, decorationsMargin);
        drawCopyright(context, canvas, decorationsMargin);
    }

    private void drawLogo(Context context, Canvas target, @Px int margin) {
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.calvevel__map_logo, null);
        // The logo sits at the left edge with its bottom a margin above the image bottom. For
        // example, height 600, logo 40 and margin 16 give top 544.
        target.drawBitmap(logoBitmap, 0, target.getHeight() - logoBitmap.getHeight() - margin, null);
    }

    private void drawCopyright(Context context, Canvas target, @Px int margin) {
        Resources res = context.getResources();
        float textSize = res.getDimensionPixelSize(R.dimen.calvevel__snapshot_copyrights_textsize);
        int color = ContextCompat.getColor(context, R.color.calvevel__snapshot_copyrights_color);
        String copyrightsText = context.getString(R.string.calvevel__snapshot_copyrights);
        Paint copyrightsPaint = new Paint();
        copyrightsPaint.setColor(color);
        copyrightsPaint.setTextSize(textSize);
        copyrightsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Rect copyrightsTextBounds = new Rect();
        copyrightsPaint.getTextBounds(copyrightsText, 0, copyrightsText.length(), copyrightsTextBounds);
        // The text is right-aligned: width 1078, text width 200 and margin 16 give x = 862.
        float x = target.getWidth() - copyrightsTextBounds.width() - margin;
        // y is the text baseline and is not offset by the margin. For example, height 600, bounds
        // height 30 and font spacing 40 give 590.
        float y = target.getHeight() - copyrightsTextBounds.height() + copyrightsPaint.getFontSpacing() / 2;
        target.drawText(copyrightsText, x, y, copyrightsPaint);
    }
}
