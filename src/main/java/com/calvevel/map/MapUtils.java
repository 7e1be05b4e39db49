/*
 * Works out map and view padding from where edge views sit on screen relative to a container. Each
 * side's inset is the overlap between an edge view and the container, read from
 * getLocationOnScreen plus the measured width or height. A null or GONE edge view gives 0 for that
 * side. The result goes to MapController.setPadding or setPaddingWithNoAnimation, into a returned
 * MapPosition.Builder, or to View.setPadding. Most overloads forward to the eight-argument
 * setMapPaddingAccordingToParent with the animated path. Call these after layout, since measured
 * sizes are 0 until views have been measured.
 */
package com.calvevel.map;

import android.view.View;

import androidx.annotation.NonNull;

public final class MapUtils
{
    /**
     * Screen x of the view's left edge, from the int pair that getLocationOnScreen fills, widened
     * to float.
     */
    public static float getX(View view)
    {
        int[] position = new int[2];
        view.getLocationOnScreen(position);

        return position[0];
    }

    /**
     * Screen y of the view's top edge, read the same way as getX.
     */
    public static float getY(View view)
    {
        int[] position = new int[2];
        view.getLocationOnScreen(position);

        return position[1];
    }

    /**
     * Computes the four insets like the MapController variant but returns a builder instead of
     * applying them. For example, a left view at screen x 0 with width 120 inside a screen at x 0
     * gives start = 120. A right view at x 900 inside a 1080-wide screen at x 0 gives end = 180.
     * Each sum is truncated to int.
     */
    @NonNull
    public static MapPosition.Builder prepareMapPaddingAccordingToParent(
            View screen, View leftPadding, View topPadding, View rightPadding,
            View bottomPadding, int[] animationDurationInMillis)
    {
        int start = leftPadding == null || leftPadding.getVisibility() == View.GONE ? 0 : (int) (getX(leftPadding) +
                leftPadding.getMeasuredWidth() - getX(screen));
        int top = topPadding == null || topPadding.getVisibility() == View.GONE ? 0 : (int) (getY(topPadding) +
                topPadding.getMeasuredHeight() - getY(screen));
        // Right and bottom are measured from the edge view's near edge to the container's far
        // edge, the mirror of left and top.
        int end = rightPadding == null || rightPadding.getVisibility() == View.GONE ? 0 : (int) (getX(screen) +
                screen.getMeasuredWidth() - getX(rightPadding));
        int bottom = bottomPadding == null || bottomPadding.getVisibility() == View.GONE ? 0 : (int) (getY(screen) +
                screen.getMeasuredHeight() - getY(bottomPadding));

        MapPosition.Builder builder = MapPosition.Companion.fromPadding(start, top, end, bottom);

        // When the array is null, inset is not called. Otherwise it must hold at least four
        // values, passed in order.
        if (animationDurationInMillis != null)
        {
            builder.inset(animationDurationInMillis[0], animationDurationInMillis[1],
                    animationDurationInMillis[2], animationDurationInMillis[3]);
        }

        return builder;
    }

    /**
     * Shared computation for the MapController overloads. The flag only picks which controller
     * method gets the insets; both receive the same duration array.
     */
    public static void setMapPaddingAccordingToParent(
            MapController mapController, boolean takeAnimationIntoAccount, View parent,
            View leftAlignedView, View topAlignedView, View rightAlignedView,
            View bottomAlignedView, int[] duration)
    {
        int left = leftAlignedView == null || leftAlignedView.getVisibility() == View.GONE ? 0 : (int) (getX(leftAlignedView) +
                leftAlignedView.getMeasuredWidth() - getX(parent));
        int top = topAlignedView == null || topAlignedView.getVisibility() == View.GONE ? 0 : (int) (getY(topAlignedView) +
                topAlignedView.getMeasuredHeight() - getY(parent));
        int right = rightAlignedView == null || rightAlignedView.getVisibility() == View.GONE ? 0 : (int) (getX(parent) +
                parent.getMeasuredWidth() - getX(rightAlignedView));
        int bottom = bottomAlignedView == null || bottomAlignedView.getVisibility() == View.GONE ? 0 : (int) (getY(parent) +
                parent.getMeasuredHeight() - getY(bottomAlignedView));

        if (takeAnimationIntoAccount)
        {
            mapController.setPadding(left, top, right, bottom, duration);
        }
        else
        {
            mapController.setPaddingWithNoAnimation(left, top, right, bottom, duration);
        }
    }

