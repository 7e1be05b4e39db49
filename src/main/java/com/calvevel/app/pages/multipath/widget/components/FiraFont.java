/*
 * Maps each Fira weight to a typeface span built once when the enum loads; every use of a constant
 * shares that same span object.
 */
package com.calvevel.app.pages.multipath.widget.components;

import android.text.style.TypefaceSpan;

import com.calvevel.calvevel_common_ui.font.FiraLightSpan;
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan;
import com.calvevel.calvevel_common_ui.font.FiraRegularSpan;

public enum FiraFont {

    FIRA_REGULAR(new FiraRegularSpan()),
    FIRA_MEDIUM(new FiraMediumSpan()),
    FIRA_LIGHT(new FiraLightSpan());

    public final TypefaceSpan span;

    FiraFont(final TypefaceSpan span) {
        this.span = span;
    }
}
