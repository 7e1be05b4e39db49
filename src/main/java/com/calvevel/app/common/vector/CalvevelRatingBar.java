/*
 * Draws a row of a set number of tinted icons that shows a whole-number rating, with the first
 * `rating` icons in the active color and the rest in the inactive color. `init` runs from every
 * constructor: it takes the default icon and spacing, lets XML attributes override them, and
 * builds one mutated drawable per item. `onMeasure` fixes the width from the layout height, the
 * item count and the spacing. `onDraw` lays the drawables out left to right as squares. The
 * setters rebuild the drawables or change the rating, then request a redraw.
 */
package com.calvevel.app.common.vector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calvevel.app.R;
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil;

/**
 * Custom Calvevel vector based rating bar
 */
public class CalvevelRatingBar extends View {
    public static final int DEFAULT_NB_ITEMS = 5;

    /**
     * Icon drawn for every item; it defaults to the generic "star" icon and can be overridden by
     * the `iconRes` attribute or `setDrawableRes`.
     */
    @DrawableRes
    public int iconRes;

    public int nbItem = DEFAULT_NB_ITEMS;

    /**
     * Number of leading items tinted active; -1 until `setRating` is called, and capped at
     * `nbItem` by `setRating`.
     */
    public int rating = -1;

    @ColorInt
    public int activeColor;
    @ColorInt
    public int inactiveColor;

    /**
     * Gap in pixels between two neighbouring items; it is not added before the first or after the
     * last.
     */
    public int spacing;

    /**
     * One drawable per item, each from its own `mutate()` call, so tinting one item does not
     * recolor the others that share the same resource state.
     */
    @Nullable
    public Drawable[] drawables;

    public CalvevelRatingBar(Context context) {
        super(context);
        init(context, null, -1, 0);
    }

    @SuppressWarnings("unused")
    public CalvevelRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1, 0);
    }

    @SuppressWarnings("unused")
    public CalvevelRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("unused")
    public CalvevelRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the attributes and prepares the drawables
     *
     * @param context      context
     * @param attrs        attributeSet
     * @param defStyleAttr style attr
     * @param defStyleRes  style res
     */
    public void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Defaults are set before the attributes are read, so they serve as fallbacks for any
        // attribute that is missing.
        iconRes = VectorMappingUtil.INSTANCE.getGenericIcon(getContext(), "star");
        spacing = getResources().getDimensionPixelSize(R.dimen.block_rating_stars_spacing);

        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, R.styleable.CalvevelRating, defStyleAttr, defStyleRes);
                iconRes = a.getResourceId(R.styleable.CalvevelRating_iconRes, iconRes);
                nbItem = a.getInt(R.styleable.CalvevelRating_numberStars, DEFAULT_NB_ITEMS);
                spacing = a.getDimensionPixelSize(R.styleable.CalvevelRating_spacing, spacing);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        // A zero or negative `numberStars` attribute falls back to 5 items, so the drawable array
        // is never empty from XML.
        if (nbItem <= 0) {
            nbItem = DEFAULT_NB_ITEMS;
        }

        activeColor = ContextCompat.getColor(getContext(), R.color.cui_green_shamrock);
        inactiveColor = ContextCompat.getColor(getContext(), R.color.cui_grey_4);

        drawables = new Drawable[nbItem];
        for (int i = 0; i < nbItem; i++) {
            drawables[i] = AppCompatResources.getDrawable(getContext(), iconRes).mutate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawables == null && rating == -1) {
            // not initialized
            return;
        }

        int height = getMeasuredHeight();
        int x = getPaddingLeft();

        for (int i = 0; i < nbItem; i++) {
            Drawable drawable = drawables[i];
            drawable.setBounds(x, 0, x + height, height);
            DrawableCompat.setTint(drawable, (i < rating) ? activeColor : inactiveColor);
            drawable.draw(canvas);
            x = x + height + spacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getLayoutParams().height;
        int width = height * nbItem + (spacing * (nbItem - 1)) + getPaddingLeft() + getPaddingRight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * Set drawable to use to draw rating
     *
     * @param drawableRes drawable res
     */
    @SuppressWarnings("unused")
    public void setDrawableRes(@DrawableRes int drawableRes) {
        this.iconRes = drawableRes;
        for (int i = 0; i < nbItem; i++) {
            drawables[i] = AppCompatResources.getDrawable(getContext(), this.iconRes).mutate();
        }
        postInvalidate();
    }

    /**
     * Change the number of items
     *
     * @param n number of items to draw
     */
    @SuppressWarnings("unused")
    public void setNbItem(@IntRange(from = 0) int n) {
        this.nbItem = n;
        drawables = new Drawable[nbItem];
        for (int i = 0; i < nbItem; i++) {
            drawables[i] = AppCompatResources.getDrawable(getContext(), this.iconRes).mutate();
        }
        postInvalidate();
    }

    /**
     * Change rating
     *
     * @param rating rating to set to this widget
     */
    public void setRating(@FloatRange(from = 0) double rating) {
        this.rating = (int) (rating + 0.5);
        if (this.rating > nbItem) {
            this.rating = nbItem;
        }
        postInvalidate();
    }
}
