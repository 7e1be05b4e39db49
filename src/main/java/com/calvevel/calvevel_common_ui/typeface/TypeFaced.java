/*
 * Three typefaces from TypeFaceUtils, each fetched once when the enum loads; the declaration order
 * gives the index that TypeFacedTextView reads from cui_typeface.
 */
package com.calvevel.calvevel_common_ui.typeface;

import android.graphics.Typeface;

import com.calvevel.calvevel_common_ui.font.TypeFaceUtils;

public enum TypeFaced {
    FIRA_REGULAR(TypeFaceUtils.getRegular()),
    FIRA_MEDIUM(TypeFaceUtils.getMedium()),
    FIRA_LIGHT(TypeFaceUtils.getLight());

    public final Typeface typeface;
    TypeFaced(Typeface typeface) {
        this.typeface = typeface;
    }
}
