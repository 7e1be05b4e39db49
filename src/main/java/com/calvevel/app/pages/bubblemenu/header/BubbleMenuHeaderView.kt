/*
 * Lists what the presenter can ask of its host: text and focus changes, search, back, the right
 * button icon, and microphone checks and requests.
 */
package com.calvevel.app.pages.bubblemenu.header

internal interface BubbleMenuHeaderView {
    fun search(search: String)

    fun onFilterChanged(newFilter: String)

    fun replaceFilter(newFilter: String)

    fun requestFilterLoseFocus()

    fun requestFilterFocus()

    fun performBack()

    fun updateRightButton(@BubbleMenuHeaderPresenter.RightButtonState buttonState: Int)

    fun isMicrophoneAvailable(): Boolean

    fun clearSearch()

    fun requestMicrophoneSearch()
}
