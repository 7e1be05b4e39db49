package com.calvevel.calvevel_common_ui.font;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that takes its face from TypeFaceUtils when the text is drawn or measured, so a
 * span made before the fonts are loaded still shows them.
 */
abstract class FiraSpan extends TypefaceSpan {

    FiraSpan(String family) {
        super(family);
    }

    abstract Typeface typeface();

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        Typeface typeface = typeface();
        if (typeface == null) {
            super.updateMeasureState(paint);
        } else {
            paint.setTypeface(typeface);
        }
    }
}
