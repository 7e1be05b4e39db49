/*
 * Pager adapter that creates one CarouselImageFragment per URL in the list and records the
 * fragment the pager makes primary, so a caller can reach the page now shown.
 */
package com.calvevel.app.ui.carousel;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One CarouselImageFragment per image URL; remembers the page shown.
 */
public class CarouselAdapter extends FragmentStatePagerAdapter {

    /**
     * Held as given; if the list changes, notifyDataSetChanged must follow, or the pager's count
     * disagrees with getCount.
     */
    private final List<String> mImageUrlList;
    private CarouselImageFragment mCurrentItem;

    public CarouselAdapter(FragmentManager fragmentManager, List<String> imageUrlList) {
        super(fragmentManager);
        mImageUrlList = imageUrlList;
    }

    @Override
    public Fragment getItem(int position) {
        return CarouselImageFragment.newInstance(mImageUrlList.get(position));
    }

    @Override
    public int getCount() {
        return mImageUrlList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the object made by getItem, so the cast holds; the field stays null
        // until the pager sets a first primary page.
        mCurrentItem = (CarouselImageFragment) object;
    }

    public CarouselImageFragment getCurrentItem() {
        return mCurrentItem;
    }
}
