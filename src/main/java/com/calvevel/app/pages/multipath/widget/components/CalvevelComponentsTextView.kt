/*
 * Builds one spannable text out of a list of route components by appending placeholder characters
 * to a single SpannableStringBuilder and styling them with spans. The add item methods expect
 * startBuilding first, since it resets the buffer and records the text colour and size they use;
 * they append text or spaces at once but queue their spans in postBuildSpans, which build applies
 * before setting the text. Remote images are fetched through Glide as futures held in
 * pendingDownloads, and each result is posted to mainHandler. There, bindBitmap swaps the spans
 * over the placeholder range for an image span and refreshes the text, or waits for a layout if
 * the view has no width yet. cancelDownloads tears down waiting listeners, running downloads and
 * queued refreshes, and setText ellipsizes every text to the width times maxLines while keeping
 * the untruncated text for later width changes.
 */
package com.calvevel.app.pages.multipath.widget.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.MetricAffectingSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.IntRange
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvevel.app.R
import com.calvevel.app.util.TopImageSpan
import com.calvevel.app.util.glide.GlideUtils
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.utils.json.route.ComponentAsset
import com.calvevel.webservices.resource.utils.json.route.Components

import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Extension of TextView that supports multiple kind of multipat component items rendering,
 * like image items, text items, and remote image items.
 *
 * Text items are formatting according to a configuration, param. like size, based on font and typeface,
 * and items can be display in one line according to width, or truncated and centered vertically.
 *
 * Remote image downloading are cancellable by calling [cancelDownloads], downloaded images are drawn
 * as soon as they are received and bound (so we see them adding one after another.)
 */
class CalvevelComponentsTextView : AppCompatTextView, CalvevelComponentsView {

    companion object {
        /**
         * Joined with the density label to form densityPrefix, which addRemoteLogoItem compares
         * with each asset's platform field.
         */
        const val androidPrefix: String = "android_"
        /**
         * Fraction of the icon size by which the "real-time" exponent icon is shifted left; with a
         * size of 26 its bounds become -5..20 instead of 0..26.
         */
        const val realTimeOffset: Float = 0.2f
        const val baseOffset: Float = 0f

        /**
         * Sets the whole builder again as the text so a newly bound image span is shown; it is
         * skipped when start is not inside the current buffer (length 10, start 10 is skipped),
         * and any exception is only logged.
         */
        private fun CalvevelComponentsTextView.refreshSpannable(start: Int, end: Int) {
            try {
                if (this.spannableBuilder.length > start && spannableBuilder.length >= end) {
                    setText(spannableBuilder, TextView.BufferType.SPANNABLE)
                }
            } catch (exception: Exception) {
                Logger.e(exception)
            }
        }
    }

    /**
     * Text size in pixels, overwritten by startBuilding from textSize; icon bounds, text item
     * sizes and downloaded image heights are all derived from it.
     */
    var baseTextSize: Float = 0f
    /**
     * Applies only to text items, which are upper-cased when appended.
     */
    var toUpperCase: Boolean = false
    var centerVertical: Boolean = false
    /**
     * When set, tints icons in place of the text colour whenever an item has no usable colour of
     * its own.
     */
    var defaultPictoColor: Int? = null
    lateinit var typefaceSpan: TypefaceSpan
    /**
     * Multiplier fixed at 1 that every size computation below is multiplied by.
     */
    private val scale: Float = 1f
    private val presenter = CalvevelComponentsPresenter(this)
    /**
     * Posts to the looper of the thread that constructs the view; download callbacks and deferred
     * refreshes run through it.
     */
    private val mainHandler = Handler()
    private val densityPrefix = "${androidPrefix}${CalvevelDensity.getDensityLabel(resources.displayMetrics.densityDpi)}"
    /**
     * Glide futures still running; each is removed by reference when it succeeds or fails and all
     * are cancelled by cancelDownloads.
     */
    private val pendingDownloads = ArrayList<FutureTarget<Bitmap>>()
    /**
     * A copy-on-write list so flushPendingBindings can remove entries while iterating over it.
     */
    private val pendingBindings = CopyOnWriteArrayList<Runnable>()
    @VisibleForTesting
    val loadingURLs = ArrayList<String>()
    /**
     * Listeners waiting for a non-zero width before binding a bitmap, kept so cancelDownloads can
     * unregister them.
     */
    private var layoutListeners = CopyOnWriteArrayList<View.OnLayoutChangeListener>()
    private var defaultTextColor = ContextCompat.getColor(context, R.color.cui_black)
    /**
     * Every item holder's start and end are offsets into this one buffer, so they are only valid
     * until the next startBuilding.
     */
    private val spannableBuilder = SpannableStringBuilder()
    /**
     * Last text passed to setText before ellipsizing, so a width change can truncate it again from
     * the full text.
     */
    private var untruncatedText: CharSequence? = null
    /**
     * Null until the first bind; download callbacks compare it with the key captured at request
     * time to drop images meant for an earlier list.
     */
    private var boundComponentsKey: String? = null
    /**
     * Spans queued during building and applied together in build, then cleared.
     */
    private val postBuildSpans = ArrayList<PostBuildSpan>()

