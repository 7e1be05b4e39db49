package com.calvevel.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.calvevel.geo.GeoPoint;

/**
 *
 * Classe d'overlay representant un marqueur avec une image
 *
 */
public class Marker extends Overlay {
    private final static String TAG = "Marker";

    /**
     * Pixels the marker is lifted while a drag is in progress. onDraw, onLongPress and the drag
     * animations all use this same value, so they stay in step only if it is changed here.
     */
    protected static int sDragDistance = 50;

    protected Drawable mDrawable;
    protected final int mWidth;
    protected final int mHeight;

    protected int mAnchorX = 0;
    protected int mAnchorY = 0;

    protected GeoPoint mGeoPoint;

    protected Animation mAnimation;

    private final Rect mBounds = new Rect();

    protected PointF mTempPointF = new PointF();

    protected boolean mIsDraggable;
    boolean mDragging = false;
    boolean mDraggingMoved = false;
    float mStartDragX;
    float mStartDragY;
    float mDragDeltaX;
    float mDragDeltaY;

    /**
     * Marqueur construit a partir d'une image animee et d'une position sur la
     * carte.
     * @param gp la position sur la carte.
     * @param animationDrawable
     */
    public Marker(final GeoPoint gp, final AnimationDrawable animationDrawable) {
        mGeoPoint = gp;
        mDrawable = animationDrawable;
        // Width and height are read once from the drawable, so the drawable must be non-null. A
        // drawable with no intrinsic size reports -1 here.
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
        if (mGeoPoint != null) {
            // Markers are ordered by latitude. A marker with no position gets the bottom value of
            // the geopoint range.
            zOrder = mGeoPoint.latitude;
        } else {
            zOrder = MapZOrder.ZORDER_GEOPOINT_RANGE_BOTTOM.getValue();
        }
        // Only this constructor marks the overlay as frame-animated.
        setFrameAnimated(true);
    }

    /**
     * Marqueur construit a partir d'une image et d'une position sur la carte.
     * @param gp la position sur la carte.
     * @param drawable
     */
    public Marker(final GeoPoint gp, final Drawable drawable) {
        mGeoPoint = gp;
        mDrawable = drawable;
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
        if (mGeoPoint != null) {
            zOrder = mGeoPoint.latitude;
        } else {
            zOrder = MapZOrder.ZORDER_GEOPOINT_RANGE_BOTTOM.getValue();
        }
    }

    /**
     * Marqueur construit a partir d'une image, d'une position sur la carte,
     * d'une origine.
     * @param gp la position sur la carte.
     * @param drawable
     * @param anchorX l'absisse de l'origine dans le repere de l'image.
     * @param anchorY l'ordonnee de l'origine dans le repere de l'image.
     */
    public Marker(final GeoPoint gp, final Drawable drawable, final int anchorX, final int anchorY) {
        // The anchor is the pixel of the image placed on the geographic point, measured from the
        // image's top-left corner. For a 40x60 pin, (20, 60) puts its bottom centre on the point.
        this(gp, drawable);
        setAnchor(anchorX, anchorY);
    }

    @Override
    public void setCallback(final MapView mapView) {
        // The MapView becomes the drawable's callback, so an animated drawable invalidates the map
        // on each frame.
        mDrawable.setCallback(mapView);
    }

