/*
 * A text view whose typeface is chosen at construction: the regular face when no attributes are
 * given, otherwise the TypeFaced constant at the index given by cui_typeface, which falls back to
 * 0 when unset. The typeface is applied after super so it overrides the superclass setting.
 */
package com.calvevel.calvevel_common_ui.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.calvevel.calvevel_common_ui.R;
import com.calvevel.calvevel_common_ui.font.TypeFaceUtils;

public class TypeFacedTextView extends AppCompatTextView
{
    public TypeFacedTextView(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public TypeFacedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    public TypeFacedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            this.setTypeface(TypeFaceUtils.getRegular());
        } else {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.cui_TypeFacedTextView, defStyleAttr, 0);
            // Default 0 selects FIRA_REGULAR; the integer is used directly as a TypeFaced index,
            // so values above 2 throw ArrayIndexOutOfBoundsException.
            int typefaceChosen = a.getInt(R.styleable.cui_TypeFacedTextView_cui_typeface, 0);
            this.setTypeface(TypeFaced.values()[typefaceChosen].typeface);
            a.recycle();
        }
    }
}
