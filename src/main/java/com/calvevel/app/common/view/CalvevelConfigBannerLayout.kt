/*
 * Shows a banner with a title, an optional subtitle and action label, and an image taken from a
 * URL, a mapped image name, or nothing. bind either hides the view or fills it from the config.
 * URL images load through Glide, whose listener keeps the image invisible until a bitmap arrives
 * and falls back to the mapped image on failure. A click anywhere on the layout is forwarded to
 * the optional Listener with the bound config.
 */
package com.calvevel.app.common.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvevel.app.R
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.json.config.CalvevelConfigBanner

class CalvevelConfigBannerLayout : RelativeLayout {

    private val titleView: TextView
    private val subtitleView: TextView
    private val actionView: TextView
    private val imageView: AutoMappedImageView

    /**
     * Each constructor inflates the same layout into this view before the lookups, because
     * findViewById finds nothing until the children exist; a change to a view id must be repeated
     * in all four constructors.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_calvevel_config_banner, this, true)
        titleView = findViewById(R.id.calvevel_config_banner_title)
        subtitleView = findViewById(R.id.calvevel_config_banner_subtitle)
        actionView = findViewById(R.id.calvevel_config_banner_action)
        imageView = findViewById(R.id.calvevel_config_banner_image)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_calvevel_config_banner, this, true)
        titleView = findViewById(R.id.calvevel_config_banner_title)
        subtitleView = findViewById(R.id.calvevel_config_banner_subtitle)
        actionView = findViewById(R.id.calvevel_config_banner_action)
        imageView = findViewById(R.id.calvevel_config_banner_image)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_calvevel_config_banner, this, true)
        titleView = findViewById(R.id.calvevel_config_banner_title)
        subtitleView = findViewById(R.id.calvevel_config_banner_subtitle)
        actionView = findViewById(R.id.calvevel_config_banner_action)
        imageView = findViewById(R.id.calvevel_config_banner_image)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_calvevel_config_banner, this, true)
        titleView = findViewById(R.id.calvevel_config_banner_title)
        subtitleView = findViewById(R.id.calvevel_config_banner_subtitle)
        actionView = findViewById(R.id.calvevel_config_banner_action)
        imageView = findViewById(R.id.calvevel_config_banner_image)
    }

    interface Listener {
        fun onClickCalvevelConfigBanner(config: CalvevelConfigBanner)
    }

    fun bind(config: CalvevelConfigBanner? = null, listener: Listener? = null) {
        // Only a null config or enable equal to false hides the banner; any other value goes to
        // populate.
        if (config == null || config.enable == false) {
            hide()
        } else {
            populate(config, listener)
        }
    }

    private fun loadUrl(imageUrl: String, imageName: String?) {
        // INVISIBLE hides the image while the request runs but keeps its space; onResourceReady
        // makes it visible.
        imageView.visibility = View.INVISIBLE

        Glide.with(imageView)
            .asBitmap()
            .listener(object : RequestListener<Bitmap> {
                // Returning true tells Glide the failure is handled, so it sets no error drawable;
                // that happens only when a mapped image name exists. With no name, result stays
                // false and the image view collapses to GONE.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    var result = false

                    // fall back on the mapped image when the url could not be loaded
                    if (imageName.isNullOrEmpty() == false) {
                        showMappedImage(imageName)
                        result = true

                    } else {
                        imageView.visibility = View.GONE
                    }

                    return result
                }

                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide put the bitmap into the view itself.
                    imageView.visibility = View.VISIBLE
                    return false
                }
            })
            .load(imageUrl)
            .into(imageView)

    }

    /**
     * Shows a bundled image from the banner mapping by name; loadUrl's failure path also calls
     * this.
     */
    fun showMappedImage(imageName: String) {
        imageView.setImageFromMapping(AutoMappedImageView.FILE.banner, imageName)
        imageView.visibility = View.VISIBLE
    }

    private fun populate(banner: CalvevelConfigBanner, listener: Listener?) {
        visibility = View.VISIBLE
        titleView.text = banner.title
        subtitleView.text = banner.subtitle
        actionView.text = banner.actionLabel
        // Null or empty texts collapse their views so they take no space; the title's visibility
        // is not changed here.
        actionView.visibility = if (banner.actionLabel.isNullOrEmpty()) GONE else VISIBLE
        subtitleView.visibility = if (banner.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        val imageName = banner.imageName
        val imageUrl = banner.imageUrl

        // A non-empty imageUrl takes priority, and imageName then only serves as the fallback if
        // that URL fails. For example, url "a" with name "b" tries "a" first and shows "b" only on
        // failure.
        if (imageUrl.isNotEmpty()) {
            loadUrl(imageUrl, imageName);
        } else if (imageName.isNullOrEmpty() == false) {
            // Clearing the Glide request for this view first stops a URL load from an earlier bind
            // from finishing later and replacing the mapped image.
            Glide.with(imageView).clear(imageView)
            imageView.setImageFromMapping(AutoMappedImageView.FILE.banner, imageName)
            imageView.visibility = View.VISIBLE

        } else {
            imageView.visibility = View.GONE
        }

        // Each bind replaces the previous click handler and captures this banner; with a null
        // listener the lambda does nothing.
        setOnClickListener(CalvevelOnClickListener {
            listener?.onClickCalvevelConfigBanner(banner)
        })
    }

    /**
     * Setting the container to GONE hides every child with it, and clearing the texts and click
     * handler drops the last bound banner.
     */
    private fun hide() {
        visibility = View.GONE
        titleView.text = null
        subtitleView.text = null
        actionView.text = null
        setOnClickListener(null)
    }
}
