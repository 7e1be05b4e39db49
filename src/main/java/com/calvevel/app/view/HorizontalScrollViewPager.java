/*
 * ViewPager whose pages hold a zoomable image that consumes horizontal drags. A drag goes to the
 * pager only once the image is at an edge and is pulled further past it. The pager reads
 * ViewPager's private active pointer id through reflection to find the tracked finger. Edge state
 * recorded at touch-down is compared on each move.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import com.calvevel.app.pages.card.imagelist.ImageListAdapter;
import com.calvevel.app.pages.card.imagelist.ImageListItemFragment;
import com.calvevel.utils.Logger;

import java.lang.reflect.Field;

public class HorizontalScrollViewPager extends ViewPager {

    public static final String TAG = HorizontalScrollViewPager.class.getSimpleName();

    /**
     * Reflective handle on ViewPager's private pointer id. If the lookup fails it stays null, and
     * the exception raised on a move is caught below, so that move is not intercepted.
     */
    public Field activePointerIdField;
    /**
     * Edge state and finger x, captured on each down event.
     */
    public boolean    startFullRight = false;
    public boolean    startFullLeft  = false;
    public float      lastX          = -1;

    public HorizontalScrollViewPager(Context context) {
        super(context);
        findActivePointerField();
    }

    private void findActivePointerField() {
        try {
            activePointerIdField = ViewPager.class.getDeclaredField("mActivePointerId");
            activePointerIdField.setAccessible(true);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // The adapter must be an ImageListAdapter. Any other adapter throws, and the catch
            // below turns that into false.
            ImageListItemFragment currentItem = ((ImageListAdapter) getAdapter()).getCurrentItem();
            if(currentItem == null)
            {
                return super.onInterceptTouchEvent(event);
            }

            ZoomableLayout zoomableLayout = currentItem.getZoomableLayout();
            if(zoomableLayout == null)
            {
               return super.onInterceptTouchEvent(event);
            }

            // With two or more fingers the pager never intercepts, so pinch gestures reach the
            // zoomable layout.
            if(event.getPointerCount() >= 2)
            {
                return false;
            }

            boolean currentFullLeft = zoomableLayout.isFullLeft();
            boolean currentFullRight = zoomableLayout.isFullRight();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startFullRight = currentFullRight;
                    startFullLeft = currentFullLeft;
                    lastX = event.getX();

                    return super.onInterceptTouchEvent(event);
                case MotionEvent.ACTION_MOVE:
                    final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerIdField.getInt(this));
                    float x = MotionEventCompat.getX(event, pointerIndex);
                    // Example: isFullRight held at touch-down and still holds, and x goes from 300
                    // to 280. Then deltaX is −20, and the pager may intercept to change page.
                    float deltaX = x - lastX;
                    lastX = x;

                    // Only let the pager intercept when the image is at an edge and dragged past it
                    if (!((startFullRight && currentFullRight && deltaX < 0)
                            || (startFullLeft && currentFullLeft && deltaX > 0))) {
                        return false;
                    }
            }

            // Other actions and qualifying moves are left to ViewPager's own decision.
            return super.onInterceptTouchEvent(event);

        } catch (Exception e)  {
            Logger.w(e);
        }

        return false;
    }

    public HorizontalScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        findActivePointerField();
    }
}
