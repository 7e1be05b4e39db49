/*
 * Binds one account-menu row by wrapping an inflated item view and the five child views it looks
 * up once, at construction. Each init method fills the title, leading icon, detail line and the
 * two trailing icons for one kind of row: a home or work favorite, another favorite, or a home or
 * work alert. The init methods are public and can run again on the same delegate, so each one sets
 * the visibility of every view it may have shown before. Each icon style sets tint, padding and
 * background together, so nothing from an earlier style remains. Click listeners are set
 * separately and no init method touches them.
 */
package com.calvevel.app.useraccount.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.calvevel.account.model.Favorite
import com.calvevel.app.R
import com.calvevel.app.util.TextUtil
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

class UserAccountItemViewDelegate(
    itemView: View
) {

    /**
     * Read from the wrapped view on every access, not stored.
     */
    val id: Int
        get() = itemView.id

    val itemView: View = itemView

    /**
     * All five lookups run in the constructor, so itemView must already contain every one of these
     * ids; a missing id gives null and fails the non-null property type.
     */
    private val icon: AutoMappedImageView = itemView.findViewById(R.id.item_menu_icon)
    private val title: TextView = itemView.findViewById(R.id.item_menu_title)
    private val detail: TextView = itemView.findViewById(R.id.item_menu_detail)
    private val gotoIcon: AutoMappedImageView = itemView.findViewById(R.id.item_menu_goto)
    private val actionIcon: AutoMappedImageView = itemView.findViewById(R.id.item_menu_action)

    /**
     * Neutral style: grey tint and default padding, and the background is cleared so the round
     * background the green style may have set does not remain.
     */
    private fun applyDefaultIconStyle() {
        icon.setTintColor(ResourcesCompat.getColor(icon.resources, R.color.cui_grey_2, null))
        val padding = icon.resources.getDimensionPixelSize(R.dimen.useraccount_item_default_icon_padding)
        icon.setPadding(padding, padding, padding, padding)
        icon.background = null
    }

    /**
     * Highlighted style for editable home and work rows: white tint over the round green
     * background, with its own padding.
     */
    private fun applyGreenIconStyle() {
        icon.setTintColor(ResourcesCompat.getColor(icon.resources, R.color.cui_white, null))
        val padding = icon.resources.getDimensionPixelSize(R.dimen.useraccount_item_green_icon_padding)
        icon.setPadding(padding, padding, padding, padding)
        icon.setBackgroundResource(R.drawable.round_green_shamrock)
    }

    /**
     * Only the title comes from resources here; the CharSequence overload below does all of the
     * binding.
     */
    fun initHomeFavorite(detailText: String? = null, allowEdit: Boolean = true) {
        initHomeFavorite(title.context.getString(R.string.account_favorite_home_label), detailText, allowEdit)
    }

    /**
     * The icon drawable is picked from activate. The goto icon is always shown and the action icon
     * hidden, so only the whole-row click applies.
     */
    fun initHomeToWorkAlerting(activate: Boolean, text: String?) {
        title.setText(R.string.my_account_home_to_work)
        icon.setImageResource(if (activate) R.drawable.cui_generic_cloche else R.drawable.cui_generic_cloche_barre)
        applyDefaultIconStyle()
        TextUtil.setText(detail, text)
        gotoIcon.visibility = View.VISIBLE
        actionIcon.visibility = View.GONE
    }

    /**
     * With no label, the address becomes the title and the detail line is hidden; any earlier
     * detail text stays in it but is not shown. Otherwise the label is the title and the address
     * is the detail. The goto icon is hidden and the action icon is shown, so the listener from
     * setOnUpdateClickListener works on this row.
     */
    fun initOtherFavorite(favorite: Favorite) {
        if (favorite.label.isNullOrEmpty()) {
            title.text = favorite.address
            detail.visibility = View.GONE
        } else {
            title.text = favorite.label
            detail.text = favorite.address
            detail.visibility = View.VISIBLE
        }
        gotoIcon.visibility = View.GONE
        actionIcon.setImageResource(R.drawable.cui_generic_poubelle)
        actionIcon.visibility = View.VISIBLE
        icon.setImageResource(R.drawable.cui_generic_favori)
        applyDefaultIconStyle()
    }

    fun initWorkFavorite(detailText: String? = null, allowEdit: Boolean = true) {
        initWorkFavorite(title.context.getString(R.string.account_favorite_work_label), detailText, allowEdit)
    }

    /**
     * Mirrors initHomeToWorkAlerting with the other title.
     */
    fun initWorkToHomeAlerting(activate: Boolean, text: String?) {
        title.setText(R.string.my_account_work_to_home)
        icon.setImageResource(if (activate) R.drawable.cui_generic_cloche else R.drawable.cui_generic_cloche_barre)
        applyDefaultIconStyle()
        TextUtil.setText(detail, text)
        gotoIcon.visibility = View.VISIBLE
        actionIcon.visibility = View.GONE
    }

    /**
     * Covers a tap anywhere on the row; passing null removes it.
     */
    fun setOnItemClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
    }

    /**
     * Bound to the trailing action icon, which only takes taps while an init method has made it
     * visible.
     */
    fun setOnUpdateClickListener(listener: View.OnClickListener?) {
        actionIcon.setOnClickListener(listener)
    }

    fun setVisibility(visibility: Int) {
        itemView.visibility = visibility
    }

    /**
     * There are three display states. When detailText is null, the placeholder detail resource is
     * shown and both trailing icons are hidden. When it is non-null and allowEdit is true, the
     * action icon is shown with its drawable. When it is non-null and allowEdit is false, the goto
     * icon is shown instead. For example, allowEdit true with an empty detailText gives the green
     * icon, a visible action icon and a hidden detail line.
     */
    fun initHomeFavorite(
            titleStr: CharSequence = title.context.getString(R.string.account_favorite_home_label),
            detailText: CharSequence? = null,
            allowEdit: Boolean = true
    ) {
        title.text = titleStr
        icon.setImageResource(R.drawable.cui_rubrics_maison)
        if (allowEdit) {
            applyGreenIconStyle()
        } else {
            applyDefaultIconStyle()
        }
        if (detailText != null) {
            gotoIcon.visibility = if (allowEdit) View.GONE else View.VISIBLE
            actionIcon.visibility = if (allowEdit) View.VISIBLE else View.GONE
            if (allowEdit) {
                actionIcon.setImageResource(R.drawable.cui_generic_crayon_v6)
            }
            // An empty detail hides the line, but its text is still assigned.
            detail.visibility = if (detailText.isEmpty()) View.GONE else View.VISIBLE
            detail.text = detailText
        } else {
            gotoIcon.visibility = View.GONE
            actionIcon.visibility = View.GONE
            detail.setText(R.string.account_favorite_home_detail)
            detail.visibility = View.VISIBLE
        }
    }

    /**
     * Has the same states as initHomeFavorite and differs only in the icon drawable and the
     * placeholder detail string, so keep the two in step when changing either.
     */
    fun initWorkFavorite(
            titleStr: CharSequence = title.context.getString(R.string.account_favorite_work_label),
            detailText: CharSequence? = null,
            allowEdit: Boolean = true
    ) {
        title.text = titleStr
        icon.setImageResource(R.drawable.cui_generic_sacoche)
        if (allowEdit) {
            applyGreenIconStyle()
        } else {
            applyDefaultIconStyle()
        }
        if (detailText != null) {
            gotoIcon.visibility = if (allowEdit) View.GONE else View.VISIBLE
            actionIcon.visibility = if (allowEdit) View.VISIBLE else View.GONE
            if (allowEdit) {
                actionIcon.setImageResource(R.drawable.cui_generic_crayon_v6)
            }
            detail.visibility = if (detailText.isEmpty()) View.GONE else View.VISIBLE
            detail.text = detailText
        } else {
            gotoIcon.visibility = View.GONE
            actionIcon.visibility = View.GONE
            detail.setText(R.string.account_favorite_work_detail)
            detail.visibility = View.VISIBLE
        }
    }
}
