/*
 * Fills one row of a POI list from a CalvevelLocation by handing the data to a
 * PoiListItemPresenter, which calls back the display, hide and fill methods this class implements
 * from PoiListItemView. Every child view is looked up once at construction and reused for each
 * bind. bindView is the single entry point: it clears the illustration, then runs the presenter's
 * onBind before onMyLocationBound. A grey color kept in the companion object is shared by every
 * instance and is used to style the teasing text.
 */
package com.calvevel.app.pages.home.poilist.vertical

import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvevel.app.R
import com.calvevel.app.pages.home.poilist.PoiIllustrationViewHelper
import com.calvevel.app.pages.home.poilist.PoiListItemPresenter
import com.calvevel.app.pages.home.poilist.PoiListItemView
import com.calvevel.app.util.BoldFormatter
import com.calvevel.app.util.DistanceAndTimeUtil
import com.calvevel.app.util.TextUtil
import com.calvevel.app.util.VectorImageWidthCropper
import com.calvevel.app.view.MarkerImageView
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.webservices.resource.model.dao.CalvevelAddress
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import java.util.Locale

/**
 * ViewHolder of a POI List
 */
class PoiListViewHolder(itemView: View) : PoiListItemView {

    private val rootView: View = itemView
    /**
     * The presenter gets this holder as its view, so the overrides below are the callbacks it
     * reaches during bindView.
     */
    private val presenter: PoiListItemPresenter = PoiListItemPresenter(this)

    private val illustrationHelper: PoiIllustrationViewHelper
    private val labelView: TextView
    private val addressView: TextView
    private val distanceView: TextView
    private val markerImage: MarkerImageView
    private val rubricView: TextView
    private val kitchenTypeIcon: AutoMappedImageView
    private val illustrationBlock: View
    private val promotionBanner: ImageView
    private val reviewsView: TextView
    private val teasingView: TextView
    private val openingHoursView: TextView

    /**
     * The layout's own height for the illustration block, read once so displayAddress can put it
     * back after hideAddress has set it to WRAP_CONTENT.
     */
    private val originalBlockHeight: Int

    init {
        val illustrationView: AutoMappedImageView = rootView.findViewById(R.id.item_poi_recycler_illustration)
        val defaultIllustrationView: AutoMappedImageView = rootView.findViewById(R.id.item_poi_recycler_default_illustration)
        val illustrationPadding = rootView.resources.getDimensionPixelSize(R.dimen.poi_list_illustration_padding)
        illustrationHelper = PoiIllustrationViewHelper(illustrationView, defaultIllustrationView, illustrationPadding)
        labelView = rootView.findViewById(R.id.item_poi_recycler_label)
        addressView = rootView.findViewById(R.id.item_poi_recycler_address)
        distanceView = rootView.findViewById(R.id.distance)
        markerImage = rootView.findViewById(R.id.marker_image)
        rubricView = rootView.findViewById(R.id.rubric_label)
        kitchenTypeIcon = rootView.findViewById(R.id.item_poi_recycler_kitchen_type_icon)
        illustrationBlock = rootView.findViewById(R.id.item_poi_recycler_illustration_block)
        promotionBanner = rootView.findViewById(R.id.item_poi_recycler_promotion_banner)
        reviewsView = rootView.findViewById(R.id.item_poi_recycler_reviews)
        teasingView = rootView.findViewById(R.id.item_poi_recycler_teasing)
        openingHoursView = rootView.findViewById(R.id.item_poi_opening_hours)

        originalBlockHeight = illustrationBlock.layoutParams.height

        // Zero means the shared color is not loaded yet, so only the first holder resolves it from
        // its context and later holders reuse it.
        if (greyColor == 0) {
            greyColor = ContextCompat.getColor(rootView.context, R.color.cui_grey_2)
        }
    }

    fun bindView(location: CalvevelLocation, withAddress: Boolean, distanceReference: LatLng?, withRubric: Boolean) {
        // Clears the previous image first, because the same views are reused for each location
        // bound here.
        illustrationHelper.clear()

        presenter.onBind(location, withAddress, withRubric, true)
        // The reference point may be null and is passed to the presenter only after onBind has
        // run.
        presenter.onMyLocationBound(distanceReference)
    }

    override fun displayAddress(address: CalvevelAddress) {
        val params = illustrationBlock.layoutParams
        addressView.visibility = View.VISIBLE
        addressView.text = address.label
        // Puts back the height saved at construction, undoing a WRAP_CONTENT set by an earlier
        // hideAddress on this reused block.
        params.height = originalBlockHeight
        illustrationBlock.layoutParams = params
    }

    override fun displayBanner(hasPromo: Boolean) {
        promotionBanner.visibility = if (hasPromo) View.VISIBLE else View.GONE
    }

    override fun displayDefaultIllustration(location: CalvevelLocation) {
        markerImage.setCalvevelLocation(location)

        illustrationHelper.displayDefaultIllustration(location)
    }

    override fun displayDistance(distance: Int) {
        distanceView.visibility = View.VISIBLE
        // The formatted distance is inserted into a prefix string resource rather than shown on
        // its own.
        distanceView.text = distanceView.context.getString(R.string.poi_item_distance_prefix,
                DistanceAndTimeUtil.formatDistance(distance))
    }