    /**
     * Definir l'origine du marqueur.
     * @param anchorX l'absisse de l'origine dans le repere de l'image.
     * @param anchorY l'ordonnee de l'origine dans le repere de l'image.
     */
    public void setAnchor(final int anchorX, final int anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    /**
     * @return la largeur de l'image.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return la hauteur de l'image.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return la position sur la carte.
     */
    public GeoPoint getGeoPoint() {
        return mGeoPoint;
    }

    /**
     * Demarrer une animation sur le marqueur
     * @param animation
     * @param aMapView la MapView contenant le marqueur (utile pour postInvalidate).
     */
    public void startAnimation(final Animation animation, final MapView aMapView) {
        // Replaces any running animation. The listener of the replaced animation is not notified.
        mAnimation = animation;
        mAnimation.startAnimation();
        // Before the map is measured there is nothing to redraw, so no invalidation is posted.
        if (aMapView.mMap.isMeasured()) {
            aMapView.postInvalidate();
        }
    }

    /**
     * Demarrer une animation de deplacement du marqueur.
     * @param to nouvelle position du marqueur.
     * @param aMapView la MapView contenant le marqueur (utile pour postInvalidate).
     * @param duration duree du deplacement en millisecondes.
     * @param listener
     */
    public void slideTo(final GeoPoint to, final MapView aMapView, final long duration, final Animation.AnimationListener listener) {
        // The slide is built from the current position before mGeoPoint is overwritten. The marker
        // then stands at the target, and the animation draws it offset back toward the start,
        // shrinking to zero. The target must be non-null because its latitude becomes the z-order.
        final SlideAnimation slide = new SlideAnimation(mGeoPoint, to, duration);
        slide.setAnimationListener(listener);
        startAnimation(slide, aMapView);
        mGeoPoint = to;
        zOrder = mGeoPoint.latitude;
    }

    /**
     * Activer la possibilite de deplacer le marqueur sur la MapView avec
     * l'utilisateur. Par defaut le deplacement n'est pas permis.
     * @param enable
     */
    public void setDraggable(final boolean enable) {
        mIsDraggable = enable;
    }

    /**
     * @param aMapView la MapView contenant le marqueur.
     * @return vrai si le marqueur est entierement visible sur la MapView.
     */
    public boolean isFullyVisible(final MapView aMapView) {
        // Uses the bounds from the last onDraw, including animation and drag lift. Before the
        // first draw the rectangle is empty at (0, 0), and this returns true.
        return mBounds.left >= 0
                && mBounds.top >= 0
                && mBounds.right <= aMapView.getWidth()
                && mBounds.bottom <= aMapView.getHeight();
    }

    @Override
    protected boolean onDraw(final Canvas canvas, final MapConverter converter) {
        boolean redraw = false;
        if (isVisible()) {
            converter.toPixels(mGeoPoint, mTempPointF);

            // Bounds place the anchor on the point. Point (200, 300), size 40x60 and anchor (20,
            // 60) give left 180, top 240, right 220 and bottom 300. The cast truncates the pixel
            // position.
            mBounds.left = (int) mTempPointF.x - mAnchorX;
            mBounds.right = (int) mTempPointF.x + mWidth - mAnchorX;
            mBounds.top = (int) mTempPointF.y - mAnchorY;
            mBounds.bottom = (int) mTempPointF.y + mHeight - mAnchorY;

            // The animation edits mBounds in place and returns true while it needs more frames.
            // onDraw returns that value.
            if ((mAnimation != null) && mAnimation.isRunning) {
                redraw = mAnimation.applyAnimation(mBounds, converter);
            }

            // The lift is applied only before the finger has moved, because once moving, the
            // position set in onTouch already includes the -sDragDistance from onLongPress. It
            // comes after the animation, so DragStartAnimation's +sDragDistance-to-0 offset shows
            // the marker rising from 0 to the full lift.
            if (mDragging && !mDraggingMoved) {
                mBounds.top -= sDragDistance;
                mBounds.bottom -= sDragDistance;
            }

            // mBounds is also the hit area for tap, touch and long press, so those test the
            // position last drawn.
            mDrawable.setBounds(mBounds);
            mDrawable.draw(canvas);
        }
        return redraw;
    }

    @Override
    protected void remove(final MapView aMapView) {
        if (aMapView.mMap.isMeasured()) {
            aMapView.postInvalidate();
        }
    }

    @Override
    protected void add(final MapView aMapView) {
        if (aMapView.mMap.isMeasured()) {
            aMapView.postInvalidate();
        }
    }

    @Override
    protected boolean onTouch(final MotionEvent event, final MapView aMapView) {
        if (isVisible()) {
            final int action = event.getAction();
            // A down inside the marker with a tap listener goes to Overlay.onTouch, which returns
            // false. The event stays unconsumed, so the tap can still be detected.
            if ((action == MotionEvent.ACTION_DOWN)
                    && (mOnTapListener != null)
                    && mBounds.contains((int) event.getX(), (int) event.getY()))
             {
                return super.onTouch(event, aMapView);
            }

            // Dragging starts in onLongPress. Until then, moves and ups are not consumed here.
            if (mDragging) {
                final float x = event.getX();
                final float y = event.getY();
                switch (action) {
                //deplacement du marqueur
                case MotionEvent.ACTION_MOVE:
                    // The finger must travel more than 5 pixels on either axis before the marker
                    // follows, so small jitter after the long press does not move it.
                    if (!mDraggingMoved && ((Math.abs(x - mStartDragX) > 5) || (Math.abs(y
                            - mStartDragY) > 5))) {
                        mDraggingMoved = true;
                    }

                    if (mDraggingMoved) {
                        // Keeps the offset between finger and marker fixed from the long press,
                        // lift included.
                        mGeoPoint = aMapView.getProjection().fromPixels(mDragDeltaX + x,
                                mDragDeltaY + y);
                        zOrder = mGeoPoint.latitude;
                        // redessin
                        aMapView.postInvalidate();
                    }
                    return true;

                // fin du deplacement
                case MotionEvent.ACTION_UP:
                    // A drag that moved ends with a jump. One that never moved drops the lifted
                    // marker back by animating from -sDragDistance to 0 over 100 ms.
                    if (mDraggingMoved) {
                        startAnimation(new JumpAnimation(), aMapView);
                    } else {
                        startAnimation(new TranslateAnimation(0, -sDragDistance, 0, 0, 100), aMapView);
                    }
                    // Both flags are cleared, so the next drag needs a new long press.
                    mDraggingMoved = false;
                    mDragging = false;

                    return true;
                default:
                    break;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean onTap(final MotionEvent event, final MapView aMapView) {
        if (isVisible()) {
            if ((mOnTapListener != null) && mBounds.contains((int) event.getX(), (int) event.getY())) {
                return mOnTapListener.onMarkerTap(this);
            }
        }
        return false;
    }

    @Override
    protected boolean onLongPress(final MotionEvent event, final MapView aMapView) {
        if (isVisible()) {
            final float x = event.getX();
            final float y = event.getY();
            // deplacement du marqueur possible
            if (mIsDraggable && mBounds.contains((int) x, (int) y)) {
                mStartDragX = x;
                mStartDragY = y;
                // This is the offset from finger to marker in pixels, raised by sDragDistance. A
                // marker at (100, 200), a finger at (110, 190) and a distance of 50 give (-10,
                // -40). A finger at (150, 250) then moves the point to pixel (140, 210).
                final PointF pts = aMapView.getProjection().toPixels(mGeoPoint, null);
                mDragDeltaX = pts.x - x;
                mDragDeltaY = pts.y - y - sDragDistance;
                mDragging = true;
                //vibreur
                final Vibrator vibrator = (Vibrator) aMapView.getContext().getSystemService(
                        Context.VIBRATOR_SERVICE);

                // Vibrating needs the VIBRATE permission in the host app.
                vibrator.vibrate(30);

                startAnimation(new DragStartAnimation(), aMapView);
            }
            // clic long sur le marqueur
            if ((mOnLongClickListener != null) && mBounds.contains((int) x, (int) y)) {
                return mOnLongClickListener.onLongClick(this);
            }
        }
        return false;
    }

    /**
     *
     * Classe representant une animation sur un marqueur
     *
     */
    public static abstract class Animation {
        /**
         * Subclasses set mAnimationDuration in milliseconds. mTmpPts holds the two corners (left,
         * top) and (right, bottom) mapped through mMatrix.
         */
        long mAnimationStart = 0;
        long mAnimationDuration = 1000;
        boolean isRunning = false;
        Matrix mMatrix = new Matrix();
        float[] mTmpPts = new float[4];

        private AnimationListener mListener;

        protected Animation() {
        }

        /**
         * Interface notifiee a la fin d'une animation
         *
         */
        public interface AnimationListener {
            /**
             * Appele a la fin de l'animation
             * @param anim
             */
            void onAnimationEnd(Animation anim);
        }

        /**
         * Specifier un listener
         * @param listener
         */
        public void setAnimationListener(final AnimationListener listener) {
            mListener = listener;
        }

        /**
         * Commencer animation
         */
        protected  void startAnimation() {
            // uptimeMillis counts milliseconds since boot, excluding deep sleep. Start and every
            // applyAnimation read the same clock, so elapsed times compare.
            mAnimationStart = SystemClock.uptimeMillis();
            isRunning = true;
        }

        /**
         * Termine l'animation
         */
        protected  void endAnimation() {
            // The listener is called from within applyAnimation, that is, during a draw.
            isRunning = false;
            if (mListener != null) {
                mListener.onAnimationEnd(this);
            }
        }

        /**
         * Adjust bounds in place and return true while elapsed time is under the duration.
         * Otherwise call endAnimation, leave bounds untouched and return false.
         */
        protected abstract boolean applyAnimation(Rect bounds, Projection pj);
    }

    /**
     *
     * Classe respresentant l'animation de deplacement d'un marqueur sur la carte
     *
     */
    public class SlideAnimation extends Animation {
        /**
         * This class is inner, not static, so it is created through a Marker instance.
         */
        final GeoPoint mFrom;
        final GeoPoint mTo;
        final PointF mTempPointF = new PointF();

        /**
         * @param from la position d'origine
         * @param to la position d'arrivee
         * @param duration la duree de l'animation
         */
        public SlideAnimation(final GeoPoint from, final GeoPoint to, final long duration) {
            mFrom = from;
            mTo = to;
            // A zero duration keeps the default of 1000 ms.
            if (duration != 0) {
                mAnimationDuration = duration;
            }
        }

        @Override
        protected boolean applyAnimation(final Rect bounds, final Projection pj) {
            boolean retval;
            final long currentTime = SystemClock.uptimeMillis() - mAnimationStart;
            if (currentTime < mAnimationDuration) {

                // Both points are projected on every frame, so the offset follows zooming and
                // panning during the slide.
                pj.toPixels(mFrom, mTempPointF);
                float x0 = mTempPointF.x;
                float y0 = mTempPointF.y;
                pj.toPixels(mTo, mTempPointF);
                x0 -= mTempPointF.x;
                y0 -= mTempPointF.y;

                final float alpha =  currentTime / (float)mAnimationDuration;

                // At alpha 0 the offset is the full start-minus-target vector; at alpha 1 it is
                // zero. A 100-pixel gap at 250 of 1000 ms leaves 75 pixels.
                mMatrix.setTranslate((1-alpha)*x0, (1-alpha)*y0);

                mTmpPts[0] = bounds.left;
                mTmpPts[1] = bounds.top;
                mTmpPts[2] = bounds.right;
                mTmpPts[3] = bounds.bottom;
                mMatrix.mapPoints(mTmpPts);
                bounds.left = (int) mTmpPts[0];
                bounds.top = (int) mTmpPts[1];
                bounds.right = (int) mTmpPts[2];
                bounds.bottom = (int) mTmpPts[3];
                retval = true;
            } else {
                endAnimation();
                retval = false;
            }
            return retval;
        }
    }

    /**
     *
     * Animation de saut du marqueur
     *
     */
    public static class JumpAnimation extends Animation {

        JumpAnimation() {
            mAnimationDuration = 200;
        }

        @Override
        protected boolean applyAnimation(final Rect bounds, final Projection pj) {
            boolean retval;
            final long currentTime = SystemClock.uptimeMillis() - mAnimationStart;
            if (currentTime < mAnimationDuration) {
                final float alpha = currentTime / (float) mAnimationDuration;
                // The marker goes up for the first half and down for the second. The offset
                // reaches -25 pixels at the midpoint and returns to 0; alpha 0.2 and alpha 0.8
                // both give -10.
                final float off = 50;
                if (alpha < 0.5) {
                    mMatrix.setTranslate(0, -alpha * off);
                } else {
                    mMatrix.setTranslate(0, (alpha - 1) * off);
                }

                mTmpPts[0] = bounds.left;
                mTmpPts[1] = bounds.top;
                mTmpPts[2] = bounds.right;
                mTmpPts[3] = bounds.bottom;
                mMatrix.mapPoints(mTmpPts);
                bounds.left = (int) mTmpPts[0];
                bounds.top = (int) mTmpPts[1];
                bounds.right = (int) mTmpPts[2];
                bounds.bottom = (int) mTmpPts[3];
                retval = true;
            } else {
                endAnimation();
                retval = false;
            }
            return retval;
        }
    }

    /**
     *
     * Classe de translation d'un marqueur
     *
     */
    public static class TranslateAnimation extends Animation {
        float mStartX;
        float mStartY;
        float mEndX;
        float mEndY;

        /**
         * @param startX xOrigine
         * @param startY yOrigine
         * @param endX xArrivee
         * @param endY yArrivee
         * @param duration la duree de l'animation
         */
        public TranslateAnimation(final float startX, final float startY, final float endX, final float endY, final long duration) {
            mStartX = startX;
            mStartY = startY;
            mEndX = endX;
            mEndY = endY;
            mAnimationDuration = duration;
        }

        @Override
        protected boolean applyAnimation(final Rect bounds, final Projection pj) {
            boolean retval;
            final long currentTime = SystemClock.uptimeMillis() - mAnimationStart;
            // The last drawn frame is just short of the end offset. Once time is up, bounds are
            // left untouched, so the marker rests at its unanimated position. A zero duration ends
            // on the first frame.
            if (currentTime < mAnimationDuration) {
                final float alpha = currentTime / (float) mAnimationDuration;
                // Linear interpolation: startY -50 and endY 0 at 40 of 100 ms give -30.
                final float x = mStartX + ((mEndX - mStartX) * alpha);
                final float y = mStartY + ((mEndY - mStartY) * alpha);
                mMatrix.setTranslate(x, y);
                mTmpPts[0] = bounds.left;
                mTmpPts[1] = bounds.top;
                mTmpPts[2] = bounds.right;
                mTmpPts[3] = bounds.bottom;
                mMatrix.mapPoints(mTmpPts);
                bounds.left = (int) mTmpPts[0];
                bounds.top = (int) mTmpPts[1];
                bounds.right = (int) mTmpPts[2];
                bounds.bottom = (int) mTmpPts[3];
                retval = true;
            } else {
                endAnimation();
                retval = false;
            }
            return retval;
        }
    }

    /**
     * Animation de debut de "drag"
     *
     */
    public static class DragStartAnimation extends TranslateAnimation {
        /**
         * The offset goes from +sDragDistance to 0 in 100 ms. onDraw subtracts sDragDistance
         * afterwards, so the visible lift grows from 0 to the full distance.
         */
        DragStartAnimation() {
            super(0, sDragDistance, 0, 0, 100);
        }
    }

    /**
     *
     * Animation d'ajout d'un marqueur
     * Utilise un matriceScale
     *
     */
    public static class AddAnimation extends Animation {
        public AddAnimation() {
            mAnimationDuration = 500;
        }

        @Override
        protected boolean applyAnimation(final Rect bounds, final Projection pj) {
            boolean retval;
            final long currentTime = SystemClock.uptimeMillis() - mAnimationStart;
            if (currentTime < mAnimationDuration) {
                // Integer division happens before conversion to float, so left 181 and right 220
                // give 200. centerY holds the vertical middle of the bounds and is used as a scale
                // pivot.
                final float center = (bounds.left + bounds.right) / 2;
                final float centerY = (bounds.bottom + bounds.top) / 2;
                final float alpha = currentTime / (float) mAnimationDuration;
                // Phase boundaries are fifteenths of the duration (5, 7, 8, 11, 13, 14). With 500
                // ms they fall near 167, 233, 267, 367, 433 and 467 ms.
                final float a = 0.33333333f;
                final float b = 0.46666667f;
                final float c = 0.53333333f;
                final float d = 0.73333333f;
                final float e = 0.86666667f;
                final float f = 0.93333333f;
                final float off = 18;

                //animation verticale et horizontale appliquee au marqueur
                if (alpha < a) {
                    final float x = alpha / a;
                    mMatrix.setScale(1.2f - (0.4f * x), 0.074f + (0.926f * x), center,
                            bounds.bottom);
                    mMatrix.postTranslate(0, -(off * x));
                } else if (alpha < b) {
                    final float x = (alpha - a) / (b - a);
                    mMatrix.setScale(0.8f + (0.3f * x), 1 - (0.2f * x), center, centerY);
                    mMatrix.postTranslate(0, -off);
                } else if (alpha < c) {
                    final float x = (alpha - b) / (c - b);
                    mMatrix.setScale(1.1f - (0.1f * x), 0.8f + (0.2f * x), center, bounds.top);
                    mMatrix.postTranslate(0, -off);
                } else if (alpha < d) {
                    final float x = (alpha - c) / (d - c);

                    // Falls back from 18 pixels up to its own position, unscaled.
                    mMatrix.setTranslate(0, (x - 1) * off);
                } else if (alpha < e) {
                    final float x = (alpha - d) / (e - d);

                    // The last three phases squash to 0.8, stretch to 1.1 and settle at 1.0 in
                    // height, pivoting on the bottom edge.
                    mMatrix.setScale(1, 1 - (0.2f * x), center, bounds.bottom);
                } else if (alpha < f) {
                    final float x = (alpha - e) / (f - e);

                    mMatrix.setScale(1, 0.8f + (0.3f * x), center, bounds.bottom);
                } else {
                    final float x = (alpha - f) / (1 - f);

                    mMatrix.setScale(1, 1.1f - (0.1f * x), center, bounds.bottom);
                }

                mTmpPts[0] = bounds.left;
                mTmpPts[1] = bounds.top;
                mTmpPts[2] = bounds.right;
                mTmpPts[3] = bounds.bottom;
                mMatrix.mapPoints(mTmpPts);
                bounds.left = (int) mTmpPts[0];
                bounds.top = (int) mTmpPts[1];
                bounds.right = (int) mTmpPts[2];
                bounds.bottom = (int) mTmpPts[3];
                retval = true;
            } else {
                endAnimation();
                retval = false;
            }
            return retval;
        }
    } //agrandit puis reduit le marqueur
    /**
     * Grows then shrinks the marker about its centre, keeping the default 1000 ms.
     */
    public static class BlopAnimation extends Animation {
        @Override
        protected boolean applyAnimation(final Rect bounds, final Projection pj) {
            boolean retval;
            final long currentTime = SystemClock.uptimeMillis() - mAnimationStart;
            if (currentTime < mAnimationDuration) {
                final float center = (bounds.left + bounds.right) / 2;
                final float centerY = (bounds.bottom + bounds.top) / 2;
                final float alpha = currentTime / (float) mAnimationDuration;
                // Scale rises as 4*alpha from 0 to just under 2 at half time, then as 2 - alpha
                // from 1.5 down to 1. Alpha 0.25 gives 1 and alpha 0.75 gives 1.25.
                if (alpha < 0.5) {
                    mMatrix.setScale(4 * alpha, 4 * alpha, center, centerY);
                } else {
                    mMatrix.setScale(2 - alpha, 2 - alpha, center, centerY);
                }
                mTmpPts[0] = bounds.left;
                mTmpPts[1] = bounds.top;
                mTmpPts[2] = bounds.right;
                mTmpPts[3] = bounds.bottom;
                mMatrix.mapPoints(mTmpPts);
                bounds.left = (int) mTmpPts[0];
                bounds.top = (int) mTmpPts[1];
                bounds.right = (int) mTmpPts[2];

                bounds.bottom = (int) mTmpPts[3];
                retval = true;
            } else {
                endAnimation();

                retval = false;
            }
            return retval;
        }
    }
}
