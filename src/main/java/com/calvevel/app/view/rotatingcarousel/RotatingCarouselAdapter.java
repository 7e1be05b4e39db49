/*
 * Supplies pages for a looping image carousel: the image list is exposed three times over, and
 * each page maps to an image by its position modulo the image count. A page's bitmap comes from a
 * weak cache or is downloaded, with a progress view shown until it arrives. Images with a link
 * open that URL externally when tapped. RotatingCarouselViewPager resets to the middle copy
 * whenever scrolling stops.
 */
package com.calvevel.app.view.rotatingcarousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calvevel.app.R;
import com.calvevel.app.util.CalvevelBitmapDownloader;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.utils.intents.IntentUtils;
import com.calvevel.webservices.resource.model.block.CalvevelBlockImage;

import java.util.List;
import java.util.WeakHashMap;

public class RotatingCarouselAdapter extends PagerAdapter {
    public final int imageCount;

    public final List<CalvevelBlockImage> images;

    /**
     * Weak keys let an entry go once its image object is not referenced elsewhere; clearCache
     * empties the map when the pager detaches.
     */
    public final WeakHashMap<CalvevelBlockImage, Bitmap> bitmapCache = new WeakHashMap<>();

    public RotatingCarouselAdapter(List<CalvevelBlockImage> images) {
        this.images = images;
        imageCount = images.size();
    }

    @Override
    public int getCount() {
        // For example, 4 images give 12 pages: positions 0-3, 4-7 and 8-11 each cover the whole
        // list. An empty list gives 0 pages.
        return imageCount * 3; // Used to do infinite scroll illusion
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position 9 with 4 images shows image 1.
        final CalvevelBlockImage image = images.get(position % imageCount);
        final Context context = container.getContext();
        final View parent = LayoutInflater.from(context).inflate(R.layout.fragment_rotating_carousel_image, container,
                false);
        final View progressBar = parent.findViewById(R.id.rotating_carousel_fragment_progressbar);
        final ImageView imageView = (ImageView) parent.findViewById(R.id.rotating_carousel_fragment_image);
        if (bitmapCache.containsKey(image)) {
            showBitmap(bitmapCache.get(image), imageView, progressBar);
        } else {
            final String imageUrl = image.getImageUrl();
            // With a null URL nothing is loaded and showBitmap is never called for this page.
            if (imageUrl != null) {
                CalvevelBitmapDownloader.with(context).load(imageUrl).into(new CalvevelBitmapDownloader.BitmapDownloadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        showBitmap(bitmap, imageView, progressBar);
                        // Only bitmaps loaded for the first or last page of the middle copy are
                        // cached; with 4 images these are positions 4 and 7.
                        if (position == imageCount || position == 2 * imageCount - 1) {
                            bitmapCache.put(image, bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed() {
                        // Do nothing
                    }
                });
            }
        }
        if (image.hasLink()) {
            imageView.setOnClickListener(new CalvevelClickListener() {
                @Override
                public void performClick(@NonNull View view) {
                    // The link is trimmed of surrounding whitespace before it is opened.
                    IntentUtils.openExternalUrl(imageView.getContext(), image.getLinkUrl().trim());
                }
            });
        }
        // The inflated page view is returned as the page's key object, which is why
        // isViewFromObject compares by identity.
        container.addView(parent);
        return parent;
    }

    private void showBitmap(Bitmap bitmap, ImageView imageView, View progressBar) {
        progressBar.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void clearCache() {
        bitmapCache.clear();
    }
}
