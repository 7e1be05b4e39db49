/*
 * A debug screen that lets the user choose which map style URL the app uses. When the screen
 * resumes, it fetches the available styles and fills a spinner with their names, sorted. It then
 * selects the name that matches the current standard URL and only after that attaches the
 * listeners. Choosing a spinner entry saves that style's URL as the debug style and turns on the
 * custom URL toggle. Tapping the toggle row flips the checkbox, updates the toggle and resyncs the
 * label and spinner. availableStyles and dataAdapter are first assigned only when the fetch
 * succeeds.
 */
package com.calvevel.app.pages.debug

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.calvevel.app.R
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.map.MapStyleDebug
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelToast
import com.calvevel.utils.PreferencesHelper
import com.calvevel.utils.ToggleFeatureHelper
import com.calvevel.webservices.resource.json.map.AvailableStyles
import com.calvevel.webservices.resource.json.map.StyleDescription

class DebugMenuPlanFragment : BaseGreenScreenFragment<DebugMenuCommonListener>(DebugMenuCommonListener::class.java) {

    /**
     * Both views belong to the toggle row added in onContentViewCreated; the checkbox's selected
     * state mirrors the custom map style URL toggle.
     */
    lateinit var stylesCustomizeItem: View
    lateinit var stylesCustomizedCheckBox: View
    lateinit var availableStylesSpinner: Spinner
    lateinit var platformLabel: TextView
    lateinit var urlLabel: TextView

    lateinit var availableStyles: List<StyleDescription>
    lateinit var dataAdapter: ArrayAdapter<String>
    /**
     * Starts true so the first selection event after the adapter is attached is ignored;
     * selectCurrentUrl sets it again when its own setSelection changes the selection, so that
     * call does not save a style or turn on the custom URL.
     */
    var skipSpinnerEvent: Boolean = true

    /**
     * Maps the current standard URL to a style name, then to a spinner position. A URL that is not
     * in the list gives a null name, and getPosition then returns -1.
     */
    fun selectCurrentUrl() {
        val currentUrl = MapStyleDebug.getStandardUrl(availableStylesSpinner.context)
        val styleName = getStyleNameForUrl(currentUrl)
        // For example, if the URL matches style "b" and the sorted names are ["a","b","c"], the
        // position is 1.
        val position = dataAdapter.getPosition(styleName)
        // The flag is raised only when the position really changes, because setting the same
        // position fires no selection event and would leave the flag swallowing the user's next
        // real choice.
        if (position >= 0 && position != availableStylesSpinner.selectedItemPosition) {
            skipSpinnerEvent = true
        }
        availableStylesSpinner.setSelection(position)
    }

    /**
     * Passing false detaches both the row click listener and the spinner listener.
     */
    fun setListeners(enable: Boolean) {
        if (enable) {
            // Toggle use case
            stylesCustomizeItem.setOnClickListener {
                toggleCustomStyles(this, it)
            }

            // Select style url
            availableStylesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Each raised flag swallows exactly one event, so a programmatic selection
                    // does not save a style or enable the custom URL.
                    if (skipSpinnerEvent) {
                        skipSpinnerEvent = false
                        return
                    }
                    val context = parent.context
                    // Spinner entries are names, so the URL is looked up by name.
                    val styleUrl = getUrlForStyleName(availableStylesSpinner.getItemAtPosition(position) as String)
                    PreferencesHelper.getInstance(context).saveDebugStyle(styleUrl)
                    ToggleFeatureHelper.enableCustomMapStyleUrl(context, true)

                    urlLabel.text = styleUrl
                    stylesCustomizedCheckBox.isSelected = true
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        } else {
            // Disable listeners
            stylesCustomizeItem.setOnClickListener(null)
            availableStylesSpinner.onItemSelectedListener = null
        }
    }

    /**
     * Linear scan that returns the URL of the first style with this name, so with duplicate names
     * the earlier style wins; returns null when no style has the name.
     */
    private fun getUrlForStyleName(name: String): String? {
        for (style in availableStyles) {
            if (style.name == name) {
                return style.url
            }
        }
        return null
    }

