/*
 * Shows a RotatingCarouselAdapter that advances one page every three seconds. Whenever scrolling
 * stops, the pager jumps without animation to the same image in the middle copy, so both
 * directions seem endless. setupCarousel starts on the first page of the middle copy. Detaching
 * stops the timer, saves the page, clears the bitmap cache and drops the adapter; attaching again
 * rebuilds everything at the saved page.
 */
package com.calvevel.app.view.rotatingcarousel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.calvevel.webservices.resource.model.block.CalvevelBlockImage;

import java.util.List;

public class RotatingCarouselViewPager extends ViewPager {

    public static final int AUTO_SCROLL_DELAY = 3000;

    public RotatingCarouselAdapter adapter;

    public int realCount;

    /**
     * Each run advances one page; the page change listener posts it again once the pager settles,
     * which keeps the cycle going.
     */
    public final Runnable autoScrollRunnable = () -> setCurrentItem(getCurrentItem() + 1);

    /**
     * Page to restore on the next startAutoScroll; it stays -1 until setupCarousel runs.
     */
    public int currentPosition = -1;

    public RotatingCarouselViewPager(Context context) {
        super(context);
    }

    public RotatingCarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            startAutoScroll();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(autoScrollRunnable);
        currentPosition = getCurrentItem();
        if (adapter != null) {
            adapter.clearCache();
        }
        setAdapter(null);
        super.onDetachedFromWindow();
    }

    public void setupCarousel(List<CalvevelBlockImage> images) {
        adapter = new RotatingCarouselAdapter(images);
        realCount = images.size();
        currentPosition = realCount;
        startAutoScroll();
    }

    private void startAutoScroll() {
        // Listeners are cleared first so that reattaching does not stack a second
        // PageChangeListener; the new listener starts with userScrolling false.
        clearOnPageChangeListeners();
        setAdapter(adapter);
        addOnPageChangeListener(new PageChangeListener());
        setCurrentItem(currentPosition, false);
        // Removing before posting leaves at most one advance pending.
        removeCallbacks(autoScrollRunnable);
        postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
    }

    public class PageChangeListener implements OnPageChangeListener {

        public boolean userScrolling = false;
        public int position;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Jump back to the middle copy of the pages so scrolling seems endless
                    setCurrentItem(position % realCount + realCount, false);
                    if (!userScrolling) {
                        // userScrolling is never reset in this listener, so after the first drag
                        // automatic advancing stops until startAutoScroll installs a new listener.
                        postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    removeCallbacks(autoScrollRunnable);
                    userScrolling = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // NOP
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // NOP
        }

        @Override
        public void onPageSelected(int position) {
            this.position = position;
        }
    }
}
