/*
 * Draws the provider row of a roadbook list: each bind goes to a presenter, which calls back
 * through ProviderRoadBookHolderView to set the label and the logo. The label is a fixed prefix
 * plus the provider name, with only the name styled. When a logo URL exists, Glide loads it as a
 * bitmap and shows it as a right-hand drawable. The current Glide target is kept so a recycled row
 * can cancel its previous load.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.calvevel.app.R
import com.calvevel.app.pages.routedetail.roadbook.wrapper.ProviderRoadBookWrapper
import com.calvevel.app.util.glide.GlideUtils
import com.calvevel.app.util.glide.SimpleTarget
import com.calvevel.utils.URLHelper

class ProviderRoadBookHolder(layoutInflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.roadbook_section_provider, parent, false)), ProviderRoadBookHolderView {

    private val presenter = ProviderRoadBookHolderPresenter(this)
    private val labelView: TextView = itemView.findViewById(R.id.roadbook_section_provider_label)
    private val context: Context = itemView.context
    /**
     * Last logo request started; cleared on each rebind or hide so a late bitmap from an earlier
     * item is not applied here.
     */
    private var logoTarget: SimpleTarget<Bitmap>? = null

    fun bind(wrapper: ProviderRoadBookWrapper) {
        presenter.onBind(wrapper, context, context.resources.displayMetrics.densityDpi)
    }

    override fun displayLabel(label: String, prefixIndex: Int) {
        val spannableLabel = SpannableString(label)
        // Both spans run from prefixIndex to the end: with a 10-character prefix and a 5-character
        // name, indices 10 to 15 become bold and 1.2 times larger.
        spannableLabel.setSpan(StyleSpan(Typeface.BOLD), prefixIndex, spannableLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableLabel.setSpan(RelativeSizeSpan(labelScale), prefixIndex, spannableLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        labelView.contentDescription = label
        labelView.text = spannableLabel
    }

    override fun displayLogo(logoURL: String) {
        // Removes the old logo first, so the row shows none until the new bitmap arrives.
        labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        logoTarget?.let { Glide.with(labelView).clear(it) }
        logoTarget = Glide.with(labelView).asBitmap().load(URLHelper.formatUrl(logoURL))
                .apply(GlideUtils.insideCenter(logoWidth, logoHeight))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Once the logo is ready the text becomes just the prefix, so the logo
                        // takes the place of the styled name; contentDescription keeps the full
                        // label.
                        labelView.setText(R.string.roadbook_provider_label)
                        val logo = BitmapDrawable(context.resources, bitmap)
                        labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, logo, null)
                    }
                })
    }

    override fun hideLogo() {
        logoTarget?.let { Glide.with(labelView).clear(it) }
        logoTarget = null
        labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    companion object {
        private const val labelScale = 1.2f
        private const val logoWidth = 100
        private const val logoHeight = 50
    }

}
