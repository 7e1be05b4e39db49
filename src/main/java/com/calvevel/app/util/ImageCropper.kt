/*
 * Trims fully transparent columns from the left and right of a bitmap and keeps its full height.
 * crop finds the first column with any visible pixel, scans from the right edge back to that
 * column, and cuts the bitmap between the two.
 */
package com.calvevel.app.util

import android.graphics.Bitmap

object ImageCropper {
    @JvmStatic
    fun crop(original: Bitmap): Bitmap {
        val left = findLeftContentEdge(original)
        val height = original.height
        val width = original.width

        // Left equals width when no column has content, so all-transparent or zero-width bitmaps
        // are returned unchanged. Example: width 10 with content in columns 2 to 6 gives left 2,
        // right 6 and cropWidth 7 - 2 = 5.
        if (left in 0 until width) {
            val right = findRightContentEdge(original, left)
            val cropWidth = minOf(right + 1, width) - left
            if (cropWidth <= width) {
                return Bitmap.createBitmap(original, left, 0, cropWidth, height)
            }
        }

        return original
    }

    private fun findLeftContentEdge(original: Bitmap): Int {
        val height = original.height
        val width = original.width
        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixel = original.getPixel(x, y)
                if (!isTransparent(pixel)) {
                    return x
                }
            }
        }
        return width
    }

    private fun findRightContentEdge(original: Bitmap, left: Int): Int {
        val height = original.height
        val width = original.width
        // The scan stops at left, which already holds a visible pixel, so the search ends no
        // further left than that column.
        for (x in width - 1 downTo left) {
            for (y in 0 until height) {
                val pixel = original.getPixel(x, y)
                if (!isTransparent(pixel)) {
                    return x
                }
            }
        }
        return width
    }

    private fun isTransparent(pixel: Int): Boolean {
        // Reads the alpha byte of an ARGB color int. Only alpha exactly 0 counts as transparent,
        // so faint pixels still count as content.
        return ((pixel shr 24) and 0xff) == 0
    }
}
