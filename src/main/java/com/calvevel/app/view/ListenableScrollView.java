/*
 * NestedScrollView that reports each scroll position change to one optional listener. The listener
 * is dropped when the view leaves the window.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public final class ListenableScrollView extends NestedScrollView
{
    public OnScrollViewListener scrollListener;

    public ListenableScrollView(Context context) { super(context); }

    public ListenableScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public ListenableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollViewListener {
        public void onScrollChanged(final int l, final int t, final int oldl, final int oldt);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared before detaching, so the view stops holding the listener once off screen. A new
        // one must be set after reattaching.
        scrollListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // Read once into a local, so the null check and the call see the same listener.
        final OnScrollViewListener listener = scrollListener;
        if(listener != null)
            listener.onScrollChanged(l, t, oldl, oldt);

        // The listener is notified before the superclass handles the change.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollViewListener(final OnScrollViewListener l) {
        this.scrollListener = l;
    }
}
