/*
 * Holds the header's decision logic apart from Android. It turns text changes, keyboard
 * validations and button clicks into BubbleMenuHeaderView calls. Its state is the flags the
 * fragment sets before the view exists, plus isFiltering (whether the last text was non-empty) and
 * rightButtonState, which updateState derives. Each path that changes isFiltering calls
 * updateState and then updateRightButton, in that order, so the shown icon follows the stored
 * state.
 */
package com.calvevel.app.pages.bubblemenu.header

import androidx.annotation.IntDef
import androidx.annotation.VisibleForTesting

internal class BubbleMenuHeaderPresenter(private val view: BubbleMenuHeaderView) {

    /**
     * Right button state definitions.
     */
    @IntDef(RIGHT_BUTTON_CLEAR, RIGHT_BUTTON_MICROPHONE, RIGHT_BUTTON_SEARCH)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class RightButtonState

    // Data members

    // booleans

    @VisibleForTesting
    var isRestoring: Boolean = false
    /**
     * Changed only by onFilterTextChanged and onInitialize.
     */
    @VisibleForTesting
    var isFiltering: Boolean = false
    @VisibleForTesting
    var searchOnRoute: Boolean = false
    @VisibleForTesting
    var isGps: Boolean = false
    /**
     * Defaults to true; the fragment overwrites it from its arguments.
     */
    @VisibleForTesting
    var canSearch: Boolean = true

    // int

    @VisibleForTesting
    var rightButtonState: Int = RIGHT_BUTTON_SEARCH

    // methods

    fun clearFilter() {
        view.run {
            clearSearch()
            requestFilterFocus()
        }
    }

    fun onFocusLost() {
        view.requestFilterLoseFocus()
    }

    fun onMicrophoneSearched(search: String) {
        view.replaceFilter(search)
    }

    fun onFilterValidated(filter: String): Boolean {
        // Returns true even when searching is disabled, so the keyboard action is always consumed.
        if (canSearch) {
            performSearch(filter)
        }
        return true
    }

    fun onFilterTextChanged(newFilter: String) {
        view.onFilterChanged(newFilter)

        val newFiltering = newFilter.isNotEmpty()
        val currentFiltering = isFiltering

        // Only a change between empty and non-empty text updates the button. For example, "a" to
        // "ab" keeps isFiltering true and skips the update, while the listener still receives both
        // texts.
        if (newFiltering == currentFiltering) {
            return
        }

        isFiltering = newFiltering
        updateState()
        view.updateRightButton(rightButtonState)
    }

    fun onViewDisplayed(filter: String) {
        // After recreation with text in the field, the filter is sent again and the button is
        // refreshed.
        if (isRestoring && isFiltering) {
            view.onFilterChanged(filter)
            updateState()
            view.updateRightButton(rightButtonState)
        }
    }

    fun performSearch(search: String) {
        view.requestFilterLoseFocus()

        // Focus is removed even when canSearch is false.
        if (canSearch) {
            view.search(search)
        }
    }

    fun onRightButtonClicked() {
        // No other values are handled; any other state does nothing.
        when (rightButtonState) {
            RIGHT_BUTTON_CLEAR -> view.clearSearch()
            RIGHT_BUTTON_MICROPHONE -> view.requestMicrophoneSearch()
            RIGHT_BUTTON_SEARCH -> view.requestFilterFocus()
        }
    }

    fun onBackButtonClicked() {
        view.run {
            requestFilterLoseFocus()
            performBack()
        }
    }

    fun onInitialize(filter: String) {
        with(filter) {
            isFiltering = isNotEmpty()
        }
        updateState()
        view.updateRightButton(rightButtonState)
    }

    @VisibleForTesting
    fun updateState() {
        // Clear has priority over the microphone. For example, text "x" with a microphone
        // available gives CLEAR, and empty text with no microphone gives SEARCH.
        rightButtonState = when {
            isFiltering -> RIGHT_BUTTON_CLEAR
            view.isMicrophoneAvailable() -> RIGHT_BUTTON_MICROPHONE
            else -> RIGHT_BUTTON_SEARCH
        }
    }

    companion object {
        /**
         * These values are the only ones allowed by RightButtonState.
         */
        const val RIGHT_BUTTON_CLEAR = 1
        const val RIGHT_BUTTON_MICROPHONE = 2
        const val RIGHT_BUTTON_SEARCH = 3
    }
}
