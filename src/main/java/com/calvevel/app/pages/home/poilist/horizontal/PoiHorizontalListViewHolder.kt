/*
 * Shows one location as a card in the horizontal list and acts as the PoiListItemView that a
 * PoiListItemPresenter fills. The adapter calls one of the bind methods, which set the card's
 * margins and then hand the location to the presenter. The presenter then calls the display, hide
 * and fill methods here to set each view. withMoreInfo is fixed at construction and picks the
 * button text and colours; a valid rubric colour can later tint the selected button.
 * onPoiItemClick forwards to the listener stored at the latest bind.
 */
package com.calvevel.app.pages.home.poilist.horizontal

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.pages.home.poilist.PoiIllustrationViewHelper
import com.calvevel.app.pages.home.poilist.PoiListItemPresenter
import com.calvevel.app.pages.home.poilist.PoiListItemView
import com.calvevel.app.util.BoldFormatter
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.app.util.TextUtil
import com.calvevel.app.util.VectorImageWidthCropper
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelAddress
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

import java.util.Locale

class PoiHorizontalListViewHolder(inflater: LayoutInflater, parent: ViewGroup, private val withMoreInfo: Boolean) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_poi_horizontal_list, parent, false)), PoiListItemView {

    interface Listener {
        fun onPoiItemClick(location: CalvevelLocation)
    }

    private val labelView: TextView
    private val promotionBanner: ImageView
    private val reviewsView: TextView
    private val ratingView: TextView
    private val teasingView: TextView
    private val openingHoursView: TextView
    private val kitchenTypeLabel: TextView
    private val kitchenTypeIcon: AutoMappedImageView
    private val illustrationHelper: PoiIllustrationViewHelper
    private val moreInfoView: View
    private val selectedMoreInfoView: TextView

    /**
     * Created once per holder with this holder as its view, so the same presenter serves every
     * location the holder is rebound to.
     */
    private val presenter = PoiListItemPresenter(this)

    private var listener: Listener? = null

    init {
        val illustration: AutoMappedImageView = itemView.findViewById(R.id.item_poi_recycler_illustration)
        val defaultIllustration: AutoMappedImageView = itemView.findViewById(R.id.item_poi_recycler_default_illustration)
        val imageLoaderSize = itemView.resources.getDimensionPixelSize(R.dimen.poi_horizontal_illustration_padding)
        illustrationHelper = PoiIllustrationViewHelper(illustration, defaultIllustration, imageLoaderSize)
        labelView = itemView.findViewById(R.id.item_poi_recycler_label)
        promotionBanner = itemView.findViewById(R.id.item_poi_recycler_promotion_banner)
        reviewsView = itemView.findViewById(R.id.item_poi_recycler_reviews)
        teasingView = itemView.findViewById(R.id.item_poi_recycler_teasing)
        kitchenTypeIcon = itemView.findViewById(R.id.item_poi_recycler_kitchen_type_icon)
        kitchenTypeLabel = itemView.findViewById(R.id.item_poi_recycler_kitchen_type_label)
        ratingView = itemView.findViewById(R.id.item_poi_recycler_rating)
        openingHoursView = itemView.findViewById(R.id.item_poi_recycler_opening_hours)

        // Shown in place of moreInfoView while the card is selected. Its text, background and text
        // colour follow withMoreInfo here, and fillRubricColor may override the colours later.
        selectedMoreInfoView = itemView.findViewById<TextView>(R.id.item_poi_recycler_selected_more_info).apply {
            setText(if (withMoreInfo) R.string.item_poi_more_info else R.string.item_poi_guidance_label)
            setBackgroundResource(if (withMoreInfo) R.drawable.selector_background_blue_colbalt_button_radius_10 else R.drawable.selector_background_blue_button_radius_10)
            setTextColor(
                ContextCompat.getColorStateList(this.context,
                    if (withMoreInfo) R.color.selector_color_white_to_blue_cobalt else R.color.selector_color_white_to_blue
                ))
        }
        moreInfoView = itemView.findViewById<TextView>(R.id.item_poi_recycler_more_info).apply {
            setText(if (withMoreInfo) R.string.item_poi_more_info else R.string.item_poi_guidance_label)
        }

        // greyColor and defaultCardMargin sit in the companion and are shared by every holder, so
        // only a holder that finds the margin still 0 reads both resources. If the dimension
        // itself resolves to 0, each new holder reads them again.
        if (defaultCardMargin == 0) {
            defaultCardMargin = itemView.resources.getDimensionPixelSize(R.dimen.poi_horizontal_card_margin_default)
            greyColor = ContextCompat.getColor(itemView.context, R.color.cui_grey_2)
        }
    }

