package com.calvevel.app.util.glide

import android.graphics.drawable.Drawable

import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.Target

/**
 * A base [Target] implementation for empty or placeholder targets to extend. Most targets should
 * implement [SimpleTarget] instead.
 */
abstract class BaseTarget<Z> : Target<Z> {
    /**
     * Null until Glide calls setRequest; Glide reads it back through getRequest to clear or reuse
     * the load bound to this target.
     */
    private var request: Request? = null

    /**
     * Returns whatever setRequest last stored, including null.
     */
    override fun getRequest(): Request? {
        return request
    }

    /**
     * A null argument detaches the target from its previous request.
     */
    override fun setRequest(request: Request?) {
        this.request = request
    }

    /**
     *
     * Does nothing by default although subclasses can optionally override to add animations.
     */
    override fun onLoadStarted(placeholder: Drawable?) {
    }

    /**
     * Does nothing by default although subclasses can optionally override to add animations.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    /**
     * Does nothing by default although subclasses can optionally override to add animations.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    /**
     * Does nothing by default although subclasses can optionally override to add functionality.
     *
     * @see com.bumptech.glide.request.target.Target#onStart()
     */
    override fun onStart() {
    }

    /**
     * Does nothing by default although subclasses can optionally override to add functionality.
     *
     * @see com.bumptech.glide.request.target.Target#onStop()
     */
    override fun onStop() {
    }

    /**
     * Does nothing by default although subclasses can optionally override to add functionality.
     *
     * @see com.bumptech.glide.request.target.Target#onDestroy()
     */
    override fun onDestroy() {
    }
}
