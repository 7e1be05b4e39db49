/*
 * Shows seasonal decorations and timed animations across the app for one selected Event. init
 * picks the event, either from the ToggleFeatureHelper override or from the current Calendar,
 * stores it in currentEvent, and schedules that event's full-screen animation on the activity's
 * content view. The other public init methods read currentEvent later to show or hide the hat,
 * menu, footer, card, multipath and behind-map views. They only show decorations once init has
 * stored an event; until then they hide their views, return null or do nothing. The fromToggle
 * flag, also set by init, shortens the repeat delay of the full-screen loops.
 */
package com.calvevel.app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.calvevel.app.R
import com.calvevel.app.util.mapoverlay.MapOverlayBehavior
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx
import com.calvevel.utils.ToggleFeatureHelper

import java.util.Calendar
import java.util.Collections
import java.util.Random

import kotlin.math.sin

object SpecialEventHelper {

    /**
     * Fraction of the multipath container's height that always stays above its top edge. With a
     * 500 px container, y never rises above -100, so at most 400 px show.
     */
    private const val peekRatio = 0.2f

    /**
     * Event stored by the last init call that found one. Every decoration method reads it, and so
     * does the generic flight when it picks its duration. Only code inside this object can write
     * it.
     */
    @JvmStatic
    var currentEvent: Event? = null
        private set

    /**
     * True when init took the event from the toggle override. The full-screen loops then repeat
     * every 10 s instead of every 10 to 15 minutes.
     */
    private var fromToggle = false

