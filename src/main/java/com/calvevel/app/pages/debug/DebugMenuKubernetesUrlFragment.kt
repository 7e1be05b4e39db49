/*
 * Shows a debug list of Kubernetes items, one row per item with the host as title and the
 * namespace as description. Tapping a row rewrites the base URLs of one service through
 * PlatformConfig. newInstance packs the service ordinal and the items into the arguments, and
 * onCreate unpacks them into the lateinit fields. That must happen before getTitle or
 * onContentViewCreated reads them. A tap applies the override, shows a toast with the resulting
 * URL, then notifies the listener.
 */
package com.calvevel.app.pages.debug

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import com.calvevel.app.R
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.services.utils.Custom
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.CalvevelToast
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.json.KubernetesItemJson
import com.calvevel.webservices.resource.json.KubernetesJsonStore
import kotlin.jvm.JvmStatic

/**
 * Display a list of available urls and allows to select them to override the base urls.
 */
class DebugMenuKubernetesUrlFragment : BaseGreenScreenFragment<DebugMenuKubernetesUrlListener>(DebugMenuKubernetesUrlListener::class.java) {

    /**
     * Only the toggle child inside the row receives the click listener, not the whole inflated
     * row.
     */
    private fun addItemView(inflater: LayoutInflater, layout: LinearLayout, json: KubernetesItemJson, isLast: Boolean) {
        val itemView = createItemView(inflater, layout, json, isLast)
        val itemToggle = itemView.findViewById<View>(R.id.debug_menu_toggle_features_item)
        itemToggle.setOnClickListener { onItemClicked(layout, json, it) }
        layout.addView(itemView)
    }

    private fun createItemView(inflater: LayoutInflater, layout: LinearLayout, json: KubernetesItemJson, isLast: Boolean): LinearLayout {
        return (inflater.inflate(R.layout.fragment_debug_menu_toggle_features_item_checkbox, layout, false) as LinearLayout)
            .apply {
                findViewById<TextView>(R.id.debug_menu_toggle_features_item_title).text = json.host
                findViewById<TextView>(R.id.debug_menu_toggle_features_item_description).text = json.namespace
                // The final row hides its separator so the list does not end with a divider line.
                if (isLast) {
                    findViewById<View>(R.id.debug_menu_toggle_features_item_separator).visibility = View.GONE
                }
            }
    }

    private fun onItemClicked(root: LinearLayout, item: KubernetesItemJson, view: View) {
        applyItemOverride(root.context, item)
        mListener?.onKubernetesUrlSelected()
    }

    /**
     * Starts from a fresh override prepared by PlatformConfig, lets the chosen service write its
     * URLs into it, then installs the result.
     */
    private fun applyItemOverride(context: Context, json: KubernetesItemJson) {
        PlatformConfig.overridePlatform(PlatformConfig.preparePlatformOverride().overrideServices(context, team, json))
    }

    private fun Custom.overrideServices(context: Context, service: KubernetesJsonStore.Service, item: KubernetesItemJson): Custom {
        // Requires a non-null host; a null host throws NullPointerException before any override or
        // toast happens.
        val url = URLHelper.formatUrl(item.host!!).withHttps()
        service.override(this, url)
        CalvevelToast.makeText(context, "Les base urls des services ${service.name} ont été remplacées par $url", Toast.LENGTH_LONG).show()
        return this
    }

    private fun String.withHttps() = if (startsWith("https")) this else "https://$this"

    /**
     * Both fields are set in onCreate from the arguments; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var team: KubernetesJsonStore.Service
    lateinit var kubernetesItems: List<KubernetesItemJson>


    @LayoutRes
    override fun getContentViewLayoutId(): Int = R.layout.fragment_debug_menu_kubernetes_url_content

    override fun getTitle(): String = team.name

    @SuppressLint("SetTextI18n")
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as LinearLayout).apply {
            val inflater = LayoutInflater.from(context)

            // isLast is true only for the element at lastIndex, so exactly one row loses its
            // separator; an empty list adds no rows.
            kubernetesItems.forEachIndexed { i, item ->
                addItemView(inflater, this, item, i == kubernetesItems.lastIndex)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments!!.apply {
            // The enum is rebuilt from its ordinal, so the value order of Service must match
            // between writing and reading the arguments.
            team = KubernetesJsonStore.Service.values()[getInt(TEAM_KEY)]
            // The list is always present when the fragment is built through newInstance; otherwise
            // the !! throws.
            kubernetesItems = getParcelableArrayList(KUBERNETES_ITEMS_KEY)!!
        }
    }

    override fun onResume() {
        super.onResume()
        mListener?.onDisplayed()
    }

    companion object {
        const val TAG = "DebugMenuKubernetesUrlFragment"
        const val TEAM_KEY = "$TAG.Team"
        const val KUBERNETES_ITEMS_KEY = "$TAG.Items"

        @JvmStatic
        fun newInstance(team: KubernetesJsonStore.Service, kubernetesItems: List<KubernetesItemJson>): DebugMenuKubernetesUrlFragment {
            val fragment = DebugMenuKubernetesUrlFragment()
            fragment.arguments = Bundle().apply {
                // Stores the ordinal rather than the enum itself; onCreate indexes values() with
                // it.
                putInt(TEAM_KEY, team.ordinal)
                // Copied into an ArrayList because the Bundle API takes ArrayList for parcelable
                // lists.
                putParcelableArrayList(KUBERNETES_ITEMS_KEY, ArrayList(kubernetesItems))
            }
            return fragment
        }
    }
}