    /**
     * Same four-side computation, written straight into the view's own padding.
     */
    public static void setViewPadding(
            View view, View leftView, View topView, View rightView,
            View bottomView, @Deprecated boolean takeAnimationIntoAccount)
    {
        int left = leftView == null || leftView.getVisibility() == View.GONE ? 0 : (int) (getX(leftView) +
                leftView.getMeasuredWidth() - getX(view));
        int top = topView == null || topView.getVisibility() == View.GONE ? 0 : (int) (getY(topView) +
                topView.getMeasuredHeight() - getY(view));
        int right = rightView == null || rightView.getVisibility() == View.GONE ? 0 : (int) (getX(view) +
                view.getMeasuredWidth() - getX(rightView));
        int bottom = bottomView == null || bottomView.getVisibility() == View.GONE ? 0 : (int) (getY(view) +
                view.getMeasuredHeight() - getY(bottomView));

        view.setPadding(left, top, right, bottom);
    }

    /**
     * Forwards with a duration of 0 and drops the boolean, so the animated setPadding path runs.
     */
    @Deprecated
    public static void setMapPaddingAccordingToParent(
            MapController mapController, View parent, View leftAlignedView, View topAlignedView,
            View rightAlignedView, View bottomAlignedView, boolean takeAnimationIntoAccount)
    {
        setMapPaddingAccordingToParent(mapController, parent, leftAlignedView, topAlignedView,
                rightAlignedView, bottomAlignedView, 0, takeAnimationIntoAccount);
    }

    /**
     * Drops the boolean, so the animated path runs whatever value is passed.
     */
    @Deprecated
    public static void setMapPaddingAccordingToParent(
            MapController mapController, View parent, View leftAlignedView, View topAlignedView,
            View rightAlignedView, View bottomAlignedView, int animationDurationInMillis, boolean takeAnimationIntoAccount)
    {
        setMapPaddingAccordingToParent(mapController, parent, leftAlignedView, topAlignedView,
                rightAlignedView, bottomAlignedView, animationDurationInMillis);
    }

    public static void setMapPaddingAccordingToParent(
            MapController mapController, View parent, View leftAlignedView, View topAlignedView,
            View rightAlignedView, View bottomAlignedView, int animationDurationInMillis)
    {
        // Copies the single duration into all four array slots.
        setMapPaddingAccordingToParent(mapController, parent, leftAlignedView, topAlignedView,
                rightAlignedView, bottomAlignedView,
                new int[]{animationDurationInMillis, animationDurationInMillis,
                        animationDurationInMillis, animationDurationInMillis});
    }

    /**
     * Drops the boolean and forwards the array unchanged.
     */
    @Deprecated
    public static void setMapPaddingAccordingToParent(
            MapController mapController, View parent, View leftAlignedView, View topAlignedView,
            View rightAlignedView, View bottomAlignedView, int[] animationDurationInMillis, boolean takeAnimationIntoAccount)
    {
        setMapPaddingAccordingToParent(
                mapController,
                parent,
                leftAlignedView,
                topAlignedView,
                rightAlignedView,
                bottomAlignedView,
                animationDurationInMillis);
    }

