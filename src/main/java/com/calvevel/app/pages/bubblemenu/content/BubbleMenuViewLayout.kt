/*
 * Shows one bubble menu cell: a label, an image or mapped vector icon, and a favorite button, all
 * inflated into this RelativeLayout. Every constructor ends in initView, which reads two optional
 * XML flags and then hides the label or the favorite button. bind resets the cell to the default
 * drawable, then loads the item's round icon either as a circle-cropped Glide image or as a mapped
 * vector. The view's tag holds the icon being shown, so a mapping callback left over from an
 * earlier bind cannot switch views. Clicks on the cell and on the favorite button go to the
 * Listener along with the bound item.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.content.Context
import android.os.Build.VERSION_CODES
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calvevel.app.R
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.util.glide.GlideUtils
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper

class BubbleMenuViewLayout : RelativeLayout {
    /**
     * Read only in initView from XML attributes; both default to true when no attributes are
     * given.
     */
    private var labelVisible = true
    private var favoritesVisible = true
    /**
     * All four views are assigned in initView, which every constructor calls, so they are set once
     * construction finishes.
     */
    lateinit var icon: AutoMappedImageView
    lateinit var image: AutoMappedImageView
    lateinit var label: TextView
    lateinit var favoriteBtn: View

    /**
     * Null until the first bind; bind sets it only after all views and listeners are updated.
     */
    private var currentItem: CategoriesMenuItem? = null

    val item: CategoriesMenuItem?
        get() {
            return currentItem
        }

    constructor(context: Context) : super(context) {
        initView(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        initView(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context, attrs, defStyle, 0)
    }

    @RequiresApi(VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun initView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // Attaching to this layout makes the inflated children part of it, so the findViewById
        // calls below find them here.
        LayoutInflater.from(context).inflate(R.layout.bubble_menu_item, this, true)
        attrs?.let {
            val a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.BubbleMenuViewLayout, 0, 0
            )
            try {
                // A missing attribute keeps the view visible.
                labelVisible = a.getBoolean(R.styleable.BubbleMenuViewLayout_bmvl_labelVisible, true)
                favoritesVisible = a.getBoolean(R.styleable.BubbleMenuViewLayout_bmvl_favoritesVisible, true)
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                a.recycle()
            }
        }
        icon = findViewById(R.id.bubble_item_icon)
        image = findViewById(R.id.bubble_item_image)
        label = findViewById(R.id.bubble_item_label)
        favoriteBtn = findViewById(R.id.bubble_favorite_container)
        setLabelVisibility(if (labelVisible) View.VISIBLE else View.GONE)
        setFavoritesVisibility(
            if (!favoritesVisible) View.GONE else View.VISIBLE
        )
    }

    private fun loadVectorIcon(imageUrl: String) {
        // The icon view is switched on only in the success callback; on error the default image
        // shown by loadDefaultImage stays visible.
        this.icon.setImageFromMapping(AutoMappedImageView.FILE.rubrics, imageUrl, object : AutoMappedImageView.CallBack {
            override fun onMappingError() {
                // Nothing to do
            }

            override fun onMappingSuccess() {
                // Only switch views if this layout still shows the same icon
                if (imageUrl == tag) {
                    this@BubbleMenuViewLayout.icon.visibility = View.VISIBLE
                    this@BubbleMenuViewLayout.image.visibility = View.GONE
                }
            }
        })
    }

    private fun setFavoritesVisibility(visibility: Int) {
        favoriteBtn.visibility = visibility
    }

    private fun setLabelVisibility(visibility: Int) {
        label.visibility = visibility
    }

    fun bind(
        item: CategoriesMenuItem,
        listener: Listener,
        isNightMode: Boolean
    ) {
        label.text = item.label
        // Resetting first means a reused cell never keeps the previous item's picture, and a null
        // or empty roundIcon leaves the default drawable in place.
        loadDefaultImage()
        val roundIcon = item.roundIcon
        // The tag is set even when roundIcon is empty. For example, if the cell is bound to "a"
        // and then to "b", a late success for "a" finds tag "b" and leaves the views alone.
        tag = roundIcon
        if (!roundIcon.isNullOrEmpty()) {
            if (item.isRoundIconURL) {
                loadPoiIcon(roundIcon)
            } else {
                loadVectorIcon(roundIcon)
            }
        }

        // The color is set on every bind, so a rebound cell follows the current night mode.
        label.setTextColor(ContextCompat.getColor(context, if (isNightMode) R.color.cui_white else R.color.cui_black))
        // The selected state mirrors the favorite flag; a ViewGroup passes it on to its children.
        isSelected = item.isMarkedAsFavorite
        // Both listeners are replaced on each bind, so a click always reports the item bound most
        // recently.
        setOnClickListener(CalvevelOnClickListener { listener.onBubbleMenuItemSelected(item) })
        favoriteBtn.setOnClickListener(CalvevelOnClickListener { listener.onBubbleMenuFavoriteClicked(item) })
        currentItem = item
    }

    fun loadDefaultImage() {
        // Clearing cancels any pending Glide load into image, so it cannot overwrite the default
        // drawable. The call is skipped when GlideUtils reports the context as destroyed.
        if (!GlideUtils.isDestroyed(image.context)) {
            Glide.with(image).clear(image)
        }
        icon.visibility = View.GONE
        image.visibility = View.VISIBLE
        image.setImageResource(R.drawable.bubble_default_icon)
    }

    /**
     * Loads into image, which loadDefaultImage has already made visible while icon stays gone.
     */
    fun loadUrlImage(iconUrl: String?) {
        val context = image.context
        if (!GlideUtils.isDestroyed(context)) {
            Glide.with(image)
                .load(iconUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(image)
        }
    }

    private fun loadPoiIcon(icon: String) {
        // Builds the density-specific asset URL from the icon value, then formats it before
        // loading.
        loadUrlImage(URLHelper.formatUrl(CalvevelDensity.getPoiAssetUrlFromDensity(icon)))
    }

    interface Listener {
        fun onBubbleMenuFavoriteClicked(item: CategoriesMenuItem)

        fun onBubbleMenuItemSelected(item: CategoriesMenuItem)
    }
}
