/*
 * Maps a mention wrapper onto the view. The clickable flag both enables the tap handler and
 * underlines the text, so a tappable mention always looks like a link.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathMentionInfoWrapper

class MentionInfoViewHolderPresenter(private val view: MentionInfoViewHolderView) {

    fun onBound(wrapper: MultiPathMentionInfoWrapper) {
        view.enableClickListener(wrapper.clickable)
        view.setText(wrapper.mentionInfo, wrapper.clickable)
        view.displayTopSeparator(wrapper.displayTopSeparator)
    }
}
