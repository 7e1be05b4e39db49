/*
 * An image view that picks its icon by a string key, looked up in one of five mapping groups
 * through VectorMappingUtil, falls back to a given resource when the lookup yields 0, and reports
 * the outcome to an optional callback. mDrawableId follows the image: it holds the resource id
 * while the image comes from a resource and 0 once a drawable or bitmap is set directly. On API 21
 * and below tinting goes through a color filter, a stateful list being stored in tintList and
 * re-applied on every drawable state change; newer APIs use the view's own image tint list.
 */
package com.calvevel.calvevel_common_ui.mapping;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.calvevel.calvevel_common_ui.R;

public class AutoMappedImageView extends AppCompatImageView {
    /**
     * Chooses which VectorMappingUtil lookup setImageFromMapping(FILE, String) calls.
     */
    public enum FILE {
        categories,
        generic,
        rubrics,
        suggest,
        banner
    }
    /**
     * Read only on the API 21 and below path; applyStatefulTint recomputes the filter color from
     * it whenever the drawable state changes.
     */
    @Nullable
    public ColorStateList tintList;
    public AutoMappedImageView(Context context) {
        super(context);
    }
    /**
     * Resource id of the displayed image, or 0 when none is known.
     */
    @VisibleForTesting
    @DrawableRes
    public int mDrawableId;

    public AutoMappedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.cui_AutoMappedImageView, 0, 0);
            setTintFromMapping(a);
            a.recycle();
            // Read after super(), so this value from srcCompat replaces whatever the overridden
            // setImage* methods wrote while the superclass was being built.
            a = context.getTheme().obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.AppCompatImageView, 0, 0);
            mDrawableId = a.getResourceId(androidx.appcompat.R.styleable.AppCompatImageView_srcCompat, 0);
            a.recycle();
        }
    }

    private void setTintFromMapping(TypedArray a) {
        if (a.hasValue(R.styleable.cui_AutoMappedImageView_cui_autoMapped_tint)) {
            ColorStateList tintColor = a.getColorStateList(R.styleable.cui_AutoMappedImageView_cui_autoMapped_tint);
            // On API 21 and below a stateful list is only stored, and drawableStateChanged applies
            // it later; a plain color becomes a color filter at once through setTintColor, using 0
            // if none can be read.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                if (tintColor != null && tintColor.isStateful()) {
                    tintList = tintColor;
                } else {
                    setTintColor(a.getColor(R.styleable.cui_AutoMappedImageView_cui_autoMapped_tint, 0));
                }
            } else
                setImageTintList(tintColor);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        mDrawableId = 0;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mDrawableId = 0;
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Assigned after super, so it replaces any zero that setImageDrawable writes if the
        // superclass routes through it.
        mDrawableId = resId;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Newer APIs recompute a native image tint list by state on their own, so this manual step
        // is needed only on the filter path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            applyStatefulTint();
    }

    private void applyStatefulTint() {
        if (tintList == null) {
            return;
        }

        // A non-stateful list was already turned into a filter by setTint. For a stateful list a
        // state with no match yields 0, which is a fully transparent filter color.
        if (tintList.isStateful()) {
            int color = tintList.getColorForState(getDrawableState(), 0);
            setColorFilter(color);
        }
    }

    public void setTint(@Nullable ColorStateList color) {
        // The filter color is picked for the current drawable state; passing null clears the
        // filter and tintList.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            tintList = color;
            if (color != null) {
                setColorFilter(color.getColorForState(getDrawableState(), 0));
            } else {
                clearColorFilter();
            }
        } else  {
            // Clears any filter left from an earlier call before the native tint list takes over.
            clearColorFilter();
            setImageTintList(color);
        }
    }

    public void setTintColor(@ColorInt int color) {
        // One empty state set matches every state, so the list always returns the color;
        // setTintColor(0xFF00FF00) gives states {{}} and colors {0xFF00FF00}.
        int[][] state = new int[1][];
        state[0] = new int[0];
        int[] colors = new int[1];
        colors[0] = color;
        setTint(new ColorStateList(state, colors));
    }

    public final void setImageFromMapping(@NonNull FILE file, @NonNull String type, @DrawableRes int fallbackRessourceId, @Nullable CallBack callback) {
        mDrawableId = 0;

        if (setImageFromMapping(file, type)) {
            if (callback != null) {
                callback.onMappingSuccess();
            }
        } else {
            // On a lookup miss the fallback is shown first, then onMappingError fires; the
            // overload without a fallback passes 0.
            setImageResource(fallbackRessourceId);
            if (callback != null) {
                callback.onMappingError();
            }
        }
    }

    public final void setImageFromMapping(@NonNull FILE file, @NonNull String type, @Nullable CallBack callback) {
        setImageFromMapping(file, type, 0, callback);
    }

    public final void setImageFromMapping(@NonNull FILE file, @NonNull String type, @DrawableRes int resIdFallback) {
        setImageFromMapping(file, type, resIdFallback, null);
    }

    public void clearTint() {
        setTint(null);
    }

    public void setTintRes(@ColorRes int colorRes) {
        setTint(ContextCompat.getColorStateList(getContext(), colorRes));
    }

    /**
     * Returns true and shows the image only for a non-zero id; on 0 the current image is left as
     * it is.
     */
    public boolean setImageFromMapping(FILE file, String type) {
        int imageRes;
        switch (file) {
            case categories:
                imageRes = VectorMappingUtil.INSTANCE.getCategoryIcon(getContext(), type);
                break;

            case generic:
                imageRes = VectorMappingUtil.INSTANCE.getGenericIcon(getContext(), type);
                break;

            case rubrics:
                imageRes = VectorMappingUtil.INSTANCE.getRubricIcon(getContext(), type);
                break;

            case suggest:
                imageRes = VectorMappingUtil.INSTANCE.getSuggestIcon(getContext(), type);
                break;

            case banner:
                imageRes = VectorMappingUtil.INSTANCE.getBannerIcon(getContext(), type);
                break;

            default:
                imageRes = 0;
        }
        if (imageRes != 0) {
            setImageResource(imageRes);
            return true;
        }
        return false;
    }

    /**
     * Each setImageFromMapping call that is given a callback invokes exactly one of these methods.
     */
    public interface CallBack {
        void  onMappingSuccess();
        void onMappingError();
    }
}
