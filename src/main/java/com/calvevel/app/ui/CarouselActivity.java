package com.calvevel.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.calvevel.app.R;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.carousel.CarouselAdapter;

import java.util.ArrayList;

/**
 * Activity used to display image carousels
 */
public class CarouselActivity extends CalvevelActionBarActivity {
    private static final String TAG = CarouselActivity.class.getSimpleName();

    /** key used to retrieve list of images in a bundle */
    private static final String IMAGE_URL_LIST = "imageUrlList";

    /** urls of image to display */
    private ArrayList<String> mImageUrlList;


    /**
     * Create an intent to launch CarouselActivity
     *
     * @param context context to build intent from
     * @param imageUrlList list of url for image to display in carousel
     *
     * @return intent to launch the CarouselActivity
     */
    public static Intent getUrlImagesListIntent(final Context context, final ArrayList<String> imageUrlList) {
        // The list travels as a string ArrayList extra under IMAGE_URL_LIST, which onCreate reads
        // back.
        Intent myIntent = new Intent(context, CarouselActivity.class);
        myIntent.putStringArrayListExtra(IMAGE_URL_LIST, imageUrlList);
        return myIntent;
    }

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.carousel);


        // The list must be present and non-empty, or creation fails with IllegalArgumentException.
        // This also keeps the title's total from ever reading "/ 0".
        mImageUrlList = getIntent().getStringArrayListExtra(IMAGE_URL_LIST);
        if (mImageUrlList == null || mImageUrlList.isEmpty()) {
            throw new IllegalArgumentException(TAG + " : " + IMAGE_URL_LIST + " argument was not found or is empty.");
        }


		PagerAdapter adapter = new CarouselAdapter(super.getSupportFragmentManager(), mImageUrlList);
        ViewPager carouselPager = (ViewPager) super.findViewById(R.id.carousel_viewpager);
        carouselPager.setAdapter(adapter);
        // The title follows the selected page. The first title is set separately below, because
        // onPageSelected does not fire for the initial page.
        carouselPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                CarouselActivity.this.setTitle(getCurrentItemLabel(position));
            }
        });

        // init title
        setTitle(getCurrentItemLabel(carouselPager.getCurrentItem()));

        // up button
        getCalvevelActionBar().setDisplayHomeAsUpEnabled(true);
	}

    @Override
	protected void onStart() {
        super.onStart();
	}

	@Override
	protected void onStop() {
        super.onStop();
	}

    /**
     * Compute action bar title
     *
     * @param currentItemIndex index of displayed item
     *
     * @return action bar title for current item
     */
    private String getCurrentItemLabel(final int currentItemIndex) {
        // Positions are shown 1-based: index 2 of 5 images reads "<label> 3 / 5".
        StringBuffer imagePositionlabel = new StringBuffer(getString(R.string.block_carousel_label_image_title)).append(" ");
        imagePositionlabel.append(currentItemIndex + 1).append(" / ").append(mImageUrlList.size());
        return imagePositionlabel.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected itemid:" + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                Log.e(TAG, "Unhandled item clicked. itemId:" + item.getItemId());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
