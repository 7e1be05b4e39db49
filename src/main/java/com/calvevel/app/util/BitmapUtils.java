/*
 * Builds map marker bitmaps by layering a tinted icon over a background drawable and, when the
 * marker type has one, over a shadow drawable. buildMarkerBitmap does the work: it looks the
 * finished marker up in the MarkerBitmapUtils memory cache by a string key. On a miss it loads the
 * layers, renders and caches the scaled icon under its own key, draws the layers onto mutable
 * copies and caches the result. The getRubric* methods pick colours and marker types and then call
 * it, while overlayBitmap and overlayTintedBitmap do the Canvas drawing.
 */
package com.calvevel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calvevel.app.R;
import com.calvevel.utils.Logger;
import com.calvevel.utils.MarkerBitmapUtils;

public class BitmapUtils {

  public static Bitmap buildMarkerBitmap(Context context, @DrawableRes int iconDrawableId,
    @ColorRes int iconColor, @ColorInt int backgroundTint, TypeMarker typeMarker) {
    // The key joins icon, background drawable, tint, type name and icon colour. For example icon
    // 10, background 20, tint -16776961, type PIN and icon colour 5 give
    // "10_rubric_marker_20_-16776961_PIN_5".
    String key = rubricMarkerKey(iconDrawableId, backgroundTint, typeMarker) + "_" + iconColor;
    Bitmap bitmap = MarkerBitmapUtils.getBitmapFromMemCache(key);
    if (bitmap == null) {

      String drawableBackgroundKey = String.valueOf(typeMarker.getDrawableBackground());
      String drawableBackgroundShadowKey = String.valueOf(typeMarker.getDrawableBackgroundShadow());

      Bitmap markerBackground = MarkerBitmapUtils.getBitmapFromMemCache(drawableBackgroundKey);
      if (markerBackground == null) {
        markerBackground = MarkerBitmapUtils.getBitmap(context, typeMarker.getDrawableBackground());
      }

      Bitmap markerBackgroundShadow = null;
      // A shadow id of -1 means the type has no shadow layer, so markerBackgroundShadow stays null
      // and the plain branch below is taken.
      if (typeMarker.getDrawableBackgroundShadow() != -1) {
        markerBackgroundShadow = MarkerBitmapUtils.getBitmapFromMemCache(drawableBackgroundShadowKey);
        if (markerBackgroundShadow == null) {
          markerBackgroundShadow = MarkerBitmapUtils.getBitmap(context, typeMarker.getDrawableBackgroundShadow());
        }
        // Drawing goes through a Canvas, which needs a mutable bitmap, and copying keeps the
        // loaded source bitmap unchanged.
        markerBackgroundShadow = markerBackgroundShadow.copy(Bitmap.Config.ARGB_8888, true);
      }

      int colorBackground = backgroundTint;
      // Same reason as the shadow copy: overlayBitmap and overlayTintedBitmap draw into this
      // bitmap in place.
      markerBackground = markerBackground.copy(Bitmap.Config.ARGB_8888, true);

      // The scaled icon is cached on its own under markerKey, so markers that differ only in
      // background or tint reuse one rendered icon.
      String keyBitmap = markerKey(iconDrawableId, iconColor, typeMarker);
      Bitmap scaledMarker = MarkerBitmapUtils.getBitmapFromMemCache(keyBitmap);
      if (scaledMarker == null) {
        // mutate() gives this drawable its own state, so the tint does not leak to other drawables
        // loaded from the same resource.
        Drawable markerDrawable = AppCompatResources.getDrawable(context, iconDrawableId).mutate();
        int markerColor = ContextCompat.getColor(context, iconColor);
        DrawableCompat.setTint(markerDrawable, markerColor);

        // The icon is square, with its side taken from the type's size dimension.
        int sizeSignal = context.getResources().getDimensionPixelSize(typeMarker.getSize());
        scaledMarker = BitmapUtils.drawableToBitmap(markerDrawable, sizeSignal, sizeSignal);
        MarkerBitmapUtils.addBitmapToMemoryCache(keyBitmap, scaledMarker);
      }

      if (markerBackgroundShadow != null) {
        // The icon is centred and then raised by getOffsetY. With a 100x120 shadow, a 40x40 icon
        // and offset 10: x = 30, y = 40 - 10 = 30.
        int x = (markerBackgroundShadow.getWidth() - scaledMarker.getWidth()) / 2;
        int y = (markerBackgroundShadow.getHeight() - scaledMarker.getHeight()) / 2 - typeMarker.getOffsetY(markerBackgroundShadow);
        // In this branch the shadow is the canvas, the background is tinted with colorBackground
        // and centred on it, and the icon goes on top.
        bitmap = BitmapUtils.overlayTintedBitmap(markerBackgroundShadow, markerBackground, scaledMarker, x, y, colorBackground);
      } else {
        int x = (markerBackground.getWidth() - scaledMarker.getWidth()) / 2;
        int y = (markerBackground.getHeight() - scaledMarker.getHeight()) / 2 - typeMarker.getOffsetY(markerBackground);
        bitmap = BitmapUtils.overlayBitmap(markerBackground, scaledMarker, x, y);
      }
      MarkerBitmapUtils.addBitmapToMemoryCache(key, bitmap);
    }
    return bitmap;
  }