    override fun displayKitchenType(location: CalvevelLocation, kitchenType: String) {
        val context = kitchenTypeIcon.context

        // Icon fallback chain: first the rubric's own icon, then the parent rubric's icon, then
        // the default icon. For example, an empty rubricId gives 0, a parent that maps to icon X
        // gives X, the default stays 0, and X is loaded. If both lookups give 0, the default icon
        // is loaded.
        val rubricIcon = if (location.rubricId.isNullOrEmpty()) 0 else VectorMappingUtil.getRubricIcon(context, location.rubricId)
        val rubricParentIcon = if (rubricIcon == 0 && location.rubricParent.isNotEmpty()) VectorMappingUtil.getRubricIcon(context, location.rubricParent) else 0
        val icon = if (rubricIcon == 0 && rubricParentIcon == 0) VectorMappingUtil.getDefaultRubricIcon(context) else 0
        VectorImageWidthCropper.load(kitchenTypeIcon, if (icon != 0) icon else if (rubricIcon != 0) rubricIcon else rubricParentIcon)

        rubricView.text = kitchenType

        kitchenTypeIcon.visibility = View.VISIBLE
        rubricView.visibility = View.VISIBLE
    }

    override fun displayNoAdditionalInfo(location: CalvevelLocation) {
        // Unlike displayDefaultIllustration, this leaves the marker image as it was and also hides
        // the banner and the teasing text.
        promotionBanner.visibility = View.GONE
        teasingView.visibility = View.GONE

        illustrationHelper.displayDefaultIllustration(location)
    }

    override fun displayOpenStatus(isOpen: Boolean?) {
        // Null hides the label. True or false shows it with the open or closed text, and
        // isSelected lets state-dependent drawables or colors tell the two apart.
        if (isOpen == null) {
            openingHoursView.visibility = View.GONE
        } else if (isOpen == true) {
            openingHoursView.visibility = View.VISIBLE
            openingHoursView.setText(R.string.item_poi_open)
            openingHoursView.isSelected = true
        } else if (isOpen == false) {
            openingHoursView.visibility = View.VISIBLE
            openingHoursView.setText(R.string.item_poi_close)
            openingHoursView.isSelected = false
        }
    }

    override fun displayPreviewImage(location: CalvevelLocation, illustrationUrl: String) {
        markerImage.setCalvevelLocation(location)
        illustrationHelper.displayPreviewImage(location, illustrationUrl, true)
    }

    override fun displayReviews(averageNote: Double, maxNote: Int, numberOfReviews: Int) {
        // A review count of zero or less picks the variant text resource; both resources get the
        // same three arguments.
        val labelRes = if (numberOfReviews > 0) R.string.item_poi_reviews else R.string.item_poi_reviews_no_number_of_reviews

        // French locale formatting uses a comma as the decimal separator, so 3.5 becomes "3,5".
        val num = java.lang.String.format(Locale.FRANCE, "%.1f", averageNote)
        val fullString = reviewsView.context.getString(labelRes, num, maxNote, numberOfReviews)
        // The note is found by text search, so the span covers its first occurrence in the full
        // label.
        val index = fullString.indexOf(num)
        val spannable = SpannableString(fullString)
        // Only the note characters get the medium font. For "3,5" at index 0, the span runs from 0
        // to 3.
        spannable.setSpan(FiraMediumSpan(), index, index + num.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        reviewsView.text = spannable
        reviewsView.visibility = View.VISIBLE
    }

    override fun displayRubric(rubricLabel: String?) {
        TextUtil.setText(rubricView, rubricLabel)
    }

    override fun fillLabel(labelText: String, ratingText: String) {
        // An empty rating leaves the label text alone; otherwise the rating follows the label
        // after one space.
        if (ratingText.isEmpty()) {
            labelView.text = labelText
        } else {
            labelView.text = String.format("%s %s", labelText, ratingText)
        }
    }

    override fun fillRubricColor(rubricColor: String?) {
    }

    override fun fillTeasing(teasing: String) {
        // Uses the shared grey color loaded in init.
        val boldText = BoldFormatter.getBoldText(teasing, greyColor)
        TextUtil.setText(teasingView, boldText)
    }

    override fun hideAddress() {
        val params = illustrationBlock.layoutParams
        addressView.visibility = View.GONE
        // WRAP_CONTENT lets the block shrink when there is no address line; displayAddress
        // restores the saved height.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        illustrationBlock.layoutParams = params
    }

    override fun hideDistance() {
        distanceView.visibility = View.GONE
    }

    override fun hideKitchenType() {
        kitchenTypeIcon.visibility = View.GONE
    }

    override fun hideReviews() {
        reviewsView.visibility = View.GONE
    }

    override fun hideRubric() {
        rubricView.visibility = View.GONE
    }

    override fun onPoiItemClick(location: CalvevelLocation) {
    }

    override fun select(selected: Boolean) {
    }

    companion object {
        /**
         * Shared by every holder, with 0 meaning not yet resolved.
         */
        var greyColor: Int = 0
    }
}