    constructor(context: Context) : super(context) {
        loadAttributes(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Skips rebinding when the concatenated string forms of the components equal the last bound
     * key, so equal lists do not restart building or downloads.
     */
    fun bindComponents(components: List<Components>, @IntRange(from = 1L) intervalMultiplier: Int = 1) {
        val newKey = components.fold("") { acc, component -> "$acc$component" }
        val boundComponentsKey = this.boundComponentsKey
        if (boundComponentsKey != null && newKey == boundComponentsKey) {
            return
        }
        this.boundComponentsKey = newKey
        presenter.onComponentsBound(components, intervalMultiplier)
    }

    /**
     * The returned range covers exactly the one newline character.
     */
    override fun addNewLineItem(): ComponentItemHolder {
        val start = spannableBuilder.length
        spannableBuilder.append("\n")
        return ComponentItemHolder(start, spannableBuilder.length)
    }

    override fun addLocalImageItem(
        iconId: String,
        color: String?,
        newLine: Boolean,
        @IntRange(from = 1L) intervalMultiplier: Int
    ): ComponentItemHolder {
        // With newLine false the spacing is 2n+1 spaces and start points at the middle one: n = 1
        // gives three spaces and start = length + 1. With newLine true the spacing is n+1 spaces
        // and start is the first of them.
        val start = spannableBuilder.length + (if (!newLine) intervalMultiplier else 0)
        val spaceBefore = buildSpacing(newLine, intervalMultiplier)
        spannableBuilder.append(spaceBefore)

        var pictoDrawable: Drawable? = null
        try {
            // An unknown icon throws NotFoundException, which is ignored; the spacing stays in the
            // buffer and a holder is still returned, just without an image span.
            val resId = VectorMappingUtil.getGenericIcon(context, iconId)
            pictoDrawable = ContextCompat.getDrawable(context, resId)
        } catch (ignored: Resources.NotFoundException) {
        }

        val picto = pictoDrawable
        if (picto != null) {
            // Wrapping and mutating keeps the tint from reaching other users of the same drawable
            // resource.
            val tintDrawable = DrawableCompat.wrap(picto).mutate()
            val tintColor: Int = defaultPictoColor ?: defaultTextColor
            // A null or empty colour uses the default tint, and a string Color.parseColor rejects
            // also falls back to it through runCatching.
            val customizedColor = when {
                color.isNullOrEmpty() -> tintColor
                else -> runCatching { Color.parseColor(color) }.getOrDefault(tintColor)
            }
            DrawableCompat.setTint(tintDrawable, customizedColor)
            // Square icon whose side equals the text size in pixels.
            tintDrawable.setBounds(0, 0, (baseTextSize * scale).toInt(), (baseTextSize * scale).toInt())
            postBuildSpans.add(PostBuildSpan(BaseLineImageSpan(tintDrawable), start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE))
        }
        return ComponentItemHolder(start, start + 1)
    }

    override fun addExponentImageItem(
        iconId: String,
        color: String?,
        newLine: Boolean,
        intervalMultiplier: Int
    ): ComponentItemHolder {

        // An exponent icon takes exactly one appended space; newLine and intervalMultiplier do not
        // affect it.
        val start = spannableBuilder.length
        spannableBuilder.append(" ")

        var pictoDrawable: Drawable? = null
        try {
            val resId = VectorMappingUtil.getGenericIcon(context, iconId)
            pictoDrawable = ContextCompat.getDrawable(context, resId)
        } catch (ignored: Resources.NotFoundException) {
        }
        val horizontalOffset = if (iconId == "real-time") {
            realTimeOffset
        } else {
            baseOffset
        }
        val picto = pictoDrawable
        if (picto != null) {
            val tintDrawable = DrawableCompat.wrap(picto).mutate()
            val tintColor: Int = defaultPictoColor ?: defaultTextColor
            val customizedColor = when {
                color.isNullOrEmpty() -> tintColor
                else -> runCatching { Color.parseColor(color) }.getOrDefault(tintColor)
            }
            DrawableCompat.setTint(tintDrawable, customizedColor)
            // Icon side is 65% of the text size, so a text size of 40 gives 26.
            val size = (baseTextSize * scale * 0.65f).toInt()
            picto.setBounds(
                ((0 - horizontalOffset) * size).toInt(),
                0,
                ((1 - horizontalOffset) * size).toInt(),
                size
            )
            // The range is the last character, which is the space appended above, the same range
            // start..start+1 that the holder reports.
            postBuildSpans.add(PostBuildSpan(TopImageSpan(picto), spannableBuilder.length - 1, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE))
        }
        return ComponentItemHolder(start, start + 1)
    }

    override fun addRemoteImageItem(
        url: String,
        fallback: ComponentItemHolder?,
        newLine: Boolean,
        @IntRange(from = 1L) intervalMultiplier: Int,
        canBeStretch: Boolean
    ): RemoteImageItemHolder {
        val start: Int
        val end: Int
        // With a fallback, the range starts at the fallback's start and ends one past the
        // fallback's end, so a fallback of 4..5 gives 4..6.
        if (fallback != null) {
            start = fallback.start
            spannableBuilder.append(" ")
            end = fallback.end + 1
        } else {
            // Same middle-of-spacing offset as in addLocalImageItem.
            val begin = spannableBuilder.length + (if (!newLine) intervalMultiplier else 0)

            val spaceBefore = buildSpacing(newLine, intervalMultiplier)
            spannableBuilder.append(spaceBefore)

            start = begin
            end = begin + 1
        }
        // The density-specific, formatted URL is both the Glide model and the entry tracked in
        // loadingURLs.
        val formattedUrl = URLHelper.formatUrl(CalvevelDensity.getPoiAssetUrlFromDensity(url))
        loadingURLs.add(formattedUrl)

        return RemoteImageItemHolder(formattedUrl, start, end, canBeStretch)
    }

    override fun addRemoteLogoItem(
        assets: List<ComponentAsset>,
        newLine: Boolean,
        @IntRange(from = 1L) intervalMultiplier: Int,
        canBeStretch: Boolean
    ): RemoteImageItemHolder? {
        // Takes the first asset whose platform matches this screen's density; if none matches or
        // its image is null, the spacing is still appended but null is returned.
        val logoForDensity = assets.find { it.platform == densityPrefix }
        val start = spannableBuilder.length + (if (!newLine) intervalMultiplier else 0)

        val spaceBefore = buildSpacing(newLine, intervalMultiplier)
        spannableBuilder.append(spaceBefore)

        val end = start + 1
        logoForDensity?.image?.let {
            val formattedUrl = URLHelper.formatUrl(it)
            return RemoteImageItemHolder(formattedUrl, start, end, canBeStretch)
        }
        return null
    }

    override fun addTextItem(
        text: CharSequence,
        color: String?,
        newLine: Boolean,
        @IntRange(from = 1L) intervalMultiplier: Int
    ): ComponentItemHolder {
        val start = spannableBuilder.length
        // Upper-casing follows French locale rules and yields a plain String; otherwise the given
        // CharSequence is appended as is, including its own spans.
        spannableBuilder.append(if (toUpperCase) text.toString().uppercase(Locale.FRANCE) else text)
        val end = spannableBuilder.length

        val customizedColor = when {
            color.isNullOrEmpty() -> defaultTextColor
            else -> runCatching { Color.parseColor(color) }.getOrDefault(defaultTextColor)
        }

        postBuildSpans.add(PostBuildSpan(ForegroundColorSpan(customizedColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE))

        // The size is truncated to whole pixels (42.5 becomes 42); AbsoluteSizeSpan is given false
        // for dip, so the value is in pixels.
        val size = baseTextSize.toInt()
        val ajustedSize = size * scale

        postBuildSpans.add(PostBuildSpan(typefaceSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE))

        postBuildSpans.add(PostBuildSpan(AbsoluteSizeSpan(size, false), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE))
        // The container height passed to CenterVerticalSpan is the text size, so the text is
        // centred on a line of that height.
        if (centerVertical) {
            postBuildSpans.add(PostBuildSpan(CenterVerticalSpan(ajustedSize.toInt()), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE))
        }
        return ComponentItemHolder(start, end)
    }

    /**
     * Returns the spaces placed before an item: n = 2 gives five spaces when inline and three
     * after a newline.
     */
    private fun buildSpacing(newLine: Boolean, @IntRange(from = 1L) intervalMultiplier: Int): String {
        return StringBuilder().apply {
            for (i in 1..intervalMultiplier) {
                if (!newLine) {
                    append(" ")
                }
                append(" ")
            }
            append(" ")
        }.toString()
    }

    @SuppressLint("CheckResult")
    override fun downloadRemoteImage(remoteImageItemHolder: RemoteImageItemHolder) {
        // Captured at request time so a result that arrives after another list was bound is not
        // drawn.
        val keyToWatch = boundComponentsKey
        Logger.i(
            "url remote size image ${remoteImageItemHolder.imageUrl} maxHeight ${(baseTextSize * scale).toInt()}"
        )
        // No request is made when GlideUtils reports the context as destroyed, so nothing is added
        // to pendingDownloads.
        if (!GlideUtils.isDestroyed(context)) {
            // Images are loaded at a maximum height equal to the text size; submit returns a
            // future that is tracked below for cancellation.
            val downloader = Glide.with(this).asBitmap()
                .load(remoteImageItemHolder.imageUrl)
                .transform(
                    BitmapFixHeightTransformation(
                        remoteImageItemHolder.imageUrl,
                        (baseTextSize * scale).toInt()
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Posting runs the list and span updates on mainHandler's looper, the same
                        // one that flushPendingBindings and cancelDownloads use for refreshes.
                        mainHandler.post {
                            // The future is found by reference comparison with the callback's
                            // target.
                            pendingDownloads.removeAll { it === target }
                            if (boundComponentsKey == keyToWatch) {
                                bindBitmap(
                                    resource,
                                    remoteImageItemHolder.start,
                                    remoteImageItemHolder.end,
                                    remoteImageItemHolder.canBeStretch,
                                    remoteImageItemHolder.imageUrl
                                )
                            }
                            loadingURLs.remove(remoteImageItemHolder.imageUrl)
                        }
                        return true
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        mainHandler.post {
                            pendingDownloads.removeAll { it === target }
                            loadingURLs.remove(remoteImageItemHolder.imageUrl)
                        }
                        // A failed image is only logged; its placeholder spaces stay unstyled.
                        Logger.e("Failed to load image at URL ${remoteImageItemHolder.imageUrl} : ${e?.message}")
                        return true
                    }
                })
                .submit()
            pendingDownloads.add(downloader)
        }
    }

    /**
     * Width of one underscore with the current paint, computed once on first use, so later text
     * size changes do not update it.
     */
    private val widthLetter: Int by lazy {
        val bounds = Rect()
        this.paint.getTextBounds("_", 0, 1, bounds)
        bounds.width()
    }

    fun bindBitmap(
        bitmap: Bitmap,
        start: Int,
        end: Int,
        canBeStretch: Boolean,
        url: String
    ) {
        // Ignores ranges that no longer fit in the buffer, for example after a rebuild produced
        // shorter content.
        if (spannableBuilder.length >= start && spannableBuilder.length >= end) {
            val textExpectedSize = (end - start)
            // Before the first layout the width is 0, so binding waits for a layout change that
            // calls this method again with the same arguments.
            if (width == 0) {
                LayoutChangeListener(bitmap, start, end, canBeStretch, url).let {
                    layoutListeners.add(it)
                    addOnLayoutChangeListener(it)
                }
                return
            }

            val bitmapDrawable = BitmapDrawable(context.resources, bitmap)

            // Only images wider than the view are narrowed: for a 300 px view and a 400 px bitmap,
            // a stretchable image gets 300, otherwise underscore width times range length, for
            // example 10 × 1 = 10.
            val imageWidth =
                when {
                    width != 0 && bitmap.width > width ->
                        when {
                            canBeStretch -> width
                            else -> widthLetter * textExpectedSize
                        }
                    else -> bitmap.width
                }

            // Height keeps the aspect ratio with integer math: 300 × 100 / 400 = 75 for a 400×100
            // bitmap.
            val imageHeight =
                when {
                    imageWidth < bitmap.width -> imageWidth * bitmap.height / bitmap.width
                    else -> bitmap.height
                }

            bitmapDrawable.setBounds(0, 0, imageWidth, imageHeight)

            val adjustedSize = (baseTextSize * scale)
            val marginY = ((adjustedSize - imageHeight) / 2).toInt()

            val marginX = when {
                imageWidth < bitmap.width -> ((width - imageWidth) / 2)
                else -> 0
            }

            val newDrawable = InsetDrawable(bitmapDrawable, marginX, marginY, marginX, marginY)
            newDrawable.setBounds(0, 0, imageWidth, adjustedSize.toInt())

            // Removes every span getSpans reports for the range, including the colour and size
            // spans applied by build, before the image span is set.
            spannableBuilder.getSpans(start, end, Object::class.java).forEach {
                spannableBuilder.removeSpan(it)
            }

            spannableBuilder.setSpan(
                BaseLineImageSpan(bitmapDrawable),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Refresh is queued and flushed at once; when called off the main looper it is posted
            // instead, and cancelDownloads can remove it before it runs.
            val refreshRunnable = Runnable { refreshSpannable(start, end) }
            pendingBindings.add(refreshRunnable)
            flushPendingBindings()
        }
    }

    override fun startBuilding() {
        // Spans are removed before the characters so no span outlives the text it covered.
        spannableBuilder.clearSpans()
        spannableBuilder.clear()
        postBuildSpans.clear()
        // Captured here so items appended afterwards use the view's current colour and size.
        defaultTextColor = currentTextColor
        baseTextSize = textSize
    }

    override fun build() {
        // Each queued entry is unpacked through the data class component functions, in declaration
        // order.
        postBuildSpans.forEach { (what, start, end, flags) ->
            spannableBuilder.setSpan(what, start, end, flags)
        }
        postBuildSpans.clear()
        // Goes through the overridden setText, so the built text is ellipsized to the current
        // width.
        setText(spannableBuilder, TextView.BufferType.SPANNABLE)
    }

    /**
     * Synchronized on this view, the same lock flushPendingBindings takes.
     */
    @Synchronized
    override fun cancelDownloads() {
        layoutListeners.forEach { removeOnLayoutChangeListener(it) }
        layoutListeners.clear()

        // Each future is cancelled with interruption allowed, then the list is emptied.
        pendingDownloads.forEach { it.cancel(true) }
        pendingDownloads.clear()

        // Removes refreshes that were posted to mainHandler but have not run yet.
        pendingBindings.forEach { mainHandler.removeCallbacks(it) }
        pendingBindings.clear()
        loadingURLs.clear()
    }

    fun clear() {
        // Clearing goes through the presenter and not directly to the buffer.
        presenter.onClearRequested()
    }

    /**
     * Searches the whole buffer, so it reports spans of every item currently built or bound.
     */
    fun <T> getSpans(kind: Class<T>): Array<T> {
        return spannableBuilder.getSpans(0, spannableBuilder.length, kind)
    }

    /**
     * True when no download futures remain and no refresh is queued; loadingURLs is not consulted.
     */
    fun isImagesDownloadedAndDrawn(): Boolean {
        return pendingDownloads.isEmpty() && pendingBindings.isEmpty()
    }

    @Synchronized
    private fun flushPendingBindings() {
        // On the main looper the refresh runs at once, otherwise it is posted; each entry is
        // removed after it is handed off, which the copy-on-write list allows during iteration.
        pendingBindings.forEach {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                it.run()
            } else {
                mainHandler.post(it)
            }
            pendingBindings.remove(it)
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new width changes the ellipsize limit in setText, so the text last given to setText is
        // set again, before truncation.
        if (w > 0 && oldw != w) {
            setText(untruncatedText ?: text, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * The text is ellipsized at the end to a budget of width times maxLines pixels measured as one
     * line, so a 300 px view with two lines allows 600 px; with width 0 or null text nothing is
     * cut.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        untruncatedText = text
        super.setText(
            if (width != 0 && text != null) {
                TextUtils.ellipsize(text, paint, width.toFloat() * maxLines, TextUtils.TruncateAt.END, false, null)
            } else {
                text
            },
            type
        )
    }


    /**
     * Centres text in a container of the given height by changing the baseline shift. With ascent
     * -30 and descent 8, the font height is 38; in a 32 px container the difference is 6, so
     * baselineShift drops by 3, which raises the text. Both the measuring and the drawing paints
     * get the same shift.
     */
    class CenterVerticalSpan(private val containerHeight: Int) : MetricAffectingSpan() {

        private fun TextPaint.applyShift() {
            textSize
            val shiftHeight =
                fontMetrics.run { descent.toInt() - ascent.toInt() - containerHeight }
            baselineShift -= shiftHeight / 2
        }

        override fun updateMeasureState(textPaint: TextPaint) {
            textPaint.applyShift()
        }

        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.applyShift()
        }
    }

    /**
     * Fits the bitmap with centerInside into the requested width and maxHeight, ignoring the
     * requested height. Its key is built from the URL and maxHeight, and equals, hashCode and the
     * disk cache key all use that same string, so Glide's caches treat equal pairs as the same
     * transformation.
     */
    class BitmapFixHeightTransformation(url: String, private val maxHeight: Int) : BitmapTransformation() {

        private val cacheKey = "BitmapFixHeightTransformation_${url}_$maxHeight"
        private val cacheKeyBytes: ByteArray = cacheKey.toByteArray(Key.CHARSET)

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            return TransformationUtils.centerInside(pool, toTransform, outWidth, maxHeight)
        }

        override fun equals(other: Any?): Boolean =
            other is BitmapFixHeightTransformation && other.cacheKey == cacheKey

        override fun hashCode(): Int = cacheKey.hashCode()

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(cacheKeyBytes)
        }
    }

    /**
     * One-shot listener: on the first layout change it unregisters itself, drops itself from
     * layoutListeners and retries bindBitmap, but only while the view is still attached to a
     * window.
     */
    class LayoutChangeListener(val bitmap: Bitmap, val start: Int, val end: Int, val canBeStretch: Boolean, val url: String) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            view?.removeOnLayoutChangeListener(this)
            if (view is CalvevelComponentsTextView) {
                view.layoutListeners.remove(this)
                if (view.isAttachedToWindow) {
                    view.bindBitmap(bitmap, start, end, canBeStretch, url)
                }
            }
        }
    }