    /**
     * Always passes true, so MapController.setPadding is used rather than
     * setPaddingWithNoAnimation.
     */
    public static void setMapPaddingAccordingToParent(
            MapController mapController, View parent, View leftAlignedView, View topAlignedView,
            View rightAlignedView, View bottomAlignedView, int[] animationDurationInMillis)
    {
        setMapPaddingAccordingToParent(mapController, true, parent, leftAlignedView,
                topAlignedView, rightAlignedView, bottomAlignedView, animationDurationInMillis);
    }

    public static void setPadding(
            MapController mapController, View mapView, View tabs, View bottomAttach,
            int[] animationDurationInMillis, int bottomPaddingInPixels)
    {
        // With no attached view there is no bottom offset to measure, so padding is left
        // unchanged.
        if (bottomAttach == null)
        {
            return;
        }

        // Uses the laid-out height (getHeight), not the measured height, as the bottom offset.
        setPadding(mapController, mapView, tabs, bottomAttach.getHeight(), animationDurationInMillis,
                bottomPaddingInPixels);
    }

    public static void setPadding(
            MapController mapController, View mapView, View tabs, int bottomOffset,
            int[] animationDurationInMillis, int bottomPaddingInPixels)
    {
        // Top inset is the tabs' bottom edge measured from the map view's top edge. Only top and
        // bottom are set; left and right stay 0.
        int top = tabs == null || tabs.getVisibility() == View.GONE ? 0 : (int) (getY(tabs) +
                tabs.getMeasuredHeight() - getY(mapView));
        // For example, height 1920, top 150 and offset 600 give bottom = 1170. The result goes
        // negative when top plus offset exceeds the map height.
        int bottom = mapView.getHeight() - top - bottomOffset;

        // A null array selects the controller overload that takes the int pixel value. With an
        // array, bottomPaddingInPixels is not passed on.
        if (animationDurationInMillis == null)
        {
            mapController.setPadding(0, top, 0, bottom, bottomPaddingInPixels);
        }
        else
        {
            mapController.setPadding(0, top, 0, bottom, animationDurationInMillis);
        }
    }

    public static void setPadding(
            MapController mapController, View mapView, View tabs, View bottomAttach, int paddingInPixels)
    {
        // A null array routes to the int-taking controller overload.
        setPadding(mapController, mapView, tabs, bottomAttach, null, paddingInPixels);
    }

    public static void setPadding(
            MapController mapController, View mapView, View tabs, int bottomOffset, int paddingInPixels)
    {
        setPadding(mapController, mapView, tabs, bottomOffset, null, paddingInPixels);
    }

    public static void setPadding(
            MapController mapController, View mapView, View tabs, View bottomAttach)
    {
        // Uses 0 for the pixel value.
        setPadding(mapController, mapView, tabs, bottomAttach, 0);
    }

    /**
     * Same top and bottom computation as setPadding, but applied to a returned builder instead of
     * the controller.
     */
    @NonNull
    public static MapPosition.Builder preparePadding(
            View mapView, View tabs, int bottomOffset, int[] animationDurationInMillis, int bottomPaddingInPixels)
    {
        int top = tabs == null || tabs.getVisibility() == View.GONE ? 0 : (int) (getY(tabs) +
                tabs.getMeasuredHeight() - getY(mapView));

        int bottom = mapView.getHeight() - top - bottomOffset;

        MapPosition.Builder builder = MapPosition.Companion.fromPadding(0, top, 0, bottom);

        if (animationDurationInMillis == null)
        {
            // Without an array, the single pixel value goes to the one-argument inset.
            builder.inset(bottomPaddingInPixels);
        }
        else
        {
            builder.inset(animationDurationInMillis[0], animationDurationInMillis[1],
                    animationDurationInMillis[2], animationDurationInMillis[3]);
        }

        return builder;
    }

    @NonNull
    public static MapPosition.Builder preparePadding(
            View mapView, View tabs, int bottomOffset, int bottomPaddingInPixels)
    {
        // Null array, so the builder gets the one-argument inset with bottomPaddingInPixels.
        return preparePadding(mapView, tabs, bottomOffset, null, bottomPaddingInPixels);
    }
}
