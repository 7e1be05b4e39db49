/*
 * View contract that MentionInfoViewHolderPresenter drives and MentionInfoViewHolder implements.
 */
package com.calvevel.app.pages.multipath.viewholder

interface MentionInfoViewHolderView {
    fun enableClickListener(enable: Boolean)

    fun setText(text: String, underline: Boolean)

    fun displayTopSeparator(displayTopSeparator: Boolean)
}
