/*
 * Draws a step number, centred, onto a mutable copy of a marker background bitmap. A focused step
 * uses its own background and text style, and a normal step uses the other. The two Paints are
 * shared statics, created together by initPaints the first time a bitmap is requested.
 */
package com.calvevel.app.map.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calvevel.app.R;
import com.calvevel.calvevel_common_ui.font.TypeFaceUtils;
import com.calvevel.utils.MarkerBitmapUtils;

/**
 * A utility class to create bitmap icons for map routing step
 */
public final class StepNumberIconFactory
{
	/**
	 * Both paints come from the Context of the first call, which sets their colour and text size;
	 * the only check made is whether normalPaint is null.
	 */
	public static Paint normalPaint;
	public static Paint focusedPaint;

	public static Bitmap createStepNumberBitmap(@NonNull final Context context, final int stepNumber, final boolean focused)
	{
		if(normalPaint == null)
		{
			initPaints(context);
		}

		final String stepText = String.valueOf(stepNumber);
		final int bitmapId;
		final Paint paint;
		if(focused)
		{
			bitmapId = R.drawable.map_route_step_number_focused;
			paint = focusedPaint;
		}
		else
		{
			bitmapId = R.drawable.map_route_step_number;
			paint = normalPaint;
		}

		Bitmap bitmap = MarkerBitmapUtils.getBitmap(context, bitmapId);
		// Canvas needs a mutable bitmap, and the copy keeps the drawing off the bitmap that
		// getBitmap returned.
		Bitmap template = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Rect bounds = new Rect();
		paint.getTextBounds(stepText, 0, stepText.length(), bounds);
		// With CENTER alignment x is the horizontal middle; integer division drops the half pixel
		// for odd widths, so a width of 45 gives 22.
		float x = template.getWidth() / 2;
		float textHeight = bounds.height();
		float iconHeight = template.getHeight();
		// y is the text baseline: half of the text height plus 80% of the icon height, so text 20
		// and icon 100 give (20 + 80) / 2 = 50.
		float y = (textHeight + 0.8f * iconHeight) / 2f;
		Canvas canvas = new Canvas(template);
		canvas.drawText(stepText, x, y, paint);
		return template;
	}

	/**
	 * Each call replaces both paints; the focused paint uses the regular typeface and the normal
	 * paint the medium one.
	 */
	public static void initPaints(@NonNull Context context)
	{
		normalPaint = new Paint();
		normalPaint.setTypeface(TypeFaceUtils.getMedium());
		normalPaint.setAntiAlias(true);
		normalPaint.setDither(true);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setColor(ContextCompat.getColor(context, R.color.cui_green_text));
		normalPaint.setTextSize(context.getResources().getDimension(R.dimen.step_number_textsize));

		focusedPaint = new Paint();
		focusedPaint.setTypeface(TypeFaceUtils.getRegular());
		focusedPaint.setAntiAlias(true);
		focusedPaint.setDither(true);
		focusedPaint.setTextAlign(Paint.Align.CENTER);
		focusedPaint.setColor(ContextCompat.getColor(context, R.color.cui_white));
		focusedPaint.setTextSize(context.getResources().getDimension(R.dimen.step_number_textsize_focused));
	}
}
