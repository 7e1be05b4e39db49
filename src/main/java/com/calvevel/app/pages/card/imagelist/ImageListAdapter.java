/*
 * Feeds a ViewPager with one ImageListItemFragment per image, built from the image list on demand,
 * and remembers which page fragment is currently primary so callers can reach it.
 */
package com.calvevel.app.pages.card.imagelist;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvevel.webservices.resource.model.block.CalvevelBlockImage;

import java.util.List;

public class ImageListAdapter extends FragmentStatePagerAdapter {

    public final List<CalvevelBlockImage> images;
    public ImageListItemFragment currentFragment;

    public ImageListAdapter(FragmentManager fm, List<CalvevelBlockImage> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for each request; FragmentStatePagerAdapter handles saving and
        // restoring pages that go off screen.
        return ImageListItemFragment.newInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * The pager reports its current page here; the cast assumes every page came from getItem and
     * so is an ImageListItemFragment.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (ImageListItemFragment) object;
    }

    public ImageListItemFragment getCurrentItem() {
        return currentFragment;
    }

}
