/*
 * A custom RelativeLayout that inflates the bubble menu header into itself and caches five child
 * views: separator, search field, back button, status bar container and right button. All other
 * methods forward to one of these views, so callers never touch the children directly. It works in
 * two modes. Used as a filter, callers drive focus, keyboard, IME action and text watchers on the
 * search field. After disable() the field becomes a tap target, and bind() routes its clicks and
 * the right button's clicks to a Listener until unBind() clears them.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.content.Context
import android.os.Build.VERSION_CODES
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
import android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import com.calvevel.app.R
import com.calvevel.app.pages.bubblemenu.header.RightButtonDisplay
import com.calvevel.app.util.KeyboardUtil
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.util.MicrophoneHelper
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

class BubbleMenuHeaderLayout : RelativeLayout {

    private val separatorView: View
    private val searchInput: TextView
    private val backButton: View
    private val statusBarContainer: View
    private val rightButton: AutoMappedImageView

    // region Constructor
    constructor(context: Context) : super(context) {
        // attachToRoot is true, so the inflated views become children of this layout. Inflation
        // must come before the lookups, which search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.fragment_categories_menu_header, this, true)
        separatorView = findViewById(R.id.categories_menu_header_separator)
        searchInput = findViewById(R.id.categories_menu_header_search)
        backButton = findViewById(R.id.categories_menu_header_back_button)
        statusBarContainer = findViewById(R.id.status_bar_container)
        rightButton = findViewById(R.id.categories_menu_header_right_button)
    }

    /**
     * Same body as the one-argument constructor. LayoutInflater calls this two-argument form when
     * the header is declared in XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.fragment_categories_menu_header, this, true)
        separatorView = findViewById(R.id.categories_menu_header_separator)
        searchInput = findViewById(R.id.categories_menu_header_search)
        backButton = findViewById(R.id.categories_menu_header_back_button)
        statusBarContainer = findViewById(R.id.status_bar_container)
        rightButton = findViewById(R.id.categories_menu_header_right_button)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.fragment_categories_menu_header, this, true)
        separatorView = findViewById(R.id.categories_menu_header_separator)
        searchInput = findViewById(R.id.categories_menu_header_search)
        backButton = findViewById(R.id.categories_menu_header_back_button)
        statusBarContainer = findViewById(R.id.status_bar_container)
        rightButton = findViewById(R.id.categories_menu_header_right_button)
    }

    /**
     * The four-argument RelativeLayout constructor only exists from API 21.
     */
    @RequiresApi(VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.fragment_categories_menu_header, this, true)
        separatorView = findViewById(R.id.categories_menu_header_separator)
        searchInput = findViewById(R.id.categories_menu_header_search)
        backButton = findViewById(R.id.categories_menu_header_back_button)
        statusBarContainer = findViewById(R.id.status_bar_container)
        rightButton = findViewById(R.id.categories_menu_header_right_button)
    }
    // endregion

    // region Utils
    fun setFilterLayoutParamMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
        // The cast assumes the parent gives the search field margin-capable layout params;
        // otherwise it throws ClassCastException.
        val layoutParams = searchInput.layoutParams as ViewGroup.MarginLayoutParams

        // Only non-null arguments change a margin. For example, setFilterLayoutParamMargin(top =
        // 8) sets the top margin to 8 and keeps the other three.
        left?.let { layoutParams.leftMargin = it }
        top?.let { layoutParams.topMargin = it }
        right?.let { layoutParams.rightMargin = it }
        bottom?.let { layoutParams.bottomMargin = it }

        // Assigning the params back requests a new layout. Changing the margins in place would
        // not.
        searchInput.layoutParams = layoutParams
    }

    fun setFilterText(newFilter: String) = searchInput.setText(newFilter)

    fun getFilterText() = searchInput.text.toString()

    /**
     * Focus is taken first, so the keyboard opens for the field that now has focus.
     */
    fun requestFilterFocus() {
        searchInput.requestFocus()
        KeyboardUtil.showKeyBoard(searchInput)
    }

    fun clearFilterFocus() {
        searchInput.clearFocus()
        KeyboardUtil.hideKeyBoard(searchInput)
    }

    /**
     * Setting empty text notifies any watchers added through addTextChangedListener, just like a
     * user edit.
     */
    fun clearFilterText() = searchInput.setText("")

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) = searchInput.setOnEditorActionListener(listener)

    /**
     * IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor, for example in landscape. The
     * chosen action id is what a listener set by setOnEditorActionListener receives when the key
     * is pressed.
     */
    fun setImeAction(canSearch: Boolean) {
        if (canSearch)
            searchInput.imeOptions = IME_ACTION_SEARCH or IME_FLAG_NO_EXTRACT_UI
        else
            searchInput.imeOptions = IME_ACTION_DONE or IME_FLAG_NO_EXTRACT_UI
    }

    fun addTextChangedListener(filterWatcher: TextWatcher) = searchInput.addTextChangedListener(filterWatcher)

    fun removeTextChangedListener(filterWatcher: TextWatcher) = searchInput.removeTextChangedListener(filterWatcher)

    /**
     * Sets icon, tint and accessibility text together. A later disable() overwrites all three.
     */
    fun setRightButtonImageResource(@DrawableRes vector: Int, @ColorRes tint: Int, contentDescription: String) {
        rightButton.setImageResource(vector)
        rightButton.setTintRes(tint)
        rightButton.contentDescription = contentDescription
    }

    /**
     * Shares the right button's single click slot with bind() and unBind(), so whichever is called
     * last wins.
     */
    fun setRightOnClickListener(onClick: OnClickListener?) = rightButton.setOnClickListener(onClick)

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setSeparatorVisibility(visibility: Int) {
        separatorView.visibility = visibility
    }
    // endregion

    // region Back button
    fun setBackVisibility(visibility: Int) {
        backButton.visibility = visibility
    }

    fun setStatusBarVisibility(visibility: Int) {
        statusBarContainer.visibility = visibility
    }

    fun setBackOnClickListener(onClick: OnClickListener?) =
        backButton.setOnClickListener(onClick)
    // endregion

    // region Binding
    /** Turns the header into a non-editable search bar with a microphone or search button. */
    fun disable() {
        // Hides the separator without restoring it. No method here turns the field back into an
        // editable one.
        separatorView.visibility = View.GONE

        val rightButtonDisplay =
            if (MicrophoneHelper.isAvailable(rightButton.context))
                RightButtonDisplay.Microphone
            else
                RightButtonDisplay.Search

        rightButton.setImageResource(rightButtonDisplay.vector)
        rightButton.setTintRes(rightButtonDisplay.tint)
        rightButton.contentDescription = rightButton.resources.getString(rightButtonDisplay.contentDescription)

        // These four settings together stop the field from taking focus or opening a keyboard, so
        // a tap goes straight to the click listener set by bind().
        searchInput.isFocusable = false
        searchInput.inputType = InputType.TYPE_NULL
        searchInput.isFocusableInTouchMode = false
        searchInput.keyListener = null
    }

    /**
     * Both callbacks go through CalvevelOnClickListener. The right button always reports
     * onHeaderMicrophoneClicked, even when disable() gave it the search icon.
     */
    fun bind(listener: Listener) {
        searchInput.setOnClickListener(CalvevelOnClickListener { listener.onHeaderFilterClicked() })
        rightButton.setOnClickListener(CalvevelOnClickListener { listener.onHeaderMicrophoneClicked() })
    }

    /**
     * Clears only the two listeners bind() installed; the back button's listener stays.
     */
    fun unBind() {
        searchInput.setOnClickListener(null)
        rightButton.setOnClickListener(null)
    }
    // endregion

    interface Listener {
        fun onHeaderFilterClicked()
        fun onHeaderMicrophoneClicked()
    }
}