    /**
     * Each constant bundles a drawable id for every decoration slot, a count for the behind-map
     * animation and an optional deep-link URL. An id of 0 means the slot has no asset, and the
     * init methods treat 0 as absent through takeIf.
     */
    enum class Event(
            @DrawableRes val hat: Int,
            @DrawableRes val greenPageFooter: Int,
            @DrawableRes val lateralMenu: Int,
            @DrawableRes val fullScreen: Int,
            @DrawableRes val behindMapAnim: Int,
            val behindMapAnimsCount: Int,
            @DrawableRes val behindMapAnimElement: Int,
            @DrawableRes val multiPath: Int,
            @DrawableRes val multiPathRope: Int,
            @DrawableRes val cardContent: Int,
            @DrawableRes val cardContentHighlight: Int,
            val deepLinkUrl: String?
    ) {
        /**
         * behindMapAnimElement is only decoded for its bounds, to size each flying element.
         * behindMapAnim is what the elements show, and the code casts it to an AnimationDrawable.
         */
        Halloween(
                R.drawable.halloween_witch_hat,
                R.drawable.halloween_skeletons_tile,
                R.drawable.halloween_spider_web,
                R.drawable.halloween_witch,
                R.drawable.halloween_bat,
                5,
                R.drawable.halloween_bat_pos_1,
                R.drawable.halloween_spider,
                R.drawable.haloween_rope,
                0,
                0,
                null
        ),
        /**
         * The generic flight lasts 2000 ms for this event instead of 1500 ms. Both card ids are
         * set, so its card cross-fades between two drawables.
         */
        Christmas(
                R.drawable.christmas_hat,
                R.drawable.christmas_lutin_tile,
                R.drawable.christmas_sock,
                R.drawable.christmas_santa,
                R.drawable.christmas_snow,
                10,
                0,
                R.drawable.christmas_down,
                R.drawable.christmas_rope,
                R.drawable.christmas_tree_on,
                R.drawable.christmas_tree_off,
                null
        ),
        /**
         * fullScreen is 0 here because init routes this event to the Lottie animation instead of
         * the generic flight.
         */
        NationalDay(
                R.drawable.national_day_hat,
                R.drawable.national_day_tile,
                R.drawable.national_day_banner,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                null
        ),
        /**
         * fullScreen is set, but init sends this event to prepareFullScreenAnimationForEasterEgg,
         * which flies its own three bell drawables instead.
         */
        EasterEgg(
                R.drawable.easter_egg_aroundme,
                R.drawable.easter_egg_green_page_footer,
                R.drawable.easter_egg_lateral_menu_corner,
                R.drawable.easter_egg_bell_pink_1,
                0,
                0,
                0,
                R.drawable.easter_egg_multipath_item,
                R.drawable.easter_egg_multipath_rope,
                R.drawable.easter_egg_chick_off,
                R.drawable.easter_egg_chick_on,
                null
        ),
        /**
         * This is the only constant with a deep-link URL. Every drawable slot is 0, so each
         * decoration method hides or skips its view. The calendar checks in init never yield it,
         * so only the toggle override selects it.
         */
        AprilFish2019(
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                "http://fr.plans.example/plan/24510-LOL"
        ),
        AprilFish(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null),
        /**
         * This constant and the next set only fullScreen, so of all the decorations they get just
         * the generic full-screen flight.
         */
        Shanti(0, 0, 0, R.drawable.shanti_unicorn, 0, 0, 0, 0, 0, 0, 0, null),
        Francois(0, 0, 0, R.drawable.francois_fullscreen, 0, 0, 0, 0, 0, 0, 0, null),
        /**
         * initBehindMapAnim sends this event down the same falling path as Christmas, so
         * behindMapAnim here supplies the falling elements, ten per call.
         */
        Philemon(
                0,
                0,
                0,
                0,
                R.drawable.philemon_card_content,
                10,
                0,
                R.drawable.philemon_multipath,
                R.drawable.haloween_rope,
                0,
                0,
                null
        );

        /**
         * Inflates one hidden ImageView into group and records it in list, so the Easter loop can
         * later position, animate and reveal it. The loop casts its drawable to an
         * AnimationDrawable.
         */
        private fun addEventView(list: MutableList<ImageView>, inflater: LayoutInflater, group: ViewGroup, @DrawableRes bell : Int) {
            val view = inflater.inflate(R.layout.special_event, group, false) as ImageView
            view.setImageResource(bell)
            view.visibility = View.GONE
            group.addView(view)
            list.add(view)
        }

        /**
         * Adds one hidden image of fullScreen to the content view. After 10 s it starts a
         * self-reposting runnable that flies the image across the screen whenever the listener
         * allows. A run the listener refuses still reposts; reposting stops only once the activity
         * is finishing.
         */
        fun prepareFullScreenAnimation(activity: Activity, listener: FullScreenAnimationListener) {
            val group = activity.findViewById<ViewGroup>(android.R.id.content)
            val animationView = LayoutInflater.from(activity).inflate(R.layout.special_event, group, false) as ImageView
            animationView.setImageResource(fullScreen)
            animationView.visibility = View.GONE
            group.addView(animationView)

            // The Handler binds to the calling thread's looper, and the runnable reposts itself on
            // it.
            val handler = Handler()
            handler.postDelayed(object : Runnable {

                var random = Random()

                // Starts on a random side, then flips after every flight that is shown.
                var goingToRight = random.nextBoolean()

                override fun run() {
                    if (!activity.isFinishing) {

                        if (listener.canDisplayAnim()) {
                            // The flight box is 110 dp wide and three times as tall: at density 2
                            // that is 220 by 660 px.
                            val flightWidth = 110 * Resources.getSystem().displayMetrics.density
                            val flightHeight = 3 * flightWidth

                            // The image starts fully off one edge and ends at the opposite edge.
                            // Going right with width 220, x runs from -220 to the content width.
                            val startX = if (goingToRight) -flightWidth else group.measuredWidth.toFloat()
                            val endX = if (goingToRight) group.measuredWidth.toFloat() else -flightWidth
                            // startY falls in [w, H - 2w): with H = 1920 and w = 220, it lies
                            // between 220 and 1480.
                            val startY = flightWidth + random.nextFloat() * (group.measuredHeight - flightHeight)
                            // endY drifts up to one flightWidth above or below startY.
                            val endY = startY + flightWidth * (random.nextFloat() - 0.5f) * 2

                            animationView.x = startX
                            animationView.y = startY
                            // A rotationY of -180 mirrors the image on rightward flights; 0 leaves
                            // it as drawn for leftward ones.
                            animationView.rotationY = if (goingToRight) -180f else 0f
                            // This Animation moves the view's real x and y, not just its drawn
                            // transform, linearly between the two points by the interpolated time.
                            val animation = object : Animation() {
                                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                                    animationView.x = startX + (endX - startX) * interpolatedTime
                                    animationView.y = startY + (endY - startY) * interpolatedTime
                                }
                            }
                            // The AccelerateInterpolator makes the flight start slow and speed up
                            // toward the far edge.
                            animation.interpolator = AccelerateInterpolator()
                            // Christmas flights last 500 + 1500 = 2000 ms; every other event's
                            // last 1500 ms.
                            var duration = if (currentEvent == Event.Christmas) 500 else 0
                            duration += 1500
                            animation.duration = duration.toLong()
                            animation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {

                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    // Hiding after each flight keeps the view out of sight until
                                    // the next run shows it again.
                                    if (!activity.isFinishing) {
                                        animationView.visibility = View.GONE
                                    }
                                }

                                override fun onAnimationRepeat(animation: Animation) {

                                }
                            })
                            animationView.startAnimation(animation)
                            animationView.visibility = View.VISIBLE

                            goingToRight = !goingToRight
                        }

                        // With the toggle on, runs repeat every 10 s. Otherwise the delay is
                        // 600000 + 300000*r ms, between 10 and 15 minutes.
                        if (fromToggle) {
                            handler.postDelayed(this, 10000)
                        } else {
                            handler.postDelayed(this, (600000 + 300000 * random.nextFloat()).toLong())
                        }
                    }
                }
            }, 10000)
        }

        /**
         * Same scheduling as prepareFullScreenAnimation, but each run flies all three bell views
         * along one shared path. Each bell gets its own shuffled order, scale, vertical offset and
         * start delay.
         */
        fun prepareFullScreenAnimationForEasterEgg(activity: Activity, listener: FullScreenAnimationListener) {
            val group = activity.findViewById<ViewGroup>(android.R.id.content)
            val views = ArrayList<ImageView>()

            val inflater = LayoutInflater.from(activity)
            addEventView(views, inflater, group, R.drawable.easter_egg_bell_blue)
            addEventView(views, inflater, group, R.drawable.easter_egg_bell_orange)
            addEventView(views, inflater, group, R.drawable.easter_egg_bell_pink)

            val handler = Handler()
            handler.postDelayed(object : Runnable {

                var random = Random()

                var goingToRight = random.nextBoolean()

                override fun run() {
                    if (!activity.isFinishing) {
                        if (listener.canDisplayAnim()) {
                            val flightWidth = 110 * Resources.getSystem().displayMetrics.density
                            val flightHeight = 3 * flightWidth
                            val startX = if (goingToRight) -flightWidth else group.measuredWidth.toFloat()
                            val endX = if (goingToRight) group.measuredWidth.toFloat() else -flightWidth
                            val startY = flightWidth + random.nextFloat() * (group.measuredHeight - flightHeight)
                            val endY = startY + flightWidth * (random.nextFloat() - 0.5f) * 2
                            // Shuffling changes which bell gets which start offset on each run.
                            Collections.shuffle(views, random)
                            var i = 0
                            for (view in views) {
                                // Each bell is scaled to between 0.5 and 1 of its size.
                                val scale = 0.5f + 0.5f * random.nextFloat()
                                view.scaleX = scale
                                view.scaleY = scale
                                // delta shifts both the start and end y by the same amount in [0,
                                // flightWidth), so each bell flies a parallel line.
                                val delta = random.nextFloat() * flightWidth
                                val currentStartY = startY + delta
                                view.x = startX
                                view.y = currentStartY
                                val animation = object : Animation() {
                                    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                                        view.x = startX + (endX - startX) * interpolatedTime
                                        view.y = currentStartY + (endY + delta - currentStartY) * interpolatedTime
                                    }
                                }
                                // Each bell flies for 3000 ms. The k-th bell in shuffled order
                                // waits k*(200..299) ms, so the third waits between 400 and 598
                                // ms.
                                animation.duration = 3000L
                                animation.startOffset = (i++ * (200 + random.nextInt(100))).toLong()
                                animation.setAnimationListener(object : Animation.AnimationListener {
                                    override fun onAnimationStart(animation: Animation) {

                                    }

                                    override fun onAnimationEnd(animation: Animation) {
                                        // Stops the frame animation and clears the view animation
                                        // before hiding, so nothing keeps running on the hidden
                                        // bell.
                                        if (!activity.isFinishing) {
                                            (view.drawable as AnimationDrawable).stop()
                                            view.clearAnimation()
                                            view.visibility = View.GONE
                                        }
                                    }

                                    override fun onAnimationRepeat(animation: Animation) {

                                    }
                                })
                                // The frame animation starts together with the flight; the cast
                                // needs each bell drawable to be an AnimationDrawable.
                                view.startAnimation(animation)
                                (view.drawable as AnimationDrawable).start()
                                view.visibility = View.VISIBLE
                            }
                            goingToRight = !goingToRight
                        }

                        if (fromToggle) {
                            handler.postDelayed(this, 10000)
                        } else {
                            handler.postDelayed(this, (600000 + 300000 * random.nextFloat()).toLong())
                        }
                    }
                }
            }, 10000)
        }

        /**
         * Adds a full-size Lottie view at once. After 5 s it plays the view one time, if the
         * activity is not finishing and the listener allows; unlike the other full-screen
         * animations, it never repeats. The listener removes the view from the content view when
         * playback ends.
         */
        fun prepareFullScreenAnimationForNationalDay(activity: Activity, listener: FullScreenAnimationListener) {
            val group = activity.findViewById<ViewGroup>(android.R.id.content)
            val lottieAnimationView = LottieAnimationView(group.context)
            lottieAnimationView.setAnimation(R.raw.national_day_lottie_fireworks)
            group.addView(lottieAnimationView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))

            Handler().postDelayed({
                if (!activity.isFinishing && listener.canDisplayAnim()) {
                    lottieAnimationView.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            group.removeView(lottieAnimationView)
                        }
                    })

                    lottieAnimationView.playAnimation()
                }
            }, 5000L)
        }
    }

    /**
     * Asked before each scheduled full-screen run. Returning false skips that run, but the
     * repeating loops keep their schedule.
     */
    interface FullScreenAnimationListener {

        fun canDisplayAnim(): Boolean
    }

    /**
     * Must run before the other init methods, since they read currentEvent. Each call adds new
     * views and schedules a new animation on the given activity.
     */
    @JvmStatic
    fun init(activity: Activity, listener: FullScreenAnimationListener) {
        val event: Event?

        // Allow event toggling
        val overridenEvent = ToggleFeatureHelper.getSpecialEvent(activity)

        // Any override other than "neutre" takes precedence over the calendar. fromToggle becomes
        // true even when the name matches no constant; valueOf then throws, event is null and init
        // returns.
        if ("neutre" != overridenEvent) {
            fromToggle = true
            event = try {
                Event.valueOf(overridenEvent)
            } catch (e: Exception) {
                null
            }
        } else {
            fromToggle = false
            val now = Calendar.getInstance()

            // The first matching check wins. The four windows fall in different months, so none
            // overlap.
            event = when {
                isHalloween(now) -> Event.Halloween
                isChristmas(now) -> Event.Christmas
                isEasterEgg(now) -> Event.EasterEgg
                isNationalDay(now) -> Event.NationalDay
                else -> null
            }
        }

        // With no event, currentEvent keeps whatever an earlier call stored.
        if (event == null) {
            return
        }

        currentEvent = event

        // EasterEgg and NationalDay have dedicated full-screen animations; every other event uses
        // the generic flight of its fullScreen image.
        when (event) {
            Event.EasterEgg -> event.prepareFullScreenAnimationForEasterEgg(activity, listener)
            Event.NationalDay -> event.prepareFullScreenAnimationForNationalDay(activity, listener)
            else -> event.prepareFullScreenAnimation(activity, listener)
        }
    }

    /**
     * Sets the hat as the view's background and shows it. The view is hidden when there is no
     * event or its hat id is 0; initLateralMenu does the same for its slot.
     */
    @JvmStatic
    fun initHat(view: View) {
        view.let {
            val hat = currentEvent?.hat?.takeIf { it != 0 }
            if (hat != null) {
                it.setBackgroundResource(hat)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    @JvmStatic
    fun initLateralMenu(view: View) {
        view.let {
            val logo = currentEvent?.lateralMenu?.takeIf { it != 0 }
            if (logo != null) {
                it.setBackgroundResource(logo)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Unlike the hat and lateral menu, which set a background, the footer is set as the
     * ImageView's image.
     */
    @JvmStatic
    fun initGreenPage(view: ImageView) {
        view.let {
            val image = currentEvent?.greenPageFooter?.takeIf { it != 0 }
            if (image != null) {
                it.setImageResource(image)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Returns the shown container, or null when the event has no card asset. With a highlight
     * asset, the image cross-fades in 200 ms to the highlight and back. The first switch comes
     * after 1 s, then one every 3 s for as long as the image view keeps showing that drawable.
     */
    @JvmStatic
    fun initCardContent(view: View): View? {
        val cardEvent = currentEvent?.cardContent?.takeIf { it != 0 }
        if (cardEvent != null) {
            val content = view.findViewById<View>(R.id.card_special_event_container)
            content.visibility = View.VISIBLE
            val eventImageView = content.findViewById<ImageView>(R.id.card_special_event_image)
            val highlight = currentEvent?.cardContentHighlight?.takeIf { it != 0 }
            if (highlight != null) {
                // The card drawable is the first layer and the highlight the second, so
                // startTransition fades toward the highlight and reverseTransition fades back.
                val (drawable, transitionDrawable) = with(content.context) {
                    val drawable = ContextCompat.getDrawable(this, cardEvent)!!
                    val highlightedDrawable = ContextCompat.getDrawable(this, highlight)!!
                    Pair(drawable, TransitionDrawable(arrayOf(drawable,
                            highlightedDrawable)))
                }

                eventImageView.setImageDrawable(transitionDrawable)

                val handler = Handler()
                handler.postDelayed(object : Runnable {

                    var showingHighlight = false

                    override fun run() {
                        // Identity check: once anything replaces the transition on the image view,
                        // this run returns without reposting and the loop ends.
                        if (eventImageView.drawable !== transitionDrawable) {
                            return
                        }
                        // showingHighlight tracks which way the last transition ran, so the runs
                        // alternate between fading in and fading out.
                        if (showingHighlight) {
                            transitionDrawable.reverseTransition(200)
                            showingHighlight = false
                        } else {
                            transitionDrawable.startTransition(200)
                            showingHighlight = true
                        }

                        // Only the first run goes through the handler, after 1000 ms; every later
                        // run is posted through the image view, 3000 ms apart.
                        eventImageView.postDelayed(this, 3000)
                    }
                }, 1000)
            } else {
                eventImageView.setImageResource(cardEvent)
            }
            return content
        } else {
            return null
        }
    }

    /**
     * Christmas and Philemon share the falling animation and Halloween gets the flying one; other
     * events add nothing. Both paths read measured sizes, so this needs laid-out views.
     */
    @JvmStatic
    fun initBehindMapAnim(container: ViewGroup, headerView: View, mapSize: Int) {
        when (currentEvent) {
            Event.Christmas, Event.Philemon -> behindMapForChristmas(container)
            Event.Halloween -> behindMapForHalloween(container, headerView, mapSize)
            else -> {}
        }
    }

    /**
     * Spawns behindMapAnimsCount animated views. Each starts at a random spot below the header and
     * map, flies off a random edge and then removes itself.
     */
    private fun behindMapForHalloween(container: ViewGroup, headerView: View, mapSize: Int) {
        val event = currentEvent?.takeIf { it.behindMapAnim != 0 }

        event ?: return

        // Decodes only the bounds of behindMapAnimElement to get its aspect ratio; no pixels are
        // loaded.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }

        BitmapFactory.decodeResource(container.resources, event.behindMapAnimElement, options)

        val ratio = options.outWidth.toDouble() / options.outHeight.toDouble()

        // Each element is 60 dp tall and as wide as the ratio gives: a 100x50 image at density 3
        // becomes 360 by 180 px.
        val elementHeight = (60 * Resources.getSystem().displayMetrics.density).toInt()
        val elementWidth = (elementHeight * ratio).toInt()

        val containerHeight = container.measuredHeight
        val containerWidth = container.measuredWidth

        // Start positions lie below the header plus mapSize, between minY and maxY.
        val minY = headerView.measuredHeight + mapSize

        val maxY = containerHeight - elementHeight
        val maxX = containerWidth - elementWidth

        // Returns when no start position fits, which also keeps both nextInt bounds below
        // positive.
        if (maxX <= 0 || maxY <= minY) {
            return
        }

        val random = Random()
        var i = 0
        val count = event.behindMapAnimsCount

        if (count <= 0) {
            return
        }

        // Because i is incremented at the top of the body, the body runs exactly count times; that
        // is why count <= 0 is rejected first.
        do {
            i++
            val layoutParams = FrameLayout.LayoutParams(elementWidth, elementHeight)
            val ivBat = View(container.context)
            ivBat.setBackgroundResource(event.behindMapAnim)

            container.addView(ivBat, layoutParams)
            val startX = random.nextInt(maxX)
            val startY = random.nextInt(maxY - minY) + minY
            val endX: Int
            val endY: Int

            // Half the flights end past the left or right edge at a random height, the rest past
            // the top or bottom at a random x. That other coordinate ranges from -size to
            // container size - 1.
            if (random.nextBoolean()) {
                endX = if (random.nextBoolean()) -elementWidth else containerWidth
                endY = random.nextInt(containerHeight + elementHeight) - elementHeight
            } else {
                endY = if (random.nextBoolean()) -elementHeight else containerHeight
                endX = random.nextInt(containerWidth + elementWidth) - elementWidth
            }

            ivBat.x = startX.toFloat()
            ivBat.y = startY.toFloat()

            // The cast needs behindMapAnim to be an AnimationDrawable, which plays its frames
            // during the flight.
            val batAnimation = ivBat.background as AnimationDrawable

            batAnimation.start()
            val flight = object : Animation() {

                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    ivBat.x = startX + (endX - startX) * interpolatedTime
                    ivBat.y = startY + (endY - startY) * interpolatedTime
                }
            }
            flight.interpolator = AccelerateInterpolator()
            // Each flight lasts between 750 and 1249 ms.
            flight.duration = (750 + random.nextInt(500)).toLong()
            flight.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // Each element removes itself when its own flight ends.
                    container.removeView(ivBat)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            ivBat.startAnimation(flight)
        } while (i < count)
    }

    /**
     * Drops behindMapAnimsCount images from above the container down to its bottom, each swaying
     * sideways and spinning. Each wrapper is removed 100 ms after its animation ends.
     */
    private fun behindMapForChristmas(container: ViewGroup) {
        val event = currentEvent?.takeIf { it.behindMapAnim != 0 } ?: return

        val random = Random()

        if (event.behindMapAnimsCount <= 0) return

        var i = 0
        do {
            i++

            val elementSize = dpToPx(20 + random.nextInt(40)).toInt()
            // elementSize comes from dpToPx of a random 20..59. The wrapper is 4x elementSize
            // square and holds the element at its top-left. The wrapper does the falling and
            // swaying, while the element itself rotates.
            val elementOuterContainer = FrameLayout(container.context)
            container.addView(elementOuterContainer, FrameLayout.LayoutParams(elementSize * 4, elementSize * 4))

            val element = ImageView(container.context).apply {
                setImageResource(event.behindMapAnim)
            }
            elementOuterContainer.addView(element, FrameLayout.LayoutParams(elementSize, elementSize))

            val containerHeight = container.measuredHeight
            // startY lies between -size and -(10*size - 1), so elements begin above the top at
            // staggered heights: with size 40, from -40 to -399.
            val startY = -elementSize - random.nextInt(9 * elementSize)
            // startX is in [0, width - size).
            val startX = random.nextInt(container.measuredWidth - elementSize)

            elementOuterContainer.translationX = startX.toFloat()
            val oscillationRatio = random.nextFloat()
            // The sideways swing is size..3*size-1 px. The sine runs over 0..oscillationRatio*π, so the
            // drift is at most half a wave.
            val oscillationWidth = (elementSize + random.nextInt(elementSize * 2)).toFloat()
            // Although this animation is started on the element, it moves the wrapper's
            // translation from startY down to containerHeight, while the RotateAnimation spins the
            // element itself.
            val oscillation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    elementOuterContainer.translationY = startY + (containerHeight - startY) * interpolatedTime
                    elementOuterContainer.translationX = (startX + oscillationWidth * sin(interpolatedTime * (oscillationRatio * Math.PI))).toFloat()
                }
            }

            val startRotation = random.nextInt(40) - 20

            // The start angle is -20..19 degrees and the end angle -220..219, both pivoting at the
            // element's center.
            val endRotation = random.nextInt(440) - 220

            val rotation = RotateAnimation(startRotation.toFloat(), endRotation.toFloat(), 0.5f * elementSize, 0.5f * elementSize)

            // Bigger elements fall faster. Duration is 3600 + 0..1999 - 10*size ms, so size 40
            // gives 3200 to 5199 ms.
            val duration = 3600 + random.nextInt(2000) - elementSize * 10

            // With AnimationSet(false), each child keeps its own interpolator; the set's duration
            // applies to both children.
            val animation = AnimationSet(false)
            animation.duration = duration.toLong()
            animation.addAnimation(oscillation)
            animation.addAnimation(rotation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // Posting keeps the removal out of the draw pass that delivers onAnimationEnd.
                    container.postDelayed({ container.removeView(elementOuterContainer) }, 100)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            element.startAnimation(animation)
        } while (i < event.behindMapAnimsCount)
    }

    /**
     * Among the constants, only AprilFish2019 gives a non-null URL.
     */
    @JvmStatic
    fun getDeepLinkUrl(): String? = currentEvent?.deepLinkUrl

    /**
     * Shows the ropes and item when the event has a multiPath drawable, then ties the container's
     * y to the overlay's state and slide.
     */
    fun initMultiPath(specialEventContainer: View, behavior: MapOverlayBehavior<View>) {
        val multiPathEvent = currentEvent?.multiPath?.takeIf { it != 0 }
        if (multiPathEvent == null) {
            specialEventContainer.visibility = View.GONE
        } else {
            specialEventContainer.visibility = View.VISIBLE
            // multiPathRope is used without a 0 check; every constant with a multiPath also sets a
            // rope.
            specialEventContainer.findViewById<ImageView>(R.id.multipath_special_event_ropes).setImageResource(currentEvent!!.multiPathRope)
            specialEventContainer.findViewById<ImageView>(R.id.multipath_special_event).setImageResource(currentEvent!!.multiPath)

            // Waits for the first layout so measuredHeight is known, then unregisters itself so
            // the setup runs once. The container starts fully hidden above its top edge.
            specialEventContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    specialEventContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val maxY = specialEventContainer.measuredHeight.toFloat()
                    specialEventContainer.y = -maxY

                    behavior.addMapOverlayCallback(object : MapOverlayBehavior.MapOverlayCallback {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            when (newState) {
                                // State 3 shows all but the top peekRatio part; state 4 hides the
                                // container fully.
                                3 -> specialEventContainer.y = maxY * -peekRatio
                                4 -> specialEventContainer.y = -maxY
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                            // Follows the slide: offset 1 is capped at -0.2*maxY, offset 0.5 gives
                            // -0.5*maxY and offset 0 gives -maxY.
                            specialEventContainer.y = (slideOffset - 1f).coerceAtMost(-peekRatio) * maxY
                        }
                    })
                }
            })
        }
    }

    /**
     * True from day 28 of October through day 3 of November. && binds tighter than ||, so each
     * month check pairs only with its own day check.
     */
    @VisibleForTesting
    internal fun isHalloween(now: Calendar) = now.get(Calendar.MONTH) == Calendar.OCTOBER && now.get(Calendar.DAY_OF_MONTH) >= 28 || now.get(Calendar.MONTH) == Calendar.NOVEMBER && now.get(Calendar.DAY_OF_MONTH) <= 3

    /**
     * True on days 30 and 31 of December and days 1 and 2 of January.
     */
    @VisibleForTesting
    internal fun isNewYear(now: Calendar) =
        now.get(Calendar.MONTH) == Calendar.DECEMBER &&
                (now.get(Calendar.DAY_OF_MONTH) == 30 || now.get(Calendar.DAY_OF_MONTH) == 31) ||
            now.get(Calendar.MONTH) == Calendar.JANUARY && (now.get(Calendar.DAY_OF_MONTH) == 1 || now.get(Calendar.DAY_OF_MONTH) == 2)

    /**
     * Days 22 through 28 of December, both included.
     */
    @VisibleForTesting
    internal fun isChristmas(now: Calendar) = now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) in 22..28

    /**
     * HOUR_OF_DAY runs 0..23, so day 14 counts at every hour, and day 15 counts only through hour
     * 5.
     */
    @VisibleForTesting
    internal fun isNationalDay(now: Calendar) =
        // starting the 13/07 at 7 PM
        now.get(Calendar.MONTH) == Calendar.JULY &&
                (
                    now.get(Calendar.DAY_OF_MONTH) == 13 && now.get(Calendar.HOUR_OF_DAY) >= 19 ||
                        now.get(Calendar.DAY_OF_MONTH) > 13
                    ) &&
                // ending the 15/07 at 6 AM
                (
                    now.get(Calendar.DAY_OF_MONTH) == 15 && now.get(Calendar.HOUR_OF_DAY) <= 5 ||
                        now.get(Calendar.DAY_OF_MONTH) < 15
                    )

    /**
     * Each listed year has its own four-day window, checked against April last. Every other year,
     * earlier or later, yields false.
     */
    @VisibleForTesting
    internal fun isEasterEgg(now: Calendar) =
        now.get(Calendar.YEAR) <= 2023 &&
            when (now.get(Calendar.YEAR)) {
                2019 -> (19..22).contains(now.get(Calendar.DAY_OF_MONTH))
                2020 -> (10..13).contains(now.get(Calendar.DAY_OF_MONTH))
                2021 -> (2..5).contains(now.get(Calendar.DAY_OF_MONTH))
                2022 -> (15..18).contains(now.get(Calendar.DAY_OF_MONTH))
                2023 -> (7..10).contains(now.get(Calendar.DAY_OF_MONTH))
                else -> false
            } && now.get(Calendar.MONTH) == Calendar.APRIL
}
