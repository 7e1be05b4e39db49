/*
 * Places one marker on the map through the MapController and can move it back and forth along a
 * route. addTapAnimatedMarker adds the marker at the route's first point and calls
 * animateToCurrent. Each completed move calls back into advanceIndex, which steps the index and
 * either animates again or, once stop() has set the flag, removes the marker. addInfoMarker
 * instead adds a fixed marker with an inflated info window. Both add methods store their result in
 * the shared marker field, which the animation loop reads.
 */
package com.calvevel.app.map;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.MapController;
import com.calvevel.map.CalvevelMarker;

public class AnimatedMarker
{

    public final MapController mapController;

    public CalvevelMarker marker;

    @DrawableRes
    public int iconRes;

    /**
     * Checked only after a move finishes, so a stopped marker is removed at the end of the leg in
     * progress, not at once.
     */
    public boolean stopped;

    public boolean forward = true;

    /**
     * Starts at 1 because the marker is created at route[0], so the first leg goes to route[1].
     */
    public int index = 1;

    public AnimatedMarker(final MapController pController)
    {
        this(pController, R.drawable.april_fish);
    }

    public AnimatedMarker(final MapController pController, @DrawableRes final int pIconRes)
    {
        mapController = pController;

        iconRes = pIconRes;
    }


    /**
     * Move the index back and forth along the route, then animate to the next step or remove the marker once stopped.
     */
    private void advanceIndex(final LatLng... route)
    {
        // Bounces at the ends. With three points, starting at 1, the index runs 2, 1, 0, 1, 2 and
        // so on, and the direction flips each time an end is reached.
        if (forward)
        {
            if (index >= route.length - 1)
            {
                forward = false;
                index--;
            }
            else
            {
                index++;
            }
        }
        else
        {
            if (index <= 0)
            {
                forward = true;
                index++;
            }
            else
            {
                index--;
            }
        }

        if (!stopped)
        {
            animateToCurrent(route);
        }
        else
        {
            mapController.removeMarker(marker);
        }
    }

    /**
     * Fixed at 1500 ms for every leg, whatever the distance between points.
     */
    private long getStepDuration()
    {
        return 1500;
    }

    private void animateToCurrent(final LatLng... route)
    {
        // Clamps for routes with fewer than two points. With one point, the starting index 1
        // becomes 0, and the -1 that a bounce in advanceIndex can produce also becomes 0.
        if (index >= route.length)
        {
            index = route.length - 1;
        }
        else if (index < 0)
        {
            index = 0;
        }

        // The completion callback re-enters advanceIndex, so each move schedules the next one; the
        // loop ends only through the stopped flag.
        marker.moveToPosition(route[index], getStepDuration(), () -> {
            advanceIndex(route);
        });
    }

    public void addInfoMarker(final LatLng position, @DrawableRes final int pDrawableRes, final String pTitle, final String pDescription)
    {
        // The map icon comes from iconRes, while pDrawableRes is shown only inside the info
        // window.
        final CalvevelMarker.Builder builder = CalvevelMarker.newBuilder(position).icon(iconRes).title(pTitle).infoWindow(true)
                                                       .infoWindowListener(new CalvevelMarker.InfoWindowEventListener()
                                                       {
                                                           @Nullable
                                                           @Override
                                                           public View inflateInfoWindow(@NonNull final Context context, @NonNull final CalvevelMarker calvevelMarker)
                                                           {
                                                               // Inflated without a parent because the view is
                                                               // returned to the caller of this listener rather
                                                               // than attached here.
                                                               final View result = LayoutInflater.from(context).inflate(R.layout.marker_info_window, null, false);

                                                               final ImageView icon = (ImageView) result.findViewById(R.id.marker_info_window_icon);
                                                               icon.setImageResource(pDrawableRes);

                                                               final TextView textView = (TextView) result.findViewById(R.id.marker_info_window_title);
                                                               textView.setText(pTitle);

                                                               final TextView descr = (TextView) result.findViewById(R.id.marker_info_window_description);
                                                               descr.setText(pDescription);
                                                               descr.setTypeface(null, Typeface.ITALIC);

                                                               return result;
                                                           }

                                                           @Override
                                                           public boolean onInfoWindowClick(@NonNull final CalvevelMarker calvevelMarker)
                                                           {
                                                               // Returning true reports the click as handled;
                                                               // nothing else is done.
                                                               return true;
                                                           }
                                                       }

                                                       );

        marker = mapController.addMarker(builder);
    }

    public void addTapAnimatedMarker(final ViewGroup container, final LatLng... route)
    {
        // On each tap, a copy of the icon is placed over the marker's current screen position
        // inside container and animated upward.
        final CalvevelMarker.Builder builder = CalvevelMarker.newBuilder(route[0]).icon(iconRes).tapListener((calvevelMarker) -> {
            final ImageView image = new ImageView(container.getContext());
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            image.setScaleType(ImageView.ScaleType.CENTER);

            image.setImageResource(iconRes);

            final PointF pos = mapController.latLngToPixels(calvevelMarker.getPosition());
            image.setX(pos.x);
            image.setY(pos.y);

            // Animates the view's y from the marker's pixel y to -50, which is above the
            // container's top edge, over 2000 ms with acceleration.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(image, "y", -50);
            animator.setDuration(2000);
            animator.setInterpolator(new AccelerateInterpolator());
            // this is the enclosing AnimatedMarker, since a lambda does not rebind it.
            animator.addListener(new ViewRemovingListener(this, container, image));
            animator.start();

            container.addView(image);

            // Returning true reports the tap as handled.
            return true;
        }).anchors("center");

        marker = mapController.addMarker(builder);

        // Must come after addMarker, because animateToCurrent moves the marker field.
        animateToCurrent(route);
    }

    public void stop()
    {
        stopped = true;
    }
}
