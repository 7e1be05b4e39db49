/*
 * Crops a bitmap on a background thread and then shows it, with a formatted title, in two views.
 * loadCroppedIconAsync queues the crop on AsyncTask's shared executor; the companion crops it and
 * posts the result back through the icon view, so both views are changed on the UI thread.
 */
package com.calvevel.app.pages.card.block

import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import com.calvevel.app.R
import com.calvevel.app.util.ImageCropper

class TitleIconBinder internal constructor(
    private val titleTextView: TextView,
    private val titleIcon: ImageView,
    private val tabApplicationContent: String
) {

    fun loadCroppedIconAsync(original: Bitmap) {
        // The lambda keeps a reference to this binder, and so to its views, until the crop
        // finishes.
        AsyncTask.execute { cropInBackground(original, this) }
    }

    private fun applyTitleAndIcon(bitmap: Bitmap) {
        with(titleTextView) {
            text = resources.getString(R.string.poi_title_with, tabApplicationContent)
            visibility = View.VISIBLE
        }
        titleIcon.run {
            setImageBitmap(bitmap)
            visibility = View.VISIBLE
        }
    }

    private companion object {

        private fun cropInBackground(original: Bitmap, binder: TitleIconBinder) {
            val bitmap = ImageCropper.crop(original)
            // Posting hands the cropped bitmap to the view's UI thread, since Android views must
            // not be touched from the worker thread.
            binder.titleIcon.post {
                showCroppedIcon(binder, bitmap)
            }
        }

        @UiThread
        private fun showCroppedIcon(binder: TitleIconBinder, croppedImage: Bitmap) {
            binder.applyTitleAndIcon(croppedImage)
        }
    }
}
