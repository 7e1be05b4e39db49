package com.calvevel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.calvevel.common.Convert;
import com.calvevel.geo.Compass;
import com.calvevel.geo.GeoBounds;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceContext;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BackgroundPoiProtos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A View that displays a map.
 * 
 * <h1>Usage</h1>
 * <p>
 * A MapView can be used like a regular View. You can place it directly in your layouts.
 * Modifications on your MapView (panning, zooming etc.) are centralized into the
 * {@link MapController} which can be retrieved using {@link #getController()}.
 * </p>
 * 
 * <p>
 * Additional data displayed on the map are {@link Overlay} instances which can be added to the
 * MapView with {@link #addOverlay(Overlay)}.
 * </p>
 * 
 * <h1>Map Layout</h1>
 * <p>
 * If the background drawable of the MapView is set, its bitmap is used as background of the map.
 * </p>
 */
public class MapView extends ViewGroup {

    private static final String TAG = "MapView";

    /*
     * Bitmap extra width/height for the drawing cache when panning/rotating/zooming the map.
     */
    private static final int BITMAP_DRAWING_CACHE_MARGIN = 200;

    /*
     * Some display flags (dynamic bitfield).
     */
    private static final int FLAG_IDLE = 0x0000;
    private static final int FLAG_SCROLL = 0x0002;
    /**
     * Both animation flags include the 0x0004 bit that ANIMATE_MASK tests: zoom is 0x0008|0x0004
     * and slide is 0x0040|0x0004. Clearing either one with & ~FLAG also clears that shared bit.
     */
    private static final int FLAG_ZOOM_ANIMATE = 0x000C;
    private static final int FLAG_COMPASS = 0x0010;
    private static final int FLAG_ON_FLING = 0x0080;
    private static final int FLAG_SLIDE_ANIMATE = 0x0044;
    /**
     * onTouchEvent tests only this bit, so touches are dropped while either a zoom or a slide
     * animation is running.
     */
    private static final int ANIMATE_MASK = 0x0004;

    /*
     * The map view. Use an Android bitmap to provide a background to the map.
     */
    protected final InternalMap mMap;
    private int mMapViewWidth, mMapViewHeight;

    /*
     * A controller which provides control functions to manipulate the view configuration (zooming,
     * centering, rotating). It interacts with the main map view and makes the changes reflected in
     * the GUI.
     */
    protected final InternalController mController;

    /*
     * Allow to modify, simply, the current view configuration (zoom, center, angle). Since Calvevel
     * uses more than one reference system (map reference, screen reference etc), this class also
     * translates coordinates from one system to another.
     */
    protected final MapConverter mConverter;

    /*
     * Some thing to notify the application of specific gestures. Its implementation is not the same
     * if you are under API level 5 or if your use the Android 2.0 gestures API.
     */
    private final MapGestureDetector mGestureDetector;

    /*
     * The zoom helper used to animate zoom (smooth zooms).
     */
    private final ZoomAnimation mZoomHelper;

    /*
     * The panning helper used to animate scrolling (smooth scrolling).
     */
    private final SlideAnimation mSlideHelper;

    /*
     * Internal state flags.
     */
    private int mPrivateFlags;

    /*
     * The listener of the compass orientation. Registered only if the compass is enabled.
     */
    private final MapCompassListener mCompassListener;

    /*
     * All the list of overlays to be displayed on the map.
     */
    private List<Overlay> mOverlays = new ArrayList<Overlay>();

    /*
     * A drawing cache that represents the screen when user starts panning the map (touch event). It
     * allows to draw the moving background fast (the canvas is translated directly). 
     */
    private Bitmap mDrawingCache;
    private AnimationListener mSlideAnimationListener;

    private OnSizeChangedListener mOnSizeChangedListener;
    private OnCompassChangeListener mOnCompassChangeListener;
    private List<OnScrollListener> mOnScrollListeners = new ArrayList<OnScrollListener>();

    private OnBackgroundPOIClickListener mOnBackgroundPOIClickListener = null;
    private GestureDetector.OnDoubleTapListener mOnSingleTapConfirmed = null;

    private Overlay mBackgroundPopUp;
    private String mBackgroundPOIURL = "local://calvevel_sdk_background_poi";
    private boolean mBackgroundPoiEnabled;

    /*
     * Where to display the Calvevel logo.
     */
    private int mLogoCalvevelX;
    private int mLogoCalvevelY;
    private Bitmap mLogoCalvevel;
    private int mLogoVerticalMargin;
    private int mLogoHorizontalMargin;
    private AlignVertical mLogoVerticalAlignment = AlignVertical.BOTTOM;
    private AlignHorizontal mLogoHorizontalAlignment = AlignHorizontal.RIGHT;

    /*
     * Where to display the copyright. The margin are the distance from the mapview left, right or
     * top edge.
     */
    private Paint mCopyrightPaint;
    private float mCopyrightMarginLeft;
    private float mCopyrightMarginRight;
    private float mCopyrightBlocX;
    private float mCopyrightBlocYFirstLine;
    private AlignVertical mCopyrightVerticalAlignment;
    private float mCopyrightBlocWidth;
    private float mCopyrightBlocXCenter;

    /*
     * Copyright strings and logos from IGN/IA and where to display it. The space between two logos
     * on the line is defined by COPYRIGHT_LOGOS_SPACING_DP. The space between two consecutive
     * copyright lines is defined by COPYRIGHT_LINE_SPACING_DP.
     */
    private String mCopyrightString;
    private float mCopyrightAndLogoVerticalMarginFromEdge;
    private List<String> mCopyrightLines = new ArrayList<String>();
    private Bitmap mLogoIGN;
    private float mCopyrightLogoIGNx;
    private boolean mDisplayLogoIGN; // do not display the IGN logo that isn't in the copyright list
    private Bitmap mLogoIA;
    private float mCopyrightLogoIAx;
    private boolean mDisplayLogoIA; // don't display the IA logo that isn't in the copyright list

    private static final int COPYRIGHT_LOGOS_SPACING_DP = 2;
    private static final int COPYRIGHT_DEFAULT_HORIZONTAL_MARGIN_DP = 4;
    private static final int COPYRIGHT_DEFAULT_VERTICAL_MARGIN_DP = 8;
    private static final int COPYRIGHT_LINES_MAX_COUNT = 2;
    private static final int COPYRIGHT_LINE_SPACING_DP = 12;
    private static final int COPYRIGHT_LINE_SECURITY_MARGIN_DP = 8;

    /*
     * The resource context used by the resource requests.
     */
    private ResourceContext mResourceContext;

    private Drawable mPopUpDrawable = null;
    private ResourceRequest mBackgroundPOIResourceRequest = null;
    private OnResource<BackgroundPoiProtos.BackgroundPoi> mBackgroundPOIOnResource = null;

    /**
     * Simple constructor to use when creating a view from code.
     * 
     * @param context The Context the view is running in, through which it can access the current
     *            theme, resources, etc.
     */
    public MapView(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called when a view is
     * being constructed from an XML file, supplying attributes that were specified in the XML file.
     * All attributes declared inside the map declaration are not attached to a known namespace.
     * This version uses a default style of 0, so the only attribute values applied are those in the
     * Context's Theme and the given AttributeSet.
     * 
     * @param context The Context the view is running in, through which it can access the current
     *            theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            setWillNotDraw(false);

            if(attrs != null) {
                attrs.getAttributeNameResource(android.R.drawable.alert_dark_frame);
            }

            // instantiate the internal objects
            mResourceContext = new ResourceContext(context);

            Drawable drawable = this.getBackground();
            if(drawable instanceof BitmapDrawable) {
                // Only a BitmapDrawable background is used as the map background. Any other
                // drawable is ignored.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                mMap = new InternalMap(getContext(), mResourceContext, bitmap);
            }
            else {
                mMap = new InternalMap(getContext(), mResourceContext);
            }

            mConverter = new MapConverter(mMap);
            mController = new InternalController(this, mMap);
            mMap.setListener(mController);
            mZoomHelper = new ZoomAnimation();
            mSlideHelper = new SlideAnimation();
            mCompassListener = new MapCompassListener();
            // Below API 5 a detector without multi-touch is used. MapGestureDetector2 is chosen
            // from level 5 on.
            if(Integer.parseInt(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
                mGestureDetector = new MapGestureDetector(context, new MapGestureListener());
            }
            else {
                mGestureDetector = new MapGestureDetector2(context, new MapGestureListener());
            }
            mBackgroundPoiEnabled = true;
            configureCopyright();

            // load the Calvevel logo
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            BitmapResource bitmapResource = new BitmapResource();
            mLogoCalvevel = bitmapResource.getBitmap(metrics.densityDpi, "logo-calvevel-plan.png");

            // render the view in software
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        else {
            // In the layout editor every helper stays null. onSizeChanged and the constructor skip
            // all work there, but the other methods do not check for it.
            mCompassListener = null;
            mController = null;
            mConverter = null;
            mGestureDetector = null;
            mMap = null;
            mSlideHelper = null;
            mZoomHelper = null;
        }
    }

    private void configureCopyright() {
        mCopyrightVerticalAlignment = AlignVertical.BOTTOM;
        mCopyrightMarginLeft =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        COPYRIGHT_DEFAULT_HORIZONTAL_MARGIN_DP, getResources().getDisplayMetrics());
        mCopyrightMarginRight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        COPYRIGHT_DEFAULT_HORIZONTAL_MARGIN_DP, getResources().getDisplayMetrics());
        mCopyrightAndLogoVerticalMarginFromEdge =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        COPYRIGHT_DEFAULT_VERTICAL_MARGIN_DP, getResources().getDisplayMetrics());
        mCopyrightPaint = new Paint();
        mCopyrightPaint.setAntiAlias(true);
        mCopyrightPaint.setColor(Color.BLACK);
        mCopyrightPaint.setShadowLayer(2f, 0, 0, Color.WHITE);
        mCopyrightPaint.setTextAlign(Paint.Align.CENTER);
        mCopyrightPaint.setTypeface(Typeface.DEFAULT);
        mCopyrightPaint.setStrokeWidth(1);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = metrics.density;
        // Rounded to the nearest pixel: 8 dp is 12 px at density 1.5 (12.5 truncated) and 16 px at
        // density 2.
        int textSizeInPixel = (int) (8 * scale + 0.5f);
        mCopyrightPaint.setTextSize(textSizeInPixel);
        // load the IGN and IA logos
        BitmapResource logoIgnRes = new BitmapResource();
        mLogoIGN = logoIgnRes.getBitmap(metrics.densityDpi, "logo-IGN-plan.png");
        BitmapResource logoIaRes = new BitmapResource();
        mLogoIA = logoIaRes.getBitmap(metrics.densityDpi, "logo-IA-plan.png");

    }

    /**
     * Sets the margins to use for displaying the logo in the map view.
     * 
     * @param pLogoVerticalMargin Margin from top or bottom edge (in pixels).
     * @param pLogoHorizontlaMargin Margin from left or right edge (in pixels).
     */
    public void setLogoMargins(int pLogoVerticalMargin, int pLogoHorizontlaMargin) {
        // New margins take effect at the next setLogoPosition, which onSizeChanged also calls.
        if(pLogoVerticalMargin < 0) {
            throw new IllegalArgumentException("Logo vertical margin can not be negative.");
        }
        if(pLogoHorizontlaMargin < 0) {
            throw new IllegalArgumentException("Logo horizontal margin can not be negative.");
        }
        mLogoVerticalMargin = pLogoVerticalMargin;
        mLogoHorizontalMargin = pLogoHorizontlaMargin;
    }

    /**
     * A listener to implements to be notify when the user clicks on an existing background point of
     * interest on the map.
     */
    public void setOnBackgroundPOIClickListener(OnBackgroundPOIClickListener pListener) {
        mOnBackgroundPOIClickListener = pListener;
    }

    /**
     * Sets a listener that will get notified when the underlying {@link GestureDetector} detected
     * a confirmed single-tap event not handled by the map.
     * 
     * @see GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(MotionEvent)
     */
    public void setOnSingleTapConfirmed(GestureDetector.OnDoubleTapListener pListener) {
        mOnSingleTapConfirmed = pListener;
    }

    /**
     * Indicate that you will not use anymore this instance of {@link MapView}. All the overlays
     * are removed.
     */
    public void release() {
        disableCompass();
        // This iterates over a copy, so removing overlays inside the loop is allowed.
        for(Overlay overlay : this.getOverlays()) {
            this.removeOverlay(overlay);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            // The cache exists only while the window is visible. It is recycled when the window is
            // hidden and rebuilt at the current size when it is shown again.
            if(mDrawingCache == null) {
                createCacheCanvas();
            }
        }
        else {
            if(mDrawingCache != null) {
                mDrawingCache.recycle();
            }
            mDrawingCache = null;
        }
    }

    /**
     * Enables the compass. The view will rotate around its center, based on the orientation of the
     * device.
     * 
     * @see #disableCompass()
     */
    public void enableCompass() {
        if((mPrivateFlags & FLAG_COMPASS) == 0) {
            // This starts at 0 because the converter carries no rotation at this point, so the
            // first event rotates by the full negated heading.
            mCompassListener.mLastRotate = 0;
            Compass.getInstance(this.getContext()).addListener(mCompassListener);
            mPrivateFlags = mPrivateFlags | FLAG_COMPASS;
            if(mOnCompassChangeListener != null) {
                mOnCompassChangeListener.onCompassChanged(true);
            }
        }
    }

    /**
     * Disables the compass. The view will no longer rotate around its center.
     * 
     * @see #enableCompass()
     */
    public void disableCompass() {
        if((mPrivateFlags & FLAG_COMPASS) == FLAG_COMPASS) {
            Compass.getInstance(this.getContext()).removeListener(mCompassListener);
            mPrivateFlags = mPrivateFlags & ~FLAG_COMPASS;
            // Clears the rotation that MapCompassListener accumulated in the converter.
            mConverter.reset();
            mController.repaint();
            if(mOnCompassChangeListener != null) {
                mOnCompassChangeListener.onCompassChanged(false);
            }
        }
    }

    /**
     * Indicates if the compass is currently enabled.
     * 
     * @see #enableCompass()
     * @see #disableCompass()
     */
    public boolean isCompassEnabled() {
        return (mPrivateFlags & FLAG_COMPASS) == FLAG_COMPASS;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // to customize if add child
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // children are drawn from drawOverlays()
    }

    public PointF getPointXY(GeoPoint gp, PointF pts) {
        return mMap.getPointXY(gp, pts);
    }

    public GeoPoint getGeoPoint(float x, float y) {
        return mMap.getGeoPoint(x, y);
    }

    public GeoBounds getBounds() {
        // The bounds come from the top-right and bottom-left pixels only. Under compass rotation
        // the other two corners can lie outside them.
        GeoPoint gpNorthEast = getGeoPoint(getWidth(), 0);
        GeoPoint gpSouthWest = getGeoPoint(0, getHeight());
        GeoBounds geoBounds = new GeoBounds();
        geoBounds.addPoint(gpNorthEast);
        geoBounds.addPoint(gpSouthWest);
        return geoBounds;
    }

    public void setPopUpDrawable(Drawable pPopUpDrawable) {
        mPopUpDrawable = pPopUpDrawable;
    }

    public void setCopyright(Set<String> copyrights) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        for(String cp : copyrights) {
            sb.append(", ").append(cp);
        }
        mCopyrightString = sb.toString();
        if(mCopyrightString.length() > 0) {
            mCopyrightString = mCopyrightString.substring(1); // remove the leading separator
        }
        computeCopyrightPosition();
    }

    private void computeCopyrightPosition() {
        mCopyrightLines.clear();
        mDisplayLogoIA = false;
        mDisplayLogoIGN = false;
        if(!TextUtils.isEmpty(mCopyrightString)) {

            // Compute which lines to write in the copyright block
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float blocYLineSpacing =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COPYRIGHT_LINE_SPACING_DP,
                            metrics);
            float logoWidth = mLogoCalvevel.getWidth();

            float logoIGNwidth = mLogoIGN.getWidth();
            float logoIAwidth = mLogoIA.getWidth();

            mCopyrightBlocX = mCopyrightMarginLeft;

            // take possible Calvevel logo into account.
            if(mLogoHorizontalAlignment.equals(AlignHorizontal.LEFT)
                    && mCopyrightVerticalAlignment == mLogoVerticalAlignment) {
                mCopyrightBlocX += logoWidth;
            }

            // check if there is some logo to take into account
            if(mCopyrightString.contains("IGN")) {
                mDisplayLogoIGN = true;
                mCopyrightLogoIGNx = mCopyrightBlocX;
                mCopyrightBlocX +=
                        logoIGNwidth
                                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        COPYRIGHT_LOGOS_SPACING_DP, metrics);
            }

            if(mCopyrightString.contains("IA-") || mCopyrightString.contains("IACup")) {
                mDisplayLogoIA = true;
                mCopyrightLogoIAx = mCopyrightBlocX;
                mCopyrightBlocX +=
                        logoIAwidth
                                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        COPYRIGHT_LOGOS_SPACING_DP, metrics);
            }

            // The block spans from its start to the right margin. lineMaxWidth then keeps a
            // further 8 dp of slack.
            mCopyrightBlocWidth = mMapViewWidth - mCopyrightBlocX - mCopyrightMarginRight;
            // take possible Calvevel logo into account.
            if(mLogoHorizontalAlignment.equals(AlignHorizontal.RIGHT)
                    && mCopyrightVerticalAlignment == mLogoVerticalAlignment) {
                mCopyrightBlocWidth -= logoWidth;
            }
            float lineMaxWidth =
                    mCopyrightBlocWidth
                            - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    COPYRIGHT_LINE_SECURITY_MARGIN_DP, metrics);

            // create the copyright lines
            splitCopyrightsToMultipleLines(lineMaxWidth);

            // compute the x and y where to display
            mCopyrightBlocXCenter = mCopyrightBlocX + (mCopyrightBlocWidth / 2);
            if(mCopyrightVerticalAlignment == AlignVertical.TOP) {
                // drawText uses y as the baseline, so a top block starts one line spacing below
                // the margin.
                mCopyrightBlocYFirstLine =
                        mCopyrightAndLogoVerticalMarginFromEdge
                                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        COPYRIGHT_LINE_SPACING_DP, metrics);
            }
            else { // copyright at bottom
                // The first baseline is raised by one spacing per extra line, so the last line
                // sits on height - margin. For example, with height 800, a 16 px margin and 2
                // lines at a 24 px spacing, the baselines are 760 and 784.
                mCopyrightBlocYFirstLine =
                        mMapViewHeight - mCopyrightAndLogoVerticalMarginFromEdge
                                - blocYLineSpacing * (mCopyrightLines.size() - 1);
            }
        }
        postInvalidate(); // update the layout display
    }

    private void splitCopyrightsToMultipleLines(float lineMaxWidth) {
        String lineString = "";
        float lineWidth = 0;
        // trim() removes the space left by setCopyright after it drops the leading comma.
        String[] copyrightWords = mCopyrightString.trim().split(" ");

        for(String word : copyrightWords) {

            // Only word widths are summed. The spaces appended after each word are not measured.
            float wordWidth = mCopyrightPaint.measureText(word);
            // A word wider than a whole line gets a line of its own.
            if(wordWidth > lineMaxWidth) {
                if(lineString.length() > 0) {
                    mCopyrightLines.add(lineString);
                }
                if(mCopyrightLines.size() < COPYRIGHT_LINES_MAX_COUNT) {
                    mCopyrightLines.add(word);
                }
                lineWidth = 0;
                lineString = "";
            }
            else if(lineWidth + wordWidth > lineMaxWidth) {
                // lineString is not empty here. With lineWidth 0 this branch needs wordWidth >
                // lineMaxWidth, and that case took the first branch.
                if(lineString.charAt(0) == '-') {
                    lineString = lineString.substring(1); // remove hypen
                }
                mCopyrightLines.add(lineString); // line is full
                lineString = word + " ";
                lineWidth = wordWidth;
            }
            else {
                lineString += word + " ";
                lineWidth += wordWidth;
            }
            if(mCopyrightLines.size() >= COPYRIGHT_LINES_MAX_COUNT) {
                break; // copyright too long. Limit the copyright lines to max 2 lines.
            }
        }
        // The last partial line is added only if the limit of 2 was not reached. Text past two
        // lines is dropped.
        if(mCopyrightLines.size() < COPYRIGHT_LINES_MAX_COUNT) {
            if(lineString.length() > 0 && lineString.charAt(0) == '-') {
                lineString = lineString.substring(1);
            }
            mCopyrightLines.add(lineString); // add the last incomplete line to the block
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.rgb(192, 191, 187));
        // A true result means something asked for another frame, which keeps redrawing until
        // nothing does.
        if(drawMapLayer(canvas)) {
            postInvalidate();
        }

        drawCalvevelLogoAndCopyright(canvas);
    }

    /*
     * Creates the bitmap used as drawing cache, larger than the view by a margin on each side.
     */
    private void createCacheCanvas() {
        if(mDrawingCache != null) {
            mDrawingCache.recycle();
        }
        // The size is the view plus 200 px on each side. For example, a 480x800 view gives an
        // 880x1200 RGB_565 bitmap: 1,056,000 pixels at 2 bytes each, about 2.1 MB.
        mDrawingCache =
                Bitmap.createBitmap(getWidth() + BITMAP_DRAWING_CACHE_MARGIN * 2, getHeight()
                        + BITMAP_DRAWING_CACHE_MARGIN * 2, Bitmap.Config.RGB_565);
    }

    private void buildMapDrawingCache(boolean cacheOverlays) {
        // Before measurement there is no size to cache, so nothing is built and the previous cache
        // content, if any, is kept.
        if(!isMeasured()) {
            return;
        }
        if(mDrawingCache == null) {
            createCacheCanvas();
        }
        Canvas canvas = new Canvas(mDrawingCache);
        canvas.drawColor(Color.rgb(192, 191, 187));
        // The map fills the whole oversized bitmap, margins included, so panning or zooming out by
        // up to 200 px shows no empty border.
        mMap.drawMap(canvas, canvas.getWidth(), canvas.getHeight(), true);
        // After this translate, overlays drawn in view coordinates land inside the margin-free
        // part of the cache, matching the -200 offset used when the cache is blitted.
        canvas.translate(BITMAP_DRAWING_CACHE_MARGIN, BITMAP_DRAWING_CACHE_MARGIN);
        canvas.concat(mConverter.mInverse);

        if(cacheOverlays) {
            drawOverlays(canvas);
        }
    }

    protected String getBackgroundPOIResourceURL() {
        // The URL is returned only while a background popup is shown.
        return (mBackgroundPopUp != null) ? mBackgroundPOIURL : null;
    }

    protected void closeBackgroundPopUp() {
        if(mBackgroundPopUp != null) {
            removeOverlay(mBackgroundPopUp);
            mBackgroundPopUp = null;
        }
        // This cancels the last request together with the callback it was registered with. Both
        // fields keep their values afterwards.
        if((mBackgroundPOIResourceRequest != null) && (mBackgroundPOIOnResource != null)) {
            ResourceManager resourceManager = ResourceManager.getInstance(mResourceContext);
            resourceManager.cancel(mBackgroundPOIResourceRequest, mBackgroundPOIOnResource);
        }
    }

    protected GeoPoint getBackgroundPopUpPosition() {
        // mBackgroundPopUp is only ever assigned a PopUp2, in onNewResource, so this cast holds.
        return (mBackgroundPopUp != null) ? ((PopUp2) mBackgroundPopUp).getGeoPoint() : null;
    }

    protected void openBackgroundPopUp(String bgPOIResourceURL) {
        this.mBackgroundPOIResourceRequest =
                new ResourceRequest(Resource.ResourceType.BACKGROUNDPOI, bgPOIResourceURL);
        ResourceManager resourceManager = ResourceManager.getInstance(mResourceContext);
        mBackgroundPOIOnResource = new OnResource<BackgroundPoiProtos.BackgroundPoi>() {

            @Override
            public void onNewResource(String resourceURL, ResourceRequest resourceRequest,
                    BackgroundPoiProtos.BackgroundPoi bg) {
                View popView =
                        PopUpViewBuilder.build(MapView.this.getContext(), mResourceContext.getDensity(), bg,
                                mPopUpDrawable);
                GeoBounds geoBounds = new GeoBounds();
                geoBounds.addPoint(Convert.coordinateToGeoPoint(bg.getBox().getNorthEast()));
                geoBounds.addPoint(Convert.coordinateToGeoPoint(bg.getBox().getSouthWest()));
                // The popup is anchored at the middle of the POI box, from its north-east and
                // south-west corners.
                mBackgroundPopUp = new PopUp2(geoBounds.getCenter(), popView);
                MapView.this.addOverlay(mBackgroundPopUp);

                // Before measurement there is no view size to slide within, so the popup is added
                // without moving the map.
                if(MapView.this.isMeasured()) {
                    mController.slideTo(((PopUp2) mBackgroundPopUp).getBestViewCenter());
                }
            }

            @Override
            public void onResourceError(String resourceURL, ResourceRequest resourceRequest,
                    Exception exception) {

            }
        };
        resourceManager.getByCallback(getContext(), mBackgroundPOIResourceRequest,
                mBackgroundPOIOnResource);
    }

    protected boolean drawMapLayer(Canvas canvas) {
        // The modes are matched by exact equality, so a mode is taken only when its flag is the
        // only one set. With the compass on during a zoom, the flags are not exactly
        // FLAG_ZOOM_ANIMATE, so the live compass branch below draws instead of the scaled cache.
        if(mPrivateFlags == (FLAG_ZOOM_ANIMATE)) {
            canvas.save();
            canvas.concat(mConverter.mMatrix);
            // The cache pixel (200, 200) is the view's (0, 0). This offset must match the
            // translate in buildMapDrawingCache, or the cached map and overlays shift by the
            // margin.
            canvas.translate(-BITMAP_DRAWING_CACHE_MARGIN, -BITMAP_DRAWING_CACHE_MARGIN);
            canvas.drawBitmap(mDrawingCache, 0, 0, null);
            canvas.restore();
            drawOverlays(canvas);
            // Returning false means a zoom frame never asks for a redraw from here; ZoomAnimation
            // posts its own invalidations.
            return false;
        }

        if((mPrivateFlags & FLAG_COMPASS) == FLAG_COMPASS)
        {
            canvas.save();
            canvas.concat(mConverter.mMatrix);
            canvas.translate(-BITMAP_DRAWING_CACHE_MARGIN, -BITMAP_DRAWING_CACHE_MARGIN);
            // The map is drawn 200 px larger on every side, so corners that the rotation brings
            // into view are filled. For example, a 480x800 view draws an 880x1200 area.
            mMap.drawMap(canvas, MapView.this.getWidth() + BITMAP_DRAWING_CACHE_MARGIN * 2,
                    MapView.this.getHeight() + BITMAP_DRAWING_CACHE_MARGIN * 2, false);
            canvas.restore();
            return drawOverlays(canvas);
        }

        if(mPrivateFlags == FLAG_SCROLL) {
            canvas.save();
            canvas.concat(mConverter.mMatrix);
            canvas.translate(-BITMAP_DRAWING_CACHE_MARGIN, -BITMAP_DRAWING_CACHE_MARGIN);
            // Overlays are not drawn here because buildMapDrawingCache(true) already baked them
            // into the cache when the scroll started.
            canvas.drawBitmap(mDrawingCache, 0, 0, null);
            canvas.restore();
            return false;
        }

        if(mPrivateFlags == FLAG_ON_FLING) {
            canvas.save();
            canvas.concat(mConverter.mMatrix);
            mMap.drawMap(canvas, true);
            canvas.restore();
            return drawOverlays(canvas);
        }

        canvas.save();
        canvas.concat(mConverter.mMatrix);
        mMap.drawMap(canvas, false);
        canvas.restore();
        return drawOverlays(canvas);
    }

    protected void drawCalvevelLogoAndCopyright(Canvas canvas) {

        // -1 in either coordinate hides the logo. Both fields start at 0.
        if(mLogoCalvevelX != -1 && mLogoCalvevelY != -1) {
            if(mLogoVerticalAlignment == AlignVertical.BOTTOM) {
                canvas.drawBitmap(mLogoCalvevel, mLogoCalvevelX, mLogoCalvevelY
                        - mCopyrightAndLogoVerticalMarginFromEdge, null);
            }
            else {
                canvas.drawBitmap(mLogoCalvevel, mLogoCalvevelX, mLogoCalvevelY
                        + mCopyrightAndLogoVerticalMarginFromEdge, null);
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float copyrightsY = 0;
        if(mDisplayLogoIA) {
            int logoIAHeight = mLogoIA.getScaledHeight(metrics);
            if(mCopyrightVerticalAlignment.equals(AlignVertical.BOTTOM)) {
                copyrightsY =
                        mMapViewHeight - mCopyrightAndLogoVerticalMarginFromEdge - logoIAHeight;
            }
            else {
                copyrightsY = mCopyrightAndLogoVerticalMarginFromEdge;
            }
            canvas.drawBitmap(mLogoIA, mCopyrightLogoIAx, copyrightsY, null);
        }

        if(mDisplayLogoIGN) {
            int logoIGNHeight = mLogoIGN.getScaledHeight(metrics);
            if(mCopyrightVerticalAlignment.equals(AlignVertical.BOTTOM)) {
                copyrightsY =
                        mMapViewHeight - mCopyrightAndLogoVerticalMarginFromEdge - logoIGNHeight;
            }
            else {
                copyrightsY = mCopyrightAndLogoVerticalMarginFromEdge;
            }
            canvas.drawBitmap(mLogoIGN, mCopyrightLogoIGNx, copyrightsY, null);
        }

        // draw the copyright block
        float textY = mCopyrightBlocYFirstLine;
        for(String line : mCopyrightLines) {
            canvas.drawText(line, mCopyrightBlocXCenter, textY, mCopyrightPaint);
            textY +=
                    TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, COPYRIGHT_LINE_SPACING_DP, metrics);
        }
    }

    protected boolean drawOverlays(Canvas canvas) {
        // draw the overlay shadow which are at lowest layer than the overlay
        // note that "draw" method are in order for each overlay, not "drawShadow"
        for(int i = 0, l = mOverlays.size(); i < l; i++) {
            mOverlays.get(i).onDrawShadow(canvas, mConverter);
        }
        boolean redraw = false;
        for(int i = 0, l = mOverlays.size(); i < l; i++) {
            // The non-short-circuit | lets every overlay draw even after one has asked for a
            // redraw.
            redraw = redraw | mOverlays.get(i).onDraw(canvas, mConverter);
        }
        // Child views are drawn only here, because dispatchDraw is overridden to do nothing.
        super.dispatchDraw(canvas);
        return redraw;
    }

    protected void zoomDelta(int delta, float x, float y) {
        // The zoom still pending in a running animation is counted, so quick repeated taps are
        // checked against the level they will reach, not the level shown now.
        int futureZoom = mMap.getZoom() + mZoomHelper.getDeltaZoom() + delta;
        if(!mMap.zoomable(futureZoom)) {
            return;
        }

        // The cache is built only when no animation bit is set, so a run of chained zoom steps
        // keeps scaling the same snapshot.
        if((mPrivateFlags & FLAG_ZOOM_ANIMATE) == 0) {
            buildMapDrawingCache(false); // need to be called before the zoom animation starts
        }
        final int zoomLevel = mMap.getZoom();
        final int nextZoomLevel = zoomLevel + delta;
        // This bound uses the committed zoom plus this step only, not the pending animated delta.
        if(nextZoomLevel >= 1) {
            mZoomHelper.zoom(delta, x, y);
        }
    }

    protected boolean slideBy(int x, int y, AnimationListener listener) {
        mSlideAnimationListener = listener;
        return mSlideHelper.startScroll(x, y, 500);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(!isInEditMode()) {
            mMapViewWidth = w;
            mMapViewHeight = h;
            mMap.setSize(mMapViewWidth, mMapViewHeight);
            mConverter.reset();
            if((mPrivateFlags & FLAG_COMPASS) == FLAG_COMPASS) {
                mConverter.rotate(-mCompassListener.mLastRotate);
            }
            // The order matters. The map gets its size before setLogoPosition, which checks
            // mMap.isMeasured() and reads the measured size. computeCopyrightPosition also uses
            // mMapViewWidth and mMapViewHeight, set just above.
            final List<Overlay> overlays = mOverlays;
            for(int i = 0; i < overlays.size(); i++) {
                overlays.get(i).onSizeChanged(w, h, oldw, oldh, this);
            }
            createCacheCanvas();

            // Every resize places the logo again at the position last set through
            // setLogoPosition, bottom-right by default.
            setLogoPosition(mLogoVerticalAlignment, mLogoHorizontalAlignment);

            super.onSizeChanged(w, h, oldw, oldh);
            if(mOnSizeChangedListener != null) {
                mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    public boolean touchEvent=true;
    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        boolean intercept;
    	if(touchEvent){
    		intercept = false;
    	}else{
    		intercept = true;
    	}
        // When touchEvent is false, or an animation bit is set, the event is refused. It then
        // reaches neither the overlays nor the gesture detector.
        if((mPrivateFlags & ANIMATE_MASK) != 0 || intercept) {
            return false;
        }
        // Overlays get touches first, except during a plain drag. The first overlay that returns
        // true consumes the event and the detector never sees it.
        if(mPrivateFlags != FLAG_SCROLL) {
            final List<Overlay> overlays = mOverlays;
            for(int i = 0; i < overlays.size(); i++) {
                if(overlays.get(i).onTouch(motion, this)) {
                    return true;
                }
            }
        }
        mGestureDetector.onTouchEvent(motion);
        return true;
    }

    public Projection getProjection() {
        return mConverter;
    }

    public MapController getController() {
        return mController;
    }

    /**
     * Adds an overlay ({@link Overlay}) to this {@link MapView}. An overlay already added to this
     * {@link MapView} is not added again.
     * 
     * @param overlay The overlay to be added.
     * @see #removeOverlay(Overlay)
     * @see #clear()
     */
    public void addOverlay(Overlay overlay) {
        if(((overlay != null) && !mOverlays.contains(overlay))) {
            if(overlay.isFrameAnimated()) {
                // Frame-animated overlays get this view as their drawable callback. verifyDrawable
                // accepts any drawable, so their invalidations are honored.
                overlay.setCallback(this);
            }
            mOverlays.add(overlay);
            // The list is kept sorted by the overlays' natural order on every add.
            Collections.sort(mOverlays);
            overlay.add(this);
        }
    }

    /**
     * Removes an overlay ({@link Overlay}) from this {@link MapView}.
     * 
     * @param overlay The overlay to be removed.
     * @see #addOverlay(Overlay)
     * @see #clear()
     */
    public void removeOverlay(Overlay overlay) {
        if(overlay != null) {
            mOverlays.remove(overlay);
            overlay.remove(this);
        }
    }

    /**
     * Removes all the overlays attached to this {@link MapView}.
     * 
     * @see #addOverlay(Overlay)
     * @see #removeOverlay(Overlay)
     */
    public void clear() {
        for(Overlay overlay : this.getOverlays()) {
            this.removeOverlay(overlay);
        }
        mOverlays.clear();
    }

    /**
     * Gets all the {@link Overlay} attached to this {@link MapView}. You get a copy of the list,
     * but the overlays themselves are not copied.
     * 
     * @return A copy of the list containing all the overlays.
     */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    /**
     * Put an Overlay on top of the others.
     * 
     * @param overlay The overlay to be put on top of the others.
     */
    public void putOnTop(Overlay overlay) {
        // This moves the overlay to the end of the list without sorting. The next addOverlay
        // re-sorts and may move it back.
        if(mOverlays.contains(overlay)) {
            mOverlays.remove(overlay);
            mOverlays.add(overlay);
        }
    }

    /**
     * Allows to disable/enable the display of background Points of Interest.
     */
    public void setBackgroundPoi(boolean pEnable) {
        mBackgroundPoiEnabled = pEnable;
        // Disabling also closes any open popup and cancels its pending request.
        if(!pEnable) {
            closeBackgroundPopUp();
        }
    }

    /**
     * Sets a {@link OnSizeChangedListener}.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    /**
     * Indicates if the MapView is fully initialized.
     */
    public boolean isMeasured() {
        return mMap.isMeasured();
    }

    /**
     * An interface that must be implemented to listen to compass changes. You must call
     * {@link MapView#enableCompass()} to receive a callback on this listener.
     * 
     * @see #setOnCompassChangeListener(OnCompassChangeListener)
     * 
     */
    public interface OnCompassChangeListener {

        public void onCompassChanged(boolean pEnable);
    }

    /**
     * Sets a {@link OnCompassChangeListener}.
     */
    public void setOnCompassChangeListener(OnCompassChangeListener listener) {
        mOnCompassChangeListener = listener;
    }

    /**
     * An interface that must be implemented to listen to map scroll.
     * 
     * @see #addOnScrollListener(OnScrollListener)
     * 
     */
    public interface OnScrollListener {

        /**
         * Called as soon a scroll starts.
         * 
         * @param pAnimated Indicates if the scroll was animated or not.
         */
        public void onStart(boolean pAnimated);

        /**
         * Called as soon a scroll ends.
         * 
         * @param pAnimated Indicates if the scroll was animated or not.
         */
        public void onEnd(boolean pAnimated);
    }

    /**
     * Adds a {@link OnScrollListener}.
     * 
     * @param listener listener to add.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    private void notifyScrollStartListeners(boolean pAnimated) {
        for(OnScrollListener listener : mOnScrollListeners) {
            listener.onStart(pAnimated);
        }
    }

    private void notifyScrollEndListeners(boolean pAnimated) {
        for(OnScrollListener listener : mOnScrollListeners) {
            listener.onEnd(pAnimated);
        }
    }

    private boolean openBGPoiFromGeoBounds(GeoBounds bounds) {
        BackgroundPoiProtos.BackgroundPoi background = mMap.getBGPoi(bounds);
        if(background != null) {

            // The tap counts as handled whenever a POI is found, even if neither the listener nor
            // the default popup shows anything.
            boolean handledByListener = false;
            GeoBounds geoBounds = new GeoBounds();
            geoBounds.addPoint(Convert.coordinateToGeoPoint(background.getBox().getNorthEast()));
            geoBounds.addPoint(Convert.coordinateToGeoPoint(background.getBox().getSouthWest()));
            if(mOnBackgroundPOIClickListener != null) {
                handledByListener =
                        mOnBackgroundPOIClickListener.onClick(background, geoBounds.getCenter());
            }

            // The default popup needs mPopUpDrawable. Without it, an unhandled POI opens nothing.
            if(!handledByListener && mPopUpDrawable != null) {
                ResourceRequest resourceRequest =
                        new ResourceRequest(Resource.ResourceType.BACKGROUNDPOI, mBackgroundPOIURL);
                ResourceManager resourceManager = ResourceManager.getInstance(mResourceContext);
                // The POI is stored under the local URL and then read back through
                // openBackgroundPopUp, so the popup is built in the resource callback.
                resourceManager.set(this.getContext(), resourceRequest,
                        ProtoUtils.toByteArrayOutputStream(background));

                openBackgroundPopUp(mBackgroundPOIURL);
            }
            return true;
        }
        return false;
    }

    protected class MapGestureListener implements MapGestureDetector.OnCalvevelGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onScrollStateChange(int state) {
            switch(state) {
                case MapGestureDetector.SCROLL_STATE_IDLE: // scroll end

                    // sets the map to come back to null point
                    if((mPrivateFlags & FLAG_SCROLL) == FLAG_SCROLL
                            || (mPrivateFlags & FLAG_ON_FLING) == FLAG_ON_FLING) {
                        mPrivateFlags = mPrivateFlags & ~FLAG_SCROLL;
                        mPrivateFlags = mPrivateFlags & ~FLAG_ON_FLING;
                        // The pan existed only as a converter translation. Here it is committed by
                        // moving the map center to the geo point now under the hotspot, and then
                        // the translation is dropped.
                        mController.setCenter(mConverter.fromPixels(mMap.getHotspotX(), mMap
                                .getHotspotY()), false);
                        mConverter.reset();
                    }
                    // End listeners are called on every scroll end, even when no scroll or fling
                    // flag was set.
                    notifyScrollEndListeners(false);
                    break;
                case MapGestureDetector.SCROLL_STATE_TOUCH_SCROLL: // scroll start

                    mPrivateFlags = mPrivateFlags | FLAG_SCROLL;

                    // Overlays are cached with the map because the scroll branch of drawMapLayer
                    // blits only the cache.
                    buildMapDrawingCache(true);
                    if((mPrivateFlags & FLAG_COMPASS) == FLAG_COMPASS) {
                        // Panning does not keep compass rotation. Disabling the compass also
                        // resets the converter before the pan starts.
                        disableCompass();
                    }
                    if(mOnScrollListeners != null) {
                        notifyScrollStartListeners(false);
                    }
                    break;
                case MapGestureDetector.SCROLL_STATE_FLING: // fling
                    if((mPrivateFlags & FLAG_SCROLL) == FLAG_SCROLL) {
                        mPrivateFlags = mPrivateFlags & ~FLAG_SCROLL;
                        mPrivateFlags = mPrivateFlags | FLAG_ON_FLING;

                        // The drag offset is committed before switching to fling mode, where the
                        // live map is drawn through mController.scrollBy instead of the cache.
                        mController.setCenter(mConverter.fromPixels(mMap.getHotspotX(), mMap
                                .getHotspotY()), false);
                        mConverter.reset();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onScroll(float distanceX, float distanceY) {
            // Only the converter moves during a drag. The map center changes at scroll end or at
            // fling.
            mConverter.translate(-distanceX, -distanceY);
            postInvalidate();
            return true;
        }

        @Override
        public boolean onFling(float distanceX, float distanceY) {
            mController.scrollBy(distanceX, distanceY);
            postInvalidate();
            // The detector's runnable keeps the fling going on later frames.
            MapView.this.post(mGestureDetector.getFlingRunnable());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            final List<Overlay> overlays = mOverlays;
            for(int i = 0; i < overlays.size(); i++) {
                if(overlays.get(i).onLongPress(e, MapView.this)) {
                    break;
                }
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if((mPrivateFlags & FLAG_COMPASS) != 0) {
                // Under compass rotation the pivot is the view center, the same point the view
                // rotates around.
                zoomDelta(1, MapView.this.getWidth() / 2, MapView.this.getHeight() / 2);
            }
            else {
                zoomDelta(1, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // closes the popup which ought to be hidden if the user clicks elsewhere.
            closeBackgroundPopUp();

            // gives the hand to overlays
            boolean handled;
            final List<Overlay> overlays = mOverlays;
            for(int i = 0; i < overlays.size(); i++) {
                handled = overlays.get(i).onTap(e, MapView.this);
                if(handled) {
                    return true;
                }
            }

            // try to find a background poi on the touched point
            if(mBackgroundPoiEnabled) {
                GeoBounds bounds = new GeoBounds();
                // The POI search box is 40x40 pixels centered on the tap, converted to geo points.
                bounds.addPoint(mConverter.fromPixels(e.getX() - 20, e.getY() - 20));
                bounds.addPoint(mConverter.fromPixels(e.getX() + 20, e.getY() + 20));
                if(openBGPoiFromGeoBounds(bounds)) {
                    return true;
                }
            }

            // The external listener sees the tap only if no overlay and no background POI took it.
            handled =
                    (mOnSingleTapConfirmed != null) ? mOnSingleTapConfirmed.onSingleTapConfirmed(e)
                            : false;
            return handled;
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            // There is a dead band between 0.95 and 1.05 where nothing zooms. Each callback
            // outside it zooms by exactly one level, whatever the size of the factor.
            if(scaleFactor > 1.05) {
                zoomDelta(1, focusX, focusY);
            }
            else {
                if(scaleFactor < 0.95) {
                    zoomDelta(-1, focusX, focusY);
                }
            }
        }
    }

    public static enum AlignVertical {
        TOP, BOTTOM,
    }

    public static enum AlignHorizontal {
        LEFT, RIGHT,
    }

    /**
     * Provides a handler called when a background point of interest is clicked.
     * 
     */
    public interface OnBackgroundPOIClickListener {

        /**
         * Whenever the user clicks on an existing background POI on the map, this method is called.
         * By default the MapView displays a pop up. If this method returns true, the default pop up
         * is not displayed. Note that tapping on the map hides the pop up.
         * 
         * @return if true you are entirely responsible for displaying the pop up.
         */
        boolean onClick(BackgroundPoiProtos.BackgroundPoi bg, GeoPoint center);

    }

    public interface OnSizeChangedListener {

        /**
         * Called when the map is resized.
         * 
         * @param w Current width of the map (in screen pixels) after the resize.
         * @param h Current height of the map (in screen pixels) after the resize.
         * @param oldw Old width of the map (in screen pixels) before the resize.
         * @param oldh Old height of the map (in screen pixels) before the resize.
         */
        public void onSizeChanged(int w, int h, int oldw, int oldh);

    }

    /**
     * Set where to display the Calvevel logo. The logos of IGN and IA depend on the copyrights and
     * are not modifiable: the SDK takes care to layout them appropriately.
     * 
     * @see #setLogoMargins(int, int)
     * @see #setCopyrightMarginLeft(int)
     * @see #setCopyrightMarginRight(int)
     * @see #setCopyrightVerticalMarginFromEdge(int)
     */
    public void setLogoPosition(AlignVertical verticalAlignment,
            AlignHorizontal horizontalAlignment) {
        mLogoVerticalAlignment = verticalAlignment;
        mLogoHorizontalAlignment = horizontalAlignment;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int logoWidth = mLogoCalvevel.getScaledWidth(metrics);
        int logoHeight = mLogoCalvevel.getScaledHeight(metrics);

        int mapWidth = getMeasuredWidth();
        int mapHeight = getMeasuredHeight();

        if(mMap.isMeasured()) {
            // places correctly logo according its points
            if(mLogoHorizontalAlignment.equals(AlignHorizontal.LEFT)) {
                this.mLogoCalvevelX = mLogoHorizontalMargin;
            }
            else {
                mLogoCalvevelX = mapWidth - logoWidth - mLogoHorizontalMargin;
            }
            // The clamp keeps the logo inside the view when the margin is larger than the free
            // space. A left logo goes to 0 and a right logo to the right edge. For example, with
            // width 480, logo 100 and margin 10, right alignment gives x 370.
            if(mLogoHorizontalMargin > mapWidth - logoWidth) {
                if(mLogoHorizontalAlignment.equals(AlignHorizontal.LEFT)) {
                    mLogoCalvevelX = 0;
                }
                else {
                    mLogoCalvevelX = mapWidth - logoWidth;
                }
            }
            if(mLogoVerticalAlignment.equals(AlignVertical.TOP)) {
                this.mLogoCalvevelY = mLogoVerticalMargin;
            }
            else {
                mLogoCalvevelY = mapHeight - logoHeight - mLogoVerticalMargin;
            }
            // This tests the margin itself against the free height.
            if(mLogoVerticalMargin > mapHeight - logoHeight) {
                if(mLogoVerticalAlignment.equals(AlignVertical.TOP)) {
                    mLogoCalvevelY = 0;
                }
                else {
                    mLogoCalvevelY = mapHeight - logoHeight;
                }
            }

        }
        computeCopyrightPosition();
    }

    /**
     * Sets where to start the text of the copyright.
     * 
     * @see #setLogoPosition(AlignVertical, AlignHorizontal)
     * @see #setLogoMargins(int, int)
     * @see #setCopyrightMarginRight(int)
     * @see #setCopyrightVerticalMarginFromEdge(int)
     */
    public void setCopyrightMarginLeft(int marginLeft) {
        // These setters take pixels, while the defaults from configureCopyright are dp converted
        // to pixels.
        mCopyrightMarginLeft = marginLeft;
        computeCopyrightPosition();
    }

    /**
     * Sets where to finish the text of the copyright.
     * 
     * @see #setLogoPosition(AlignVertical, AlignHorizontal)
     * @see #setLogoMargins(int, int)
     * @see #setCopyrightMarginLeft(int)
     * @see #setCopyrightVerticalMarginFromEdge(int)
     */
    public void setCopyrightMarginRight(int marginRight) {
        mCopyrightMarginRight = marginRight;
        computeCopyrightPosition();
    }

    /**
     * Sets where to display the copyright vertically.
     * 
     * @see #setLogoPosition(AlignVertical, AlignHorizontal)
     * @see #setLogoMargins(int, int)
     * @see #setCopyrightMarginLeft(int)
     * @see #setCopyrightMarginRight(int)
     * @see #setCopyrightVerticalMarginFromEdge(int)
     */
    public void setCopyrightVerticalAlignment(AlignVertical alignment) {
        mCopyrightVerticalAlignment = alignment;
        computeCopyrightPosition();
    }

    /**
     * Sets where to display the copyright from top or bottom edge. The copyright and the logo have
     * the same
     * vertical margin from edge (they are always aligned). Their horizontal position is always
     * configurable.
     */
    public void setCopyrightVerticalMarginFromEdge(int verticalMarginFromEdge) {
        mCopyrightAndLogoVerticalMarginFromEdge = verticalMarginFromEdge;
        computeCopyrightPosition();
    }

    /**
     * Animates a smooth scroll of the map and notifies the scroll listeners of its start and end.
     *
     * @see OnScrollListener
     * @see MapView#addOnScrollListener(OnScrollListener)
     */
    protected class SlideAnimation implements Runnable {
        private float mCurrX = 0;
        private float mCurrY = 0;

        private float mDeltaX;
        private float mDeltaY;

        private long mDuration;
        private long mStartTime;

        private boolean mFinished = true;
        private float mDurationReciprocal;

        private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

        SlideAnimation() {
        }

        /**
         * Start scrolling by providing the distance to travel.
         * 
         * @param dx Horizontal distance to travel.
         * @param dy Vertical distance to travel.
         * @param duration Duration of the scroll in milliseconds.
         */
        public boolean startScroll(int dx, int dy, int duration) {
            boolean isStarted = false;
            // A zero-distance slide returns false and calls neither the animation listener nor the
            // scroll listeners.
            if(dx != 0 || dy != 0) {
                mPrivateFlags = mPrivateFlags | FLAG_SLIDE_ANIMATE;

                mFinished = false;
                mDuration = duration;
                mStartTime = System.currentTimeMillis();
                mCurrX = 0;
                mCurrY = 0;
                mDeltaX = dx;
                mDeltaY = dy;
                mDurationReciprocal = 1.0f / mDuration;

                // mSlideAnimationListener is called without a null check here and at the end.
                // slideBy must be given a non-null listener.
                mSlideAnimationListener.onAnimationStart();
                notifyScrollStartListeners(true);

                MapView.this.removeCallbacks(this);
                MapView.this.post(this);

                isStarted = true;
            }
            return isStarted;
        }

        /**
         * Call this when you want to know the new location. If it returns true, the animation is
         * not yet finished.
         */
        public boolean computeScrollOffset() {
            boolean isRunning = true;

            if(mFinished) {
                isRunning = false;
            }
            else {
                final long systemClock = System.currentTimeMillis();
                final long timepassed = (systemClock - mStartTime);

                if(timepassed < mDuration) {
                    float sc = timepassed * mDurationReciprocal;

                    // The eased fraction runs from 0 to 1, so the last frame lands exactly on dx
                    // and dy.
                    sc = mInterpolator.getInterpolation(sc);

                    mCurrX = sc * mDeltaX;
                    mCurrY = sc * mDeltaY;
                }
                else {
                    mCurrX = mDeltaX;
                    mCurrY = mDeltaY;
                    mFinished = true;
                }
            }
            return isRunning;
        }

        @Override
        public void run() {

            final float oldX = mCurrX;
            final float oldY = mCurrY;

            boolean isRunning = computeScrollOffset();

            if(isRunning) {
                // Only the distance since the previous frame is scrolled, because scrollBy is
                // relative.
                mController.scrollBy(mCurrX - oldX, mCurrY - oldY);
                postInvalidate();
                MapView.this.post(this);
            }
            else {
                // animation was finished
                mPrivateFlags = mPrivateFlags & ~FLAG_SLIDE_ANIMATE;
                mSlideAnimationListener.onAnimationEnd();
                notifyScrollEndListeners(true);
            }

        }
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * The controls of this map (center, zoom, view mode, background pop-up). It is not the
     * controller of the Mapbox map, which stands as the top-level com.calvevel.map.MapController.
     */
    public interface MapController {
        GeoPoint getCenter();

        int getZoom();

        void setBounds(GeoBounds aGeoBounds);

        void setBounds(GeoPoint aGeoPoint, int meters);

        void setCenter(GeoPoint aGeoPoint);

        void setMapViewMode(MapViewMode mapState);

        MapViewMode getMapViewMode();

        void setZoom(int aZoom);

        void setState(GeoPoint aGeoPoint, int aZoom);

        int getZoomForGeoBounds(GeoBounds bounds);

        void zoomIn();

        void zoomOut();

        void slideTo(GeoPoint aGeoPoint, AnimationListener listener);

        void slideTo(GeoPoint aGeoPoint);

        void setMaxZoom(int max);

        void setMinZoom(int min);

        void setOnZoomChangedListener(OnZoomChangedListener listener);

        void setOnCenterChangedListener(OnCenterChangedListener listener);

        void forceDensity(int density);

        void closeBackgroundPopUp();

        String getBackgroundPOIResourceURL();

        void openBackgroundPopUp(String bgPOIResourceURL);

        interface OnZoomChangedListener {
            void onChanged(int zoom);
        }

        interface OnCenterChangedListener {
            void onChanged(GeoPoint center);
        }
    }

    /**
     * The animation handler of zooming
     */
    protected class ZoomAnimation implements Runnable {

        private static final long DURATION = 500;
        private long mStartTime;
        private long mDuration;

        private float mPivotX;
        private float mPivotY;

        private float mStartScale;
        private float mFinalScale;
        private float mCurrScale;
        private int mDeltaZoom;

        private boolean mFinished = true;
        private float mDurationReciprocal;

        ZoomAnimation() {
        }

        public void zoom(int deltaZoom, float pivotX, float pivotY) {
            if(mFinished) {
                mPrivateFlags = mPrivateFlags | FLAG_ZOOM_ANIMATE;

                mPivotX = pivotX;
                mPivotY = pivotY;
                mStartScale = 1;
                mCurrScale = 1;

                mDeltaZoom = 0;
            }
            mDeltaZoom += deltaZoom;
            // Each zoom level is a factor of 3 in scale. For example, a delta of 2 ends at 9x and
            // a delta of -1 ends at about 0.333x. A step added mid-animation restarts the timing
            // from the current scale toward the new target.
            startScale(getCurrScale(), (float) Math.pow(3, mDeltaZoom), DURATION);
        }

        public void zoom(float deltaZoom, float pivotX, float pivotY) {
            if(mFinished) {
                mPrivateFlags = mPrivateFlags | FLAG_ZOOM_ANIMATE;

                mPivotX = pivotX;
                mPivotY = pivotY;
                mStartScale = 1;
                mCurrScale = 1;

                mDeltaZoom = 0;
            }
            // The compound assignment casts the sum back to int, so fractional parts are
            // truncated: 0 + 0.6 stays 0 and 1 + 1.5 gives 2.
            mDeltaZoom += deltaZoom;
            startScale(getCurrScale(), (float) Math.pow(3, mDeltaZoom), DURATION);
        }

        private void startScale(float startScale, float endscale, long duration) {
            mFinished = false;
            mStartScale = startScale;
            mFinalScale = endscale;
            mStartTime = System.currentTimeMillis();
            mDuration = duration;
            mDurationReciprocal = 1.0f / mDuration;
            MapView.this.post(this);
        }

        /**
         * Call this when you want to know the new scale. If it returns true, the animation is not yet
         * finished.
         */
        private boolean computeScale() {
            boolean isRunning = true;

            if(mFinished) {
                isRunning = false;
            }
            else {
                final long systemClock = System.currentTimeMillis();
                final long timepassed = (systemClock - mStartTime);

                if(timepassed < mDuration) {
                    float sc = timepassed * mDurationReciprocal;
                    // The scale changes linearly in time, with no interpolator, from mStartScale
                    // to mFinalScale.
                    mCurrScale = mStartScale + (mFinalScale - mStartScale) * sc;
                }
                else {
                    mCurrScale = mFinalScale;
                    mFinished = true;
                }
            }
            return isRunning;
        }

        @Override
        public void run() {
            final float oldScale = mCurrScale;
            boolean isRunning = computeScale();
            // The converter's scale accumulates, so only the ratio since the previous frame is
            // applied. For example, going from 1.5 to 2.0 applies 1.333.
            mConverter.scale(mCurrScale / oldScale, mPivotX, mPivotY);

            if(isRunning) {
                postInvalidate();
                MapView.this.post(this);
            }
            else {
                // Only at the end is the real zoom committed. The converter is then reset, because
                // the map itself now renders at the new level.
                mController.setZoom(mMap.getZoom() + mDeltaZoom, mPivotX, mPivotY);
                mConverter.reset();
                // restore the compass rotation after the reset
                if((mPrivateFlags & FLAG_COMPASS) == FLAG_COMPASS) {
                    // The reset wiped the compass rotation, and mLastRotate still holds the last
                    // heading, so rotating by its negation puts the rotation back.
                    mConverter.rotate(-mCompassListener.mLastRotate);
                }
                mPrivateFlags = mPrivateFlags & ~FLAG_ZOOM_ANIMATE;
                mDeltaZoom = 0;
            }

        }

        public float getCurrScale() {
            return mCurrScale;
        }

        public float getPivotX() {
            return mPivotX;
        }

        public float getPivotY() {
            return mPivotY;
        }

        public int getDeltaZoom() {
            return mDeltaZoom;
        }

    }

    protected class MapCompassListener implements Compass.CompassListener {
        private float mLastRotate;

        @Override
        public void onRotationChanged(float pRotationToNorth) {
            // The converter's rotation accumulates, so only the change is applied. For example,
            // going from a last heading of 10 to a new one of 30 rotates by -20.
            mConverter.rotate(mLastRotate - pRotationToNorth);
            MapView.this.mController.repaint();
            mLastRotate = pRotationToNorth;
        }
    }

}
