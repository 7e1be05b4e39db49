/*
 * Downloads an image by URL into an ImageView, widening bitmaps narrower than the view to fill its
 * width while keeping the aspect ratio.
 */
package com.calvevel.app.view.helpers

import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView

import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.utils.Logger

object VdeImageHelper {
    @JvmStatic
    fun loadVdeImage(vdeImage: ImageView, imageUrl: String?) {
        //Try to get the url image and load it
        if (imageUrl.isNullOrEmpty()) return
        CalvevelBitmapDownloader.with(vdeImage.context).
            load(imageUrl)
            .with(Bitmap.Config.ARGB_8888)
            .into(object : CalvevelBitmapDownloader.BitmapDownloadListener() {
                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    bitmap?: return
                    // Only upscales; a view not yet measured has width 0, so the bitmap is shown
                    // as is. Example: a 540x300 bitmap in a 1080-wide view gets scale 2.0 and
                    // becomes 1080x600.
                    if(bitmap.width < vdeImage.width) {
                        try {
                            val scale = vdeImage.width / bitmap.width.toFloat()
                            val height = bitmap.height
                            val width = bitmap.width
                            val matrix = Matrix()
                            matrix.postScale(scale, scale)
                            val scaledBitmap =
                                Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)

                            vdeImage.setImageBitmap(scaledBitmap)
                        }catch (e:Exception){
                            Logger.e(e)
                            vdeImage.setImageBitmap(bitmap)
                        }
                    }else {
                        vdeImage.setImageBitmap(bitmap)
                    }
                }

                override fun onBitmapFailed() {
                }

            })
    }
}
