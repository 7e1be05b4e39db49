package com.calvevel.calvevel_common_ui.font;

import android.graphics.Typeface;

/** Span in the regular face of TypeFaceUtils. */
public class FiraRegularSpan extends FiraSpan {

    public FiraRegularSpan() {
        super("sans-serif");
    }

    @Override
    Typeface typeface() {
        return TypeFaceUtils.getRegular();
    }
}
