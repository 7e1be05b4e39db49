/*
 * A button that sets its typeface at construction. Built without attributes it uses the regular
 * face; otherwise it reads the integer cui_typeface from the cui_TypeFacedTextView styleable and
 * uses it as an index into TypeFaceStyle. Each constructor calls applyAttributes after super, so
 * the choice replaces any typeface the superclass set.
 */
package com.calvevel.calvevel_common_ui.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.calvevel.calvevel_common_ui.R;
import com.calvevel.calvevel_common_ui.font.TypeFaceUtils;

public class TypeFacedButton extends AppCompatButton {

    public TypeFacedButton(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    /**
     * Typefaces selectable through the cui_typeface attribute.
     */
    public enum TypeFaceStyle {
        /**
         * The order matters: the ordinals 0, 1 and 2 are the values of cui_typeface that
         * applyAttributes uses as indexes.
         */
        FIRA_REGULAR(TypeFaceUtils.getRegular()),
        FIRA_MEDIUM(TypeFaceUtils.getMedium()),
        FIRA_LIGHT(TypeFaceUtils.getLight());

        public final Typeface typeface;
        TypeFaceStyle(Typeface typeface) {
            this.typeface = typeface;
        }

        public static Typeface getTypeface(TypeFaceStyle value) {
            return value.typeface;
        }
    }

    public TypeFacedButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs, 0);
    }

    public TypeFacedButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            this.setTypeface(TypeFaceUtils.getRegular());
        } else {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.cui_TypeFacedTextView, defStyleAttr, 0);
            // A missing attribute gives 0, which is FIRA_REGULAR; a value outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException on the next line.
            int typefaceChosen = a.getInt(R.styleable.cui_TypeFacedTextView_cui_typeface, 0);
            this.setTypeface(TypeFaceStyle.getTypeface(TypeFaceStyle.values()[typefaceChosen]));
            // Recycled only after the value has been read, since a recycled TypedArray must not be
            // read again.
            a.recycle();
        }
    }
}
