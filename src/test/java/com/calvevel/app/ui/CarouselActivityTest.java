/*
 * Opens CarouselActivity with three image URLs and checks that its title reads the one-based page
 * number over the count, first on page one and then after the pager moves to index 2.
 */
package com.calvevel.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.calvevel.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The image carousel of a place's image list: one page an image, the title tells which. */
@RunWith(RobolectricTestRunner.class)
public class CarouselActivityTest {

    @Test
    public void titleFollowsThePageShown() {
        // Three entries give the pager's adapter three pages.
        final Intent intent = CarouselActivity.getUrlImagesListIntent(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png")));
        final CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class, intent).setup().get();
        assertEquals("Image 1 / 3", activity.getTitle().toString());
        final ViewPager pager = activity.findViewById(R.id.carousel_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the third page, so the title becomes "Image 3 / 3": index plus one over the
        // count.
        pager.setCurrentItem(2);
        assertEquals("Image 3 / 3", activity.getTitle().toString());
    }
}