  /**
   * Key for the scaled, tinted icon alone. The type name is part of it because the type sets the
   * icon size.
   */
  public static String markerKey(@DrawableRes int iconDrawableId, @ColorRes int iconColor, TypeMarker type) {
    StringBuilder sb = new StringBuilder();
    sb.append(iconDrawableId);
    sb.append("_");
    sb.append(iconColor);
    sb.append("_");
    sb.append(type.name());
    return sb.toString();
  }

  public static String rubricMarkerKey(@DrawableRes int iconDrawableId, @ColorInt int backgroundTint, TypeMarker type) {
    StringBuilder sb = new StringBuilder();
    sb.append(iconDrawableId);
    sb.append("_rubric_marker_");
    sb.append(type.getDrawableBackground());
    sb.append("_");
    sb.append(backgroundTint);
    sb.append("_");
    sb.append(type.name());
    return sb.toString();
  }

  @NonNull
  public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
    // The drawable is stretched to exactly width by height, whatever its intrinsic aspect ratio,
    // and its bounds stay changed afterwards.
    Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mutableBitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return mutableBitmap;
  }

  @NonNull
  public static Bitmap getRubricBitmap(Context context, @DrawableRes int icon, @ColorRes int background, @ColorInt int backgroundTint,
    TypeMarker typeMarker) {
    // The background argument is passed on as the icon colour resource.
    return buildMarkerBitmap(context, icon, background, backgroundTint, typeMarker);
  }

  @NonNull
  public static Drawable getRubricDrawableAsPin(Context context, @DrawableRes int icon, @ColorRes int background, @ColorInt int backgroundTint) {
    // Wrapping with the Resources lets the drawable take the display density.
    return new BitmapDrawable(context.getResources(), buildMarkerBitmap(context, icon, background, backgroundTint, TypeMarker.PIN));
  }

  @NonNull
  public static Bitmap overlayBitmap(@NonNull Bitmap background, @NonNull Bitmap foreground, int x, int y) {
    // Draws into background itself and returns that same object, so background must be mutable.
    final Canvas bmOverlay = new Canvas(background);
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    bmOverlay.drawBitmap(foreground, x, y, paint);
    return background;
  }

  /**
   * Draws onto background in place. SRC_IN recolors every visible pixel of foreground with
   * colorBackground but keeps its alpha, so the shape is kept. icon is then drawn at x, y
   * with no tint.
   */
  @NonNull
  public static Bitmap overlayTintedBitmap(@NonNull Bitmap background, @NonNull Bitmap foreground, @NonNull Bitmap icon, int x, int y,
    @ColorInt int colorBackground) {
    final Canvas bmOverlay = new Canvas(background);

    // The foreground is centred with no offset, unlike the icon, which uses the caller's x and y.
    int foregroundX = (background.getWidth() - foreground.getWidth()) / 2;
    int foregroundY = (background.getHeight() - foreground.getHeight()) / 2;

    final Paint paintForeground = new Paint(Paint.FILTER_BITMAP_FLAG);
    paintForeground.setColorFilter(new PorterDuffColorFilter(colorBackground, PorterDuff.Mode.SRC_IN));
    bmOverlay.drawBitmap(foreground, foregroundX, foregroundY, paintForeground); // tinting

    paintForeground.setColorFilter(null); // remove tint
    // Reuses the same paint with the filter cleared, so the icon keeps its own colours.
    bmOverlay.drawBitmap(icon, x, y, paintForeground);
    return background;
  }

  @NonNull
  public static Bitmap[] getRubricMarkerBitmap(Context context, int rubrickIconResourceId, String rubcolor, TypeMarker typeMarker) {

    // The default tint applies when rubcolor is null or Color.parseColor rejects it.
    int defaultbackgroundTint = context.getResources().getColor(R.color.cui_blue_marker);
    int backgroundTint = defaultbackgroundTint;
    if (rubcolor != null) {
      try {
        backgroundTint = Color.parseColor(rubcolor);
      } catch (Exception e) {
        Logger.e("Rubric color parse error " + rubcolor);
      }
    }

    // Index 0 uses the requested type and index 1 is always a PIN, both with white icons. When
    // typeMarker is PIN both entries are built from the same cache key.
    return new Bitmap[]{buildMarkerBitmap(context, rubrickIconResourceId, R.color.cui_white, backgroundTint, typeMarker),
      buildMarkerBitmap(context, rubrickIconResourceId, R.color.cui_white, backgroundTint, TypeMarker.PIN)};
  }
}