    /**
     * Draws its drawable with the bottom at y plus the gap between the font's bottom and descent;
     * y 100, bounds bottom 40, bottom 12 and descent 10 give a translation of 62. The drawable
     * from getDrawable is kept only through a weak reference and fetched again once it has been
     * collected.
     */
    class BaseLineImageSpan(d: Drawable) : ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE) {
        private var cachedDrawable: WeakReference<Drawable>? = null

        private val cachedDrawableRef: Drawable
            get() = cachedDrawable?.get()
                ?: drawable
                    .also { cachedDrawable = WeakReference(it) }

        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            val drawable = cachedDrawableRef
            canvas.save()
            val fm = paint.fontMetricsInt

            val transY = y - drawable.bounds.bottom + (fm.bottom - fm.descent)
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * The first styleable attribute is read as an index into FiraFont.values(); when it is absent
     * (-1), or when there are no attributes at all, FiraMediumSpan is used.
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        typefaceSpan = if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CalvevelComponentsTextView,
                defStyleAttr,
                0
            )
            try {
                val typefaceAttribute = typedArray.getInt(0, -1)
                if (typefaceAttribute != -1) {
                    FiraFont.values()[typefaceAttribute].span
                } else {
                    FiraMediumSpan()
                }
            } finally {
                typedArray.recycle()
            }
        } else {
            FiraMediumSpan()
        }
    }

    /**
     * Span and range queued during building, kept until build applies them with the given flags.
     */
    data class PostBuildSpan(
        val span: Any,
        val start: Int,
        val end: Int,
        val flags: Int
    )
}
