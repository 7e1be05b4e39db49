package com.calvevel.calvevel_common_ui.font;

import android.graphics.Typeface;

/** Span in the light face of TypeFaceUtils. */
public class FiraLightSpan extends FiraSpan {

    public FiraLightSpan() {
        super("sans-serif-light");
    }

    @Override
    Typeface typeface() {
        return TypeFaceUtils.getLight();
    }
}
