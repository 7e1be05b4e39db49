/*
 * Shows a full-screen, swipeable gallery of block images on a black status bar. getIntent packs
 * the images into the starting Intent; onCreate reads them back and gives them to an
 * ImageListAdapter driving the ViewPager. The same list feeds the crash description, which reports
 * the image URLs.
 */
package com.calvevel.app.pages.card.imagelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseActivity;
import com.calvevel.app.util.CrashDescriptionUtils;
import com.calvevel.utils.Logger;
import com.calvevel.utils.StatusBarUtil;
import com.calvevel.webservices.resource.model.block.CalvevelBlockImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Image list activity.
 */
public class ImageListActivity extends CalvevelBaseActivity {

    /**
     * Fully qualified class name, unlike PanoramicActivity, which tags with the simple name.
     */
    public static final String TAG = ImageListActivity.class.getName();
    /**
     * Intent data.
     */
    public static final String BLOCK_IMAGE_LIST_KEY = "blockImageList";
    /**
     * Image list.
     */
    public ArrayList<CalvevelBlockImage> images;

    /**
     * Creates the intent to start the activity.
     *
     * @param context for intent creation
     * @param images  to display
     * @return started intent
     */
    public static Intent getIntent(final Context context, final List<CalvevelBlockImage> images) {
        // The target class is given explicitly, so the Intent always starts this activity.
        final Intent intent = new Intent(context, ImageListActivity.class);
        // The images are copied into an ArrayList because putParcelableArrayListExtra accepts only
        // ArrayList, and each CalvevelBlockImage must be Parcelable.
        intent.putParcelableArrayListExtra(BLOCK_IMAGE_LIST_KEY, new ArrayList<>(images));
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        setContentView(R.layout.activity_image_list);
        // May be null if the activity was started without the extra, since the Intent is read here
        // with no default.
        images = getIntent().getParcelableArrayListExtra(BLOCK_IMAGE_LIST_KEY);

        // Only logs a warning; the activity still goes on to build the pager with this list.
        if (images == null || images.isEmpty()) {
            Logger.w("blockImageList argument was not found or is empty.");
        }
        // The adapter keeps a reference to the same list object, so this field and the pager share
        // their contents.
        ImageListAdapter adapter = new ImageListAdapter(getSupportFragmentManager(), images);
        ViewPager viewPager = super.findViewById(R.id.carousel_viewpager);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onLocationPermissionResult(int resultCode, int permissionCode) {

    }

    @Override
    public CrashDescriptionUtils.CrashDescriptionListener getCrashDescriptionListener() {
        // Built on request and reads the images field when called, so it reports whatever list is
        // held at that moment.
        return new CrashDescriptionUtils.CrashDescriptionListener() {
            @Override
            public String getDescription() {
                final List<String> imagesUrl = new ArrayList<>();
                // With no list this returns the text of an empty list, "[]"; with two images it
                // returns something like "[urlA, urlB]".
                if (images == null) {
                    return imagesUrl.toString();
                }
                for (final CalvevelBlockImage calvevelBlockImage : images) {
                    imagesUrl.add(calvevelBlockImage.getImageUrl());
                }
                return imagesUrl.toString();
            }
        };
    }

}
