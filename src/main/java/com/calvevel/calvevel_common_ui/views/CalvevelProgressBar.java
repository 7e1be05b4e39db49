/*
 * A ProgressBar subclass whose three constructors each call super and then the same styling step.
 * That step installs a rotating throbber drawable, switches to indeterminate mode and requests a
 * square size read from a dimension resource, so the view looks the same whether built in code or
 * from XML.
 */
package com.calvevel.calvevel_common_ui.views;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.content.res.AppCompatResources;

import com.calvevel.calvevel_common_ui.R;

public class CalvevelProgressBar extends ProgressBar {

    /**
     * This runs after the super constructor, so it replaces any indeterminate drawable that XML
     * attributes set. The cast fails with ClassCastException if the resource is not a rotate
     * drawable.
     */
    private void applyThrobberStyle(Context context) {
        RotateDrawable progressDrawable = (RotateDrawable) AppCompatResources.getDrawable(context, R.anim.cui_throbber_animation);
        setIndeterminateDrawable(progressDrawable);
        setIndeterminate(true);

        // getDimensionPixelSize converts the dimension to whole pixels, and the same value is used
        // for width and height. For example, 48dp at density 2 gives 96 by 96. A parent that
        // supplies its own params on addView replaces these.
        int progressBarSize = getResources().getDimensionPixelSize(R.dimen.cui_progress_bar_size);
        setLayoutParams(new ViewGroup.LayoutParams(progressBarSize, progressBarSize));
    }

    public CalvevelProgressBar(Context context) {
        super(context);
        applyThrobberStyle(context);
    }

    public CalvevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThrobberStyle(context);
    }

    public CalvevelProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyThrobberStyle(context);
    }
}
