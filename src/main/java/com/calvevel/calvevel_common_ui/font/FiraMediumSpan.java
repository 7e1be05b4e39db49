package com.calvevel.calvevel_common_ui.font;

import android.graphics.Typeface;

/** Span in the medium face of TypeFaceUtils. */
public class FiraMediumSpan extends FiraSpan {

    public FiraMediumSpan() {
        super("sans-serif-medium");
    }

    @Override
    Typeface typeface() {
        return TypeFaceUtils.getMedium();
    }
}
