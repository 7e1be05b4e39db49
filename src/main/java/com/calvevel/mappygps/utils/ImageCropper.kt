/*
 * Trims fully transparent columns from both sides of a bitmap, keeping every row; each edge is
 * found by scanning columns inward for a pixel whose alpha is nonzero.
 */
package com.calvevel.mappygps.utils

import android.graphics.Bitmap

object ImageCropper {

    /**
     * Returns width when every pixel is transparent.
     */
    private fun findLeftEdge(original: Bitmap): Int {
        val height = original.height
        val width = original.width

        for (x in 0 until width) {
            for (y in 0 until height) {
                if (!isTransparent(original.getPixel(x, y))) return x
            }
        }

        return width
    }

    // Returns the exclusive right bound of the visible content
    private fun findRightEdge(original: Bitmap, minX: Int): Int {
        val height = original.height
        val width = original.width

        // Stops at minX so the right bound is never left of the left edge.
        for (x in width - 1 downTo minX) {
            for (y in 0 until height) {
                if (!isTransparent(original.getPixel(x, y))) return x + 1
            }
        }

        return width
    }

    private fun isTransparent(color: Int): Boolean {
        // Alpha is the top byte of an ARGB int.
        val alpha = (color shr 24) and 0xFF
        return alpha == 0
    }

    @JvmStatic
    fun crop(original: Bitmap): Bitmap {
        val height = original.height
        val width = original.width

        val x = findLeftEdge(original)
        // An all-transparent bitmap yields width and is returned uncropped.
        if (x < 0 || x >= width) {
            return original
        }

        val croppedWidth = findRightEdge(original, x) - x

        return if (croppedWidth <= width) {
            Bitmap.createBitmap(original, x, 0, croppedWidth, height)
        } else {
            original
        }
    }
}
