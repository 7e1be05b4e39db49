package com.calvevel.app.ui;

import android.content.Context;
import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.calvevel.app.ui.carousel.CarouselAdapter;
import com.calvevel.app.ui.carousel.CarouselImageFragment;
import com.calvevel.app.view.ZoomableLayout;

import java.lang.reflect.Field;

/**
 * HorizontalScrollViewPager is a specific implementation of ViewPager which only pages when the
 * potentially zoomed picture of the current item is scrolled to its left or right edge.
 */
public class HorizontalScrollViewPager extends HackyViewPager {
	private static final String TAG = HorizontalScrollViewPager.class.getSimpleName();

    /** true if touch down is on full right, false otherwise */
    private boolean touchDownOnFullRight = false;

    /** true if touch down is on full left, false otherwise */
    private boolean touchDownOnFullLeft = false;

    /** last known X motion */
    private float lastMotionX = -1;

    /** reflective access to ViewPager's id of currently active pointer */
    private Field fieldActivePointerId;

	public HorizontalScrollViewPager(Context context) {
		super(context);
        init(context);
	}

    public HorizontalScrollViewPager(Context context,
                                     final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * ViewPager keeps its active pointer id in a private field. It is looked up once here and read
     * by reflection on each ACTION_MOVE.
     */
    private void init(final Context context) {
        try {
            fieldActivePointerId = ViewPager.class.getDeclaredField("mActivePointerId");
            fieldActivePointerId.setAccessible(true);
        } catch (SecurityException e) {
            Log.e(TAG, "init error: SecurityException", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "init error: NoSuchFieldException", e);
        }
	}

    /**
     * Decides whether the event must be dispatched to children or to this view itself.
     *要阻止左右滑动就在这里block掉
     */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.v(TAG, "onInterceptTouchEvent");

		// check the current strip fragment.
		CarouselAdapter adapter = (CarouselAdapter) getAdapter();
        // Assumes the adapter is a CarouselAdapter. Without a current fragment or zoomable layout,
        // the pager behaves like a plain ViewPager.
        CarouselImageFragment stripFragment = adapter.getCurrentItem();
        if (stripFragment == null) {
            Log.e(TAG, "onInterceptTouchEvent: current stripFragment null - returning");
            return super.onInterceptTouchEvent(ev);
        }
    	
        ZoomableLayout stripLayout = stripFragment.getZoomableLayout();
        if (stripLayout == null) {
            Log.e(TAG, "onInterceptTouchEvent: current stripLayout null - returning");
            return super.onInterceptTouchEvent(ev);
        }

        // 2 fingers -> do nothing
        try {
            // With exactly two pointers the pager never intercepts, leaving pinch zoom to the
            // child.
            if (ev.getPointerCount() == 2) {
                Log.v(TAG, "gonna return false (2nd finger)");
                return false;
            }
    	
        	boolean isFullLeft = stripLayout.isFullLeft();
        	boolean isFullRight = stripLayout.isFullRight();

        	// callback to touch down -> save whether we are on full left/right
        	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownOnFullRight = isFullRight;
                touchDownOnFullLeft = isFullLeft;
                lastMotionX = ev.getX();

                return super.onInterceptTouchEvent(ev);
        	}

        	// callback to touch move -> compute horizontal delta
        	else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
        		final int pointerIndex = MotionEventCompat.findPointerIndex(ev, fieldActivePointerId.getInt(this));
        		final float x = MotionEventCompat.getX(ev, pointerIndex);

        		// dx is relative to the x of the previous move handled here. A negative value
        		// means the finger moves left.
        		final float dx = x - lastMotionX;
                lastMotionX = x;

        		Log.v(TAG, "dx:" + dx);

        		// picture not dragged past its edge -> let the child handle the touch
        		if (!(touchDownOnFullRight && isFullRight && dx < 0)
        				&& !(touchDownOnFullLeft && isFullLeft && dx > 0)) {
                    return false;
        		}
        	}
        } catch (IllegalArgumentException ex) {
        	Log.w(TAG, "onInterceptTouchEvent error: IllegalArgumentException", ex);
        	return false;
        } catch (IllegalAccessException ex) {
			Log.w(TAG, ex.getMessage(), ex);
		} catch (ArrayIndexOutOfBoundsException ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}

    	// Down, up, cancel and edge-drag moves all reach ViewPager's own handling.
    	Log.v(TAG, "gonna return super");
        return super.onInterceptTouchEvent(ev);
	}


}