    /**
     * Both sides default to defaultCardMargin, so naming one side still resets the other. This
     * matters because a recycled holder may carry a wider margin from an earlier first or last
     * position. Reassigning layoutParams makes the view take the new margins.
     */
    private fun setItemMargins(marginLeft: Int = defaultCardMargin, marginRight: Int = defaultCardMargin) {
        with((itemView.layoutParams as RecyclerView.LayoutParams)) {
            setMargins(marginLeft, 0, marginRight, 0)
            itemView.layoutParams = this
        }
    }

    fun bindDefault(location: CalvevelLocation, isSelectedPosition: Boolean, listener: Listener?) {
        setItemMargins()
        bindCommon(location, isSelectedPosition, listener)
    }

    /**
     * marginLeftForFirstItem replaces only the left margin; the right one keeps the default.
     */
    fun bindFirst(location: CalvevelLocation, isSelectedPosition: Boolean, listener: Listener?, marginLeftForFirstItem: Int) {
        setItemMargins(marginLeft = marginLeftForFirstItem)
        bindCommon(location, isSelectedPosition, listener)
    }

    fun bindLast(location: CalvevelLocation, isSelectedPosition: Boolean, listener: Listener?, marginRightForLastItem: Int) {
        setItemMargins(marginRight = marginRightForLastItem)
        bindCommon(location, isSelectedPosition, listener)
    }

    /**
     * When selected, moreInfoView turns INVISIBLE and keeps its place in the layout while
     * selectedMoreInfoView shows. When not selected, selectedMoreInfoView is GONE and takes no
     * space.
     */
    override fun select(selected: Boolean) {
        if (selected) {
            selectedMoreInfoView.visibility = View.VISIBLE
            moreInfoView.visibility = View.INVISIBLE
        } else {
            selectedMoreInfoView.visibility = View.GONE
            moreInfoView.visibility = View.VISIBLE
        }
    }

