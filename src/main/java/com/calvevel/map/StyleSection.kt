/*
 * Lists the named line styles for drawing route sections, each tied to a lower-case style name.
 */
package com.calvevel.map

enum class StyleSection constructor(var styleName: String) {
    SOLID("solid"),
    DASHED("dashed"),
    DOTTED("dotted"),
    DOTTED_NO_INTERPOLATED("dotted_no_interpolated"),
    DOTTED_MAPBOX("dotted_mapbox");

    companion object {
        fun find(displayStyle: String): StyleSection {
            for (style in StyleSection.values()) {
                // The match ignores case, so "Dashed" returns DASHED, while a name matching no
                // style, including an empty one, falls through to SOLID.
                if (style.styleName.equals(displayStyle, ignoreCase = true)) return style
            }
            return SOLID
        }
    }
}