    @SuppressLint("SetTextI18n")
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        platformLabel = view.findViewById(R.id.debug_menu_plan_platform)
        urlLabel = view.findViewById(R.id.debug_menu_plan_url)
        val ctx = view.context

        platformLabel.text = "Plateforme : ${PlatformConfig.getPlatform(ctx)}"
        urlLabel.text = MapStyleDebug.getStandardUrl(ctx)
        availableStylesSpinner = view.findViewById(R.id.debug_menu_plan_urls_spinner)

        val debugViewContainer = view.findViewById<LinearLayout>(R.id.debug_menu_custom_plan_checkbox_container)
        // Inserts the boolean row for the custom map style URL toggle; the two ids looked up next
        // belong to this row.
        DebugMenuToggleFeatureViews.addBooleanItem(LayoutInflater.from(ctx), debugViewContainer, ToggleFeatureHelper.sUsingCustomMapStyleUrl, true)

        stylesCustomizeItem = debugViewContainer.findViewById(R.id.debug_menu_toggle_features_item)
        stylesCustomizedCheckBox = debugViewContainer.findViewById(R.id.debug_menu_toggle_features_item_checkbox)
        // The cast requires the content layout's root to be a LinearLayout.
        DebugMenuToggleFeatureViews.populateToggleFeatures(view as LinearLayout, ToggleFeatureHelper.planTestTools)
    }

    override fun onResume() {
        super.onResume()
        mListener?.onDisplayed()
        val ctx = urlLabel.context
        // The checkbox is only ever set to selected here, never cleared.
        if (ToggleFeatureHelper.isUsingCustomMapStyleUrl(ctx)) {
            stylesCustomizedCheckBox.isSelected = true
        }

        // The fetch runs on every resume, so the adapter and listeners are rebuilt each time it
        // succeeds.
        CalvevelDownloadManager.getAvailableMapUrls(object : RequestListener<AvailableStyles> {
            override fun onRequestFailure(throwable: Throwable) {
                Logger.e("Error while loading URLs list")
                CalvevelToast.makeText(ctx, "Error while loading URLs list", Toast.LENGTH_LONG)
            }

            override fun onRequestSuccess(result: AvailableStyles) {
                Logger.d("Available styles : $result")
                availableStyles = result.styles
                // Sorting means spinner positions do not follow the order of availableStyles,
                // which is why lookups go through names.
                dataAdapter = ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, availableStyles.map { it.name }.sorted())
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                availableStylesSpinner.adapter = dataAdapter
                // Raised before attaching listeners, so the first selection event after the new
                // adapter is attached is ignored.
                skipSpinnerEvent = true
                selectCurrentUrl()
                setListeners(true)
            }
        })
    }

    /**
     * Returns the name of the first style whose URL matches exactly, or null when none matches.
     */
    private fun getStyleNameForUrl(url: String): String? {
        availableStyles.forEach {
            if (it.url == url) {
                return it.name
            }
        }
        return null
    }

    override fun getContentViewLayoutId(): Int = R.layout.fragment_debug_menu_plan_content

    override fun getTitle(): String = "Outils Plan"

    companion object {
        private fun toggleCustomStyles(fragment: DebugMenuPlanFragment, view: View) {
            fragment.stylesCustomizedCheckBox.isSelected = !fragment.stylesCustomizedCheckBox.isSelected
            val ctx = view.context
            // The toggle is written before getStandardUrl is read, so the label and spinner
            // reflect the value returned for the new state.
            ToggleFeatureHelper.enableCustomMapStyleUrl(ctx, fragment.stylesCustomizedCheckBox.isSelected)
            fragment.urlLabel.text = MapStyleDebug.getStandardUrl(ctx)
            fragment.selectCurrentUrl()
        }

        @JvmStatic
        fun newInstance(): DebugMenuPlanFragment {
            val fragment = DebugMenuPlanFragment()
            // The arguments bundle is left empty.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
