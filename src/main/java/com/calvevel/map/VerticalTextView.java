/*
 * A TextView that draws its text turned a quarter turn, by swapping the measure specs and rotating
 * the canvas before drawing its layout. Bottom vertical gravity selects the bottom-to-top rotation
 * and is rewritten to top, while any other gravity rotates clockwise. If no layout exists yet,
 * drawing is deferred until the next global layout invalidates the view.
 */
package com.calvevel.map;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

	public final boolean rotated;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final int gravity = getGravity();
		if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
			rotated = false;
		} else {
			rotated = true;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		Layout layout = getLayout();

		if (layout == null) {
			// The listener removes itself on its first callback, so the deferred redraw happens
			// only once per registration.
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			return;
		}

		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();

		canvas.save();

		if (rotated) {
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}

		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

		layout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text is measured with width and height swapped, then the result is reported back
		// swapped, so the view's box fits the rotated text.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			VerticalTextView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			invalidate();
		}
	};
}
