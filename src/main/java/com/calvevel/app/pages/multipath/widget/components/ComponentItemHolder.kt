/*
 * Start and end of one added item; fallbacks merge these ranges.
 */
package com.calvevel.app.pages.multipath.widget.components

data class ComponentItemHolder(val start: Int, val end: Int)
