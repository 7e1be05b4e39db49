/*
 * Lists the two block style kinds, NORMAL and BACKGROUND.
 */
package com.calvevel.webservices.resource.model.block

enum class STYLE_TYPE {
    NORMAL,
    BACKGROUND,
}