    /**
     * Shared by every bind variant and runs after the margins are set. The listener is stored
     * before the presenter binds, and the illustration is cleared before the presenter may set a
     * new image. A fresh click listener is attached on each bind and routes clicks to the
     * presenter.
     */
    private fun bindCommon(location: CalvevelLocation, isSelectedPosition: Boolean, listener: Listener?) {
        this.listener = listener
        illustrationHelper.clear()
        presenter.onBind(location, false, true, isSelectedPosition)
        itemView.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                presenter.onClick()
            }
        })
    }

    /**
     * Formats averageNote with one decimal and a comma separator, e.g. 3.8 becomes "3,8". It fills
     * that into one of two string resources, chosen by whether numberOfReviews is above 0, and
     * puts FiraMediumSpan on the first place the text appears. All three values go to getString
     * either way, and a resource that uses fewer of them ignores the rest.
     */
    override fun displayReviews(averageNote: Double, maxNote: Int, numberOfReviews: Int) {
        val stringResource = if (numberOfReviews > 0) R.string.item_poi_reviews else R.string.item_poi_reviews_no_number_of_reviews
        val notation = String.format(Locale.FRANCE, "%.1f", averageNote)
        val reviewsString = reviewsView.context.getString(stringResource, notation, maxNote, numberOfReviews)

        val start = reviewsString.indexOf(notation)
        val end = start + notation.length

        val spannableString = SpannableString(reviewsString)
        spannableString.setSpan(FiraMediumSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        reviewsView.text = spannableString
        reviewsView.visibility = View.VISIBLE
    }

    /**
     * labelView.tag remembers the rating text last handled, so the drawable is rebuilt only when
     * the rating changes. For example, rebinding a recycled card from "4" to "5" clears and
     * redraws it, while a second bind with "5" keeps the current one. With no rating, only the
     * label is read out for accessibility.
     */
    override fun fillLabel(labelText: String, ratingText: String) {
        labelView.text = labelText
        ratingView.text = ratingText
        if (labelView.tag != ratingText) {
            labelView.setCompoundDrawables(null, null, null, null)
            if (ratingText.isNotEmpty()) {
                labelView.contentDescription = "$labelText $ratingText"
                // The rating can be copied onto the label only after ratingView has been measured,
                // so this waits for the next pre-draw pass instead of drawing now.
                labelView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removed first, so the snapshot runs at most once per registration. If
                        // ratingView still has no size, drawing goes on with no drawable attached.
                        // Otherwise ratingView is drawn into a bitmap set as the label's right
                        // compound drawable, and returning false cancels this frame so the next
                        // one includes it.
                        labelView.viewTreeObserver.removeOnPreDrawListener(this)

                        val width = ratingView.measuredWidth
                        val height = ratingView.measuredHeight
                        if ((width == 0) || (height == 0)) {
                            return true
                        }

                        // Create a bitmap from the view
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

                        // Create a canvas to draw the bitmap
                        val canvas = Canvas(bitmap)
                        ratingView.draw(canvas)

                        // Create a bitmap drawable
                        val drawable = BitmapDrawable(labelView.resources, bitmap)

                        // Set the bounds of the drawable to fit the bitmap dimensions
                        drawable.setBounds(0, 0, width, height)

                        // Add the bitmap drawable to the right of the TextView
                        labelView.setCompoundDrawables(null, null, drawable, null)

                        return false
                    }
                })
            } else {
                labelView.contentDescription = labelText
            }
        }
        labelView.tag = ratingText
    }

    override fun fillTeasing(teasing: String) {
        // greyColor is the shared companion value loaded during construction.
        val teasingBold = BoldFormatter.getBoldText(teasing, greyColor)
        TextUtil.setText(teasingView, teasingBold)
    }

    /**
     * A null or unparsable colour string falls back to the selector colours set at construction,
     * as does any card built without withMoreInfo. The fallback also clears any tint left on a
     * recycled holder.
     */
    override fun fillRubricColor(rubricColorStr: String?) {
        val rubricColor = try {
            rubricColorStr?.let { Color.parseColor(it) }
        } catch (e: Exception) {
            Logger.e("Rubric color parse error $rubricColorStr")
            null
        }
        if (withMoreInfo && rubricColor != null) {
            // SRC_IN with a single colour paints the button background in the rubric colour
            // wherever the background drawable draws.
            selectedMoreInfoView.backgroundTintMode = PorterDuff.Mode.SRC_IN
            selectedMoreInfoView.backgroundTintList = ColorStateList.valueOf(rubricColor)
            // A ColorStateList uses the first entry whose states match, so state_enabled comes
            // last. Selected, focused or pressed text takes the rubric colour, and any other
            // enabled state is white.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled)
            )
            val colors = intArrayOf(
                rubricColor,
                rubricColor,
                rubricColor,
                Color.WHITE
            )
            selectedMoreInfoView.setTextColor(ColorStateList(states, colors))
        } else {
            selectedMoreInfoView.backgroundTintMode = null
            selectedMoreInfoView.backgroundTintList = null
            selectedMoreInfoView.setTextColor(
                ContextCompat.getColorStateList(
                    selectedMoreInfoView.context,
                    if (withMoreInfo) R.color.selector_color_white_to_blue_cobalt else R.color.selector_color_white_to_blue
                )
            )
        }
    }

    override fun hideReviews() {
        reviewsView.visibility = View.GONE
    }

    override fun displayKitchenType(location: CalvevelLocation, kitchenType: String) {
        val context = kitchenTypeIcon.context
        // An empty rubricId counts as absent, and an icon id of 0 triggers the next fallback. For
        // example, an unknown rubricId with a non-empty rubricParent tries the parent's icon, and
        // if that is also 0 the default rubric icon is used.
        val rubricId = location.rubricId.takeIf { it.isNotEmpty() }
        var icon = rubricId?.let { VectorMappingUtil.getRubricIcon(context, it) } ?: 0
        // If rubric icon is unknown we try to use rubric parent icon
        if (icon == 0 && location.rubricParent.isNotEmpty()) {
            icon = VectorMappingUtil.getRubricIcon(context, location.rubricParent)
        }
        // If rubric parent icon is unknown we use a default icon
        if (icon == 0) {
            icon = VectorMappingUtil.getDefaultRubricIcon(context)
        }

        VectorImageWidthCropper.load(kitchenTypeIcon, icon)
        kitchenTypeLabel.text = kitchenType
        kitchenTypeIcon.visibility = View.VISIBLE
        kitchenTypeLabel.visibility = View.VISIBLE
    }

    override fun hideKitchenType() {
        kitchenTypeIcon.visibility = View.GONE
        kitchenTypeLabel.visibility = View.GONE
    }

    override fun displayPreviewImage(location: CalvevelLocation, illustrationUrl: String) {
        illustrationHelper.displayPreviewImage(location, illustrationUrl, true)
    }

    override fun displayDefaultIllustration(location: CalvevelLocation) {
        illustrationHelper.displayDefaultIllustration(location)
    }

    /**
     * teasingView is made INVISIBLE, not GONE, so its space stays reserved.
     */
    override fun displayNoAdditionalInfo(location: CalvevelLocation) {
        illustrationHelper.displayDefaultIllustration(location)
        promotionBanner.visibility = View.GONE
        teasingView.visibility = View.INVISIBLE
    }

    override fun displayBanner(hasPromo: Boolean) {
        promotionBanner.visibility = if (hasPromo) View.VISIBLE else View.GONE
    }

    /**
     * Reaches the listener from the most recent bind; with no listener set, the click is dropped.
     */
    override fun onPoiItemClick(location: CalvevelLocation) {
        listener?.onPoiItemClick(location)
    }

    /**
     * This card leaves the rubric, address and distance callbacks empty, so the presenter's calls
     * to them change nothing.
     */
    override fun displayRubric(rubricLabel: String?) {
    }

    override fun displayAddress(address: CalvevelAddress) {
    }

    override fun hideAddress() {
    }

    override fun displayDistance(distance: Int) {
    }

    override fun hideDistance() {
    }

    override fun hideRubric() {
    }

    /**
     * Null hides the line. True or false shows the open or closed text and sets the view's
     * selected state to match, which state-based resources on the view can use.
     */
    override fun displayOpenStatus(isOpen: Boolean?) {
        if (isOpen == null) {
            openingHoursView.visibility = View.GONE
        } else {
            if (isOpen == true) {
                openingHoursView.visibility = View.VISIBLE
                openingHoursView.setText(R.string.item_poi_open)
                openingHoursView.isSelected = true
            } else if (isOpen == false) {
                openingHoursView.visibility = View.VISIBLE
                openingHoursView.setText(R.string.item_poi_close)
                openingHoursView.isSelected = false
            }
        }
    }

    /**
     * Shared by all holders and filled the first time a holder is constructed.
     */
    companion object {
        private var greyColor = 0
        private var defaultCardMargin = 0

        private fun isTextWiderThan(view: TextView, maxPixels: Int): Boolean {
            val text = view.text.toString()
            val pixels = view.paint.measureText(text)
            return pixels > maxPixels
        }
    }
}
