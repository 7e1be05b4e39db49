/*
 * Binds the header row of an application content section: a title from the shared app menu, an
 * optional banner icon, and a spinner for choosing among rubric titles. The chosen rubric and the
 * sent-stat flag live in the wrapper, not the holder, so they survive rebinding, and rubric
 * changes are pushed to PoiBlocksAdapter through notifyBlocksChanged. Tags on the title label,
 * icon and spinner record which appId, banner URL and wrapper the view shows, so callbacks
 * arriving after a rebind can be told apart.
 */
package com.calvevel.app.pages.card.block

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.categoriesmenu.data.App
import com.calvevel.app.pages.categoriesmenu.data.AppMenu
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class ApplicationContentHeaderViewHolder(
    parent: ViewGroup,
    layoutInflater: LayoutInflater,
    private val adapter: PoiBlocksAdapter
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.block_application_content, parent, false)) {

    private val titleLabel: TextView = itemView.findViewById(R.id.application_content_title_label)
    private val titleIcon: ImageView = itemView.findViewById(R.id.application_content_title_icon)
    private val activitySelectorContainer: View = itemView.findViewById(R.id.poi_activity_selector_container)
    private val activitySelector: Spinner = itemView.findViewById(R.id.poi_activity_selector)

    private var wrapper: CalvevelApplicationContentWrapper? = null
    private var location: CalvevelLocation? = null
    private var rubricTitle: String? = null
    /**
     * Set on the first reload request and never reset, so one holder asks for a fresh menu at most
     * once, even after being rebound to other content.
     */
    private var menuReloadRequested: Boolean = false

    /**
     * Looked up on each read from the current wrapper's appId, so it reflects a menu loaded after
     * binding; null while AppMenuHelper has no menu.
     */
    private val currentApp: App?
        get() {
            val appId = wrapper?.applicationContent?.appId

            return AppMenuHelper.appMenu?.getApp(appId)
        }

    private val bannerUrl: String?
        get() {
            val app = currentApp ?: return null
            return AppMenuHelper.getBannerUrl(app)
        }

    fun bindApplicationContent(
        fragment: Fragment?,
        applicationContentWrapper: CalvevelApplicationContentWrapper?,
        location: CalvevelLocation?
    ) {
        if (applicationContentWrapper == null) {
            return
        }
        // Detached before the spinner is refilled and its selection set, so the previous wrapper's
        // listener cannot record that programmatic selection; updateRubricSpinner attaches a new
        // one shortly after.
        activitySelector.onItemSelectedListener = null
        this.wrapper = applicationContentWrapper
        this.location = location

        val paddingResourceId = if (applicationContentWrapper.isFirst)
            R.dimen.block_application_content_padding_vertical_first
        else
            R.dimen.block_application_content_padding_vertical

        val paddingVertical = itemView.resources.getDimensionPixelOffset(paddingResourceId)
        itemView.setPadding(itemView.paddingLeft, paddingVertical, itemView.paddingRight, itemView.paddingBottom)

        displayApplicationContentTitle(fragment, applicationContentWrapper)
        // Must run before sendDisplayStatOnce, because it sets rubricTitle, which the display stat
        // reports.
        updateRubricSpinner(applicationContentWrapper, location)

        sendDisplayStatOnce(applicationContentWrapper, location)
    }

    private fun sendDisplayStatOnce(wrapper: CalvevelApplicationContentWrapper, location: CalvevelLocation?) {
        // The flag is cleared before sending, so binding the same wrapper again while scrolling
        // does not repeat the stat.
        if (wrapper.shouldSendTag) {
            wrapper.shouldSendTag = false
            val applicationContent = wrapper.applicationContent
            StatsBuilder()
                .setAppId(applicationContent)
                .setRubric(location, rubricTitle)
                .sendDisplayStat(R.id.poi_application)
        }
    }

    /**
     * The title is the menu app's tabLabel, a fixed string for pj_reviews when the menu lacks it,
     * or empty with a one-time menu reload. Only the pj_reviews case makes the label visible here;
     * otherwise displayBannerUrl may show it with the icon.
     */
    private fun displayApplicationContentTitle(fragment: Fragment?, wrapper: CalvevelApplicationContentWrapper) {
        val appId = wrapper.applicationContent.appId
        val currentApp = currentApp
        var title: String = ""
        var hasTitle: Boolean = false
        if (currentApp == null) {
            if (APP_ID_PJ_REVIEWS == appId) {
                hasTitle = true
                title = titleLabel.resources.getString(R.string.poi_custom_application_pj_reviews)
            } else {
                Logger.w(" Menu doesn't contain an application with an appId : $appId, we can't get a label ")
                if (!menuReloadRequested) {
                    reloadMenuAndUpdateTitle(fragment, wrapper, appId)
                }
            }
        } else {
            title = currentApp!!.tabLabel ?: ""
        }

        titleLabel.text = title
        titleLabel.visibility = if (hasTitle) View.VISIBLE else View.GONE
        titleIcon.visibility = View.GONE
        displayBannerUrl(title)
    }

    private fun reloadMenuAndUpdateTitle(
        fragment: Fragment?,
        wrapper: CalvevelApplicationContentWrapper,
        appId: String?
    ) {
        // Marked before the request so another bind cannot start a second one; the label tag
        // remembers which appId the pending reload was for.
        menuReloadRequested = true
        titleLabel.tag = appId

        AppMenuHelper.getMenu(object : AppMenuHelper.AppMenuListener {
            override fun result(newAppMenu: AppMenu?) {
                // A late answer is dropped once the fragment is detached or another reload has
                // retagged the label.
                if (fragment != null
                    && fragment.isAdded
                    && appId == titleLabel.tag
                ) {
                    displayApplicationContentTitle(fragment, wrapper)
                }
            }
        })
    }

    /**
     * A banner URL equal to the icon's tag was requested before, so the label is shown at once in
     * the poi_title_with format with the icon; otherwise the URL becomes the tag and is
     * downloaded. Both callbacks act only while the tag still holds that URL and the title is not
     * empty.
     */
    private fun displayBannerUrl(title: String) {
        val currentBannerUrl = bannerUrl

        if (!currentBannerUrl.isNullOrEmpty()) {
            if (currentBannerUrl == titleIcon.tag) {
                titleLabel.text = titleLabel.resources.getString(R.string.poi_title_with, title)
                titleLabel.visibility = View.VISIBLE
                titleIcon.visibility = View.VISIBLE
            } else {
                titleIcon.tag = currentBannerUrl
                CalvevelBitmapDownloader.with(titleIcon.context)
                    .load(currentBannerUrl)
                    .with(Bitmap.Config.ARGB_8888)
                    .into(object : CalvevelBitmapDownloader.BitmapDownloadListener() {
                        override fun onBitmapLoaded(bitmap: Bitmap) {
                            if (currentBannerUrl == titleIcon.tag && !title.isEmpty()) {
                                TitleIconBinder(titleLabel, titleIcon, title).loadCroppedIconAsync(bitmap)
                            }
                        }

                        override fun onBitmapFailed() {
                            if (currentBannerUrl == titleIcon.tag && !title.isEmpty()) {
                                // Clearing the tag lets the next bind try the download again
                                // instead of treating the URL as loaded.
                                titleIcon.tag = null
                            }
                        }
                    })
            }
        } else {
            titleIcon.tag = null
        }
    }

    private fun updateRubricSpinner(wrapper: CalvevelApplicationContentWrapper, location: CalvevelLocation?) {
        val rubricTitles = wrapper.rubricTitles
        // With zero or one rubric title there is nothing to choose, so the selector is hidden and
        // rubricTitle is null.
        val shouldDisplaySelector = rubricTitles.size > 1
        if (shouldDisplaySelector) {
            val mainRubric = location?.rubricLabel
            // The location's rubric preselects the spinner once per wrapper; wasSelected keeps it
            // from overriding the user's choice. Example: titles [A, B, C] with rubricLabel B give
            // position 1; a label not in the list leaves the stored position unchanged.
            if (location != null && !mainRubric.isNullOrEmpty() && !wrapper.wasSelected) {
                val indexOfCalvevelMainRubric = rubricTitles.indexOf(mainRubric)
                if (indexOfCalvevelMainRubric >= 0) {
                    wrapper.selectedRubricPosition = indexOfCalvevelMainRubric
                    wrapper.wasSelected = true
                    // Posted so the adapter is notified after the current bind pass rather than
                    // while the RecyclerView is still binding.
                    itemView.post { notifyAdapterBlocksChanged() }
                }
            }

            val selectedRubricPosition = wrapper.selectedRubricPosition
            // The stored position is used directly as an index, so it has to lie within
            // rubricTitles.
            rubricTitle = rubricTitles[selectedRubricPosition]

            activitySelectorContainer.visibility = View.VISIBLE

            val spinnerStringArrayAdapter = ArrayAdapter(
                activitySelector.context,
                android.R.layout.simple_spinner_item, rubricTitles
            )
            spinnerStringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            activitySelector.adapter = spinnerStringArrayAdapter
            activitySelector.prompt = rubricTitle
            activitySelector.setSelection(selectedRubricPosition)
            // Lets the selection listener ignore events once this spinner is bound to another
            // wrapper.
            activitySelector.tag = wrapper
            // Attached about 10 ms later rather than now, so the selection set just above does not
            // reach it as a user's choice.
            activitySelector.postDelayed({
                setupRubricSelectionListener(
                    activitySelector,
                    wrapper,
                    rubricTitles,
                    this
                )
            }, 10)
        } else {
            rubricTitle = null
            activitySelectorContainer.visibility = View.GONE
        }
    }

    private fun notifyAdapterBlocksChanged() {
        adapter.notifyBlocksChanged()
    }

    companion object {
        const val APP_ID_PJ_REVIEWS = "pj_reviews"
        const val APP_ID_PJ_SUGGEST = "pj_suggest"
        const val APP_ID_CONTACTS = "contacts"


        /**
         * On a selection it marks the wrapper as chosen so the location's rubric no longer
         * overrides it, sends a click stat with the rubric and the spinner's id, stores the
         * position and asks the adapter to refresh the blocks.
         */
        private fun setupRubricSelectionListener(
            spinner: Spinner, wrapper: CalvevelApplicationContentWrapper, rubricTitles: List<String>,
            contentViewHolder: ApplicationContentHeaderViewHolder
        ) {
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>, view: View?, position: Int,
                    id: Long
                ) {
                    if (spinner.tag != wrapper) {
                        return
                    }
                    wrapper.wasSelected = true
                    val rubricTitle = rubricTitles[position]
                    StatsBuilder()
                        .setRubric(rubricTitle)
                        .setAppId(wrapper.applicationContent.appId)
                        .sendClickStat(parent.id)
                    wrapper.selectedRubricPosition = position
                    contentViewHolder.notifyAdapterBlocksChanged()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }
}
