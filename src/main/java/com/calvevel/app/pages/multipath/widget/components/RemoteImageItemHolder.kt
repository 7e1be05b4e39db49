/*
 * Range of a remote image item, its download URL, and whether it may stretch.
 */
package com.calvevel.app.pages.multipath.widget.components

data class RemoteImageItemHolder(val imageUrl: String, val start: Int, val end: Int, val canBeStretch: Boolean)
