package com.calvevel.app.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import com.calvevel.app.R
import com.calvevel.app.util.PoiMarkerHelper
import com.calvevel.app.util.TypeMarker
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * An [android.widget.ImageView] specialization being able to handle branded or rubric markers.
 */
class MarkerImageView : ImageView, PoiMarkerHelper.Callback {
    /**
     * The current marker that has been loaded, or null if not
     */
    private var markerHelper: PoiMarkerHelper? = null
    /**
     * Set on every call to setCalvevelLocation but never read in this class.
     */
    private var mCalvevelLocation: CalvevelLocation? = null

    /**
     * Standard constructors.
     *
     * @param context context
     * @param attrs set
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /*
     * Release the marker as soon as the view is detached.
     */
    override fun onDetachedFromWindow() {
        // Release the marker so nothing is still held once the view leaves the window.
        if (markerHelper != null) {
            markerHelper!!.closeMarker()
            markerHelper = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Set the marker using a calvevel location.
     *
     * @param location calvevel location for which we want to display the icon
     */
    fun setCalvevelLocation(location: CalvevelLocation) {
        // Close the marker from a previous location before loading a new one, so only one helper
        // is ever held.
        if (markerHelper != null) {
            markerHelper!!.closeMarker()
            markerHelper = null
        }

        mCalvevelLocation = location
        // Default point image. It stays when loading fails or when the location has neither a
        // branded URL nor a rubric.
        setImageResource(R.drawable.point)
        val markerURL = location.markerUrl
        val branded = location.isBranded
        // A branded marker needs a non-empty URL. Otherwise the rubric marker is used instead.
        if (branded && markerURL != null && !markerURL.isEmpty()) {
            showBrandedMarker(markerURL)
        } else {
            val rubricId = location.rubricId
            val rubricParent = location.rubricParent
            // A rubric marker is requested only when the id or the parent is non-empty.
            if (rubricId.length > 0 || rubricParent.length > 0) {
                showRubricMarker(rubricId, rubricParent, TypeMarker.from(location))
            }
        }
    }

    /**
     * Show the passed rubric marker.
     */
    private fun showRubricMarker(rubricId: String?, rubricParent: String?, markerImage: TypeMarker) {
        val markerHelper = PoiMarkerHelper(this)
        markerHelper.loadRubricMarker(context, rubricId, rubricParent, markerImage)
        // Kept so it can be closed on detach or on the next location.
        this.markerHelper = markerHelper
    }

    /**
     * Show the passed branded marker.
     */
    private fun showBrandedMarker(markerURL: String) {
        val markerHelper = PoiMarkerHelper(this)
        markerHelper.loadBrandedMarker(context, markerURL, null)
        this.markerHelper = markerHelper
    }

    /**
     * Shows the loaded branded marker.
     */
    override fun onBrandedMarkerLoaded(selectedBitmap: Bitmap, defaultBitmap: Bitmap?) {
        setImageBitmap(selectedBitmap)
    }

    /**
     * Best effort, in case of error, keep the image normally used for pois
     * without marker.
     */
    override fun onMarkerLoadingFailed() {
    }

    override fun onRubricMarkerLoaded(bitmap: Array<Bitmap>) {
        // Only index 1 of the loaded array is shown, so the array must hold at least two entries.
        setImageBitmap(bitmap[1])
    }
}
