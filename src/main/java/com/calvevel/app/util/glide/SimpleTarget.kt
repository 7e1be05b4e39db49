package com.calvevel.app.util.glide

import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.util.Util

/**
 * A base [Target] implementation for targets wishing to asynchronously retrieve the size of
 * their view.
 *
 * @see BaseTarget
 */
abstract class SimpleTarget<Z>(
    protected val width: Int = Target.SIZE_ORIGINAL,
    protected val height: Int = Target.SIZE_ORIGINAL
) : BaseTarget<Z>() {
    /**
     * Immediately calls the given [SizeReadyCallback] with the dimensions passed into the
     * constructor.
     *
     * @param cb [com.bumptech.glide.request.target.SizeReadyCallback].
     */
    override fun getSize(cb: SizeReadyCallback) {
        // Throws IllegalArgumentException unless both sizes are positive or SIZE_ORIGINAL; the
        // constructor defaults pass.
        require(Util.isValidDimensions(width, height)) {
            ("Width and height must both be > 0 or Target#SIZE_ORIGINAL,"
                    + " but given width: " + width + " and height: " + height + ", either provide"
                    + " dimensions in the constructor or call override()")
        }
        // The callback runs synchronously and is not retained, which is why removeCallback has
        // nothing to undo.
        cb.onSizeReady(width, height)
    }

    /**
     * Since we have no cb to retain in [getSize],
     * nothing needs to be done as there is no need to notify Glide that this cb is no longer
     * necessary.
     *
     * @param cb [com.bumptech.glide.request.target.SizeReadyCallback].
     */
    override fun removeCallback(cb: SizeReadyCallback) {}
}
