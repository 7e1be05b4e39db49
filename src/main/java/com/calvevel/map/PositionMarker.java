package com.calvevel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.calvevel.geo.Compass;
import com.calvevel.geo.GeoPoint;
import com.calvevel.geo.Position;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Display on the {@link MapView} a circle and an optional compass
 * for the current location.<br> 
 * The current location may be retrieved passing a {@link PositionListener}.
 */
public class PositionMarker extends Overlay implements Position.PositionListener, Compass.CompassListener {
	/**
	 * Defines a listener interface for position changes.
	 */
	public interface PositionListener {
        /**
         * Notifies that the current geographical point has changed.
         *
         * @param geoPoint The new geographical point.
         * @param accuracy The accuracy of the current location.         
         */
        void onPositionChanged(GeoPoint geoPoint, float accuracy);
    }

    /**
	 * Parent {@link MapView}.
	 */
    MapView mMapView = null;
    
    /**
     * The application context.
     */
    private Context mContext 		= null;
    
    /**
     * Indicates whether this class should listen to compass events.
     */
    private boolean mCompassEnabled = true;
    
    /**
     * Temporary variable for the result of calculations.
     */
    PointF mTempPointF = new PointF();
	/**
	 * Rotation angle.
	 */
	private float mRotation;
    
    /**
     * Timer to display the "blue dot" movement.
     */
    private Timer mTimer = new Timer();
    
    /**
     * Stores whether we are already in the refresh waiting state.
     */
    private boolean mAnimationStarted = false;

    /**
     * Indicates the movement of the "blue circle".
     */
    private boolean mAnimationStep = true;
    
    /**
     * A {@link PositionListener} reference.
     */
    private PositionListener mPositionListener = null;
        
    /**
     * A Paint object to draw the geolocated point.
     */
    private Paint mPaintFill = null;

    /**
     * A Paint object to draw the border of this position.
     */
    private Paint mPaintStroke = null;

    /**
     * An object containing the last know geo point.
     */
    protected GeoPoint mGeoPoint = null;

    /**
     * Stores the last accuracy received.
     */
    protected float mAccuracy = 0;

	/**
	 * The width of this class' bitmap.
	 */
    protected final int mWidth;
	/**
	 * The heigth of this class' bitmap.
	 */
    protected final  int mHeight;

    /**
     * A {@link Bitmap} containing the compass icon.
     */
	private final Bitmap mCompass;
	private final Bitmap mCompassShadow;

	BitmapResource mBitmapResource = new BitmapResource();

    /**
     * A constructor initializing the marker with the last known position and accuracy.
     *
     * @param context the application context
     * @param color the color of the position center
	 * @param aPositionListener the optional position listener
     */
    public PositionMarker(Context context, int color, PositionListener aPositionListener) {

    	// Starts from the last known fix so the marker can draw before the first position
    	// callback; if it is null, onDraw draws nothing until a position arrives.
    	this.mGeoPoint = Position.getInstance(context).getLastKnownPosition();      
        this.zOrder = MapZOrder.ZORDER_GEOLOC_MARBLE_AND_CIRCLE.getValue();
        mContext = context;
        // Compass listening is off until startCompass() is called after add(), so add() does not
        // start it on its own.
        mCompassEnabled = false;
        mPositionListener = aPositionListener;
        // Copies of the shared Style paints, so later changes to them here do not reach the
        // singleton's paints.
        mPaintFill = new Paint(Style.getInstance().getPositionFillPaint());
        mPaintStroke = new Paint(Style.getInstance().getPositionStrokePaint());
        mCompass = getCompass(context);
        mCompassShadow = getCompassShadowBitmap(context);
        // The marker size is taken from the compass bitmap, so that bitmap must be loaded before
        // these reads.
        mWidth = mCompass.getWidth();
        mHeight = mCompass.getHeight();

        // An accuracy of zero means no precision circle; onDraw then draws the blinking circle
        // sized from the screen.
        mAccuracy = Position.getInstance(context).getLastKnownAccuracy();
    }

    public PositionMarker(Context context, PositionListener aPositionListener) {
        this(context, Style.getInstance().getPositionBilleColor(), aPositionListener);
    }
    /**
     * Returns the geopoint of the current location.
     * 
     * @return	a GeoPoint object.
     */
    public GeoPoint getGeoPoint() {
        return mGeoPoint;
    }

    /**
     * Return the last know position and set it to the position listener.
     *
     * @param context Application context
     */
    public void callListenerIfLastKnowPosition(Context context) {
        if (mPositionListener != null && Position.getInstance(context).getLastKnownPosition() != null) {
            mPositionListener.onPositionChanged(Position.getInstance(context).getLastKnownPosition(), mAccuracy);
        }
    }

    /**
     * Sets the {@link PositionListener} to the owner {@link MapView} object.
     * 
     * @param aPositionListener	the position listener.
     */
    public void setPositionListener(PositionListener aPositionListener) {
        this.mPositionListener = aPositionListener;
    }

    /**
     * Retrieves the compass image.
     */
    private Bitmap getCompass(Context context) {
    	int density=context.getResources().getDisplayMetrics().densityDpi;
		return mBitmapResource.getBitmap(density,"compass.png");
    }    
    
    
    private Bitmap getCompassShadowBitmap(Context context){
    	int density=context.getResources().getDisplayMetrics().densityDpi;
		return mBitmapResource.getBitmap(density,"compass_shadow.png");
    }
    
    /** 
     * Returns the location accuracy in meters.
     *
     * @return the accuracy of the geolocated point.
     */
    public float getAccuracy() {
        return mAccuracy;
    }

    @Override
    protected void add(MapView aMapView) {

        // Repaints only once the map has been measured.
        if (aMapView.mMap.isMeasured()){
            aMapView.postInvalidate();
        }
        mMapView = aMapView;
        // startSearching() registers for positions only when mMapView is set, so it must be
        // assigned first.
        startSearching();
        if (mCompassEnabled) {
            startCompass();
        }
    }


    /**
     * Does nothing until add() has attached the map view.
     */
    public void startSearching() {
        if (mMapView != null) {
            Position.getInstance(mContext).addListener(this);
        }
    }

    public void stopSearching() {
        Position.getInstance(mContext).removeListener(this);
    }


    /**
     * After being passed to {@link MapView#addOverlay(Overlay)}, this overlay begins to listen for compass events
     * and drawn in the map.
     */
    public void startCompass() {
        // Needs the map view, since onRotationChanged repaints it.
        if (!mCompassEnabled && mMapView != null) {
            mCompassEnabled = true;
            Compass.getInstance(mContext).addListener(this);
        }
    }

    public void stopCompass() {
        if (mCompassEnabled) {
            mCompassEnabled = false;
            Compass.getInstance(mContext).removeListener(this);
        }
    }

	/**
	 * Frees the resources of this object, just before
	 * to be removed.
	 * 
	 * <p> Clean listeners.
	 */
    @Override
    protected void remove(MapView aMapView) {

        if (aMapView.mMap.isMeasured()){
            aMapView.postInvalidate();
        }

        stopSearching();
        stopCompass();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mAnimationStarted = false;
    }
    

	/**
	 * 
	 * <p> We are using the Marker animation by ourself, we do not use the
	 * MapAnimation class. 
	 */
    @Override
    protected boolean onDraw(Canvas canvas, MapConverter converter) {
        boolean isNeedRefresh = false;

        if (isVisible() && mGeoPoint != null) {
            // Reuses one PointF so drawing does not allocate on every frame.
            mTempPointF = converter.toPixels(mGeoPoint, mTempPointF);

            float radius;
            // If GPS, draw a circle to display the precision
            if(mAccuracy != 0){
                // Accuracy is a radius in meters, converted at the current zoom; this circle also
                // gets its outline.
                radius = converter.meterToPixel(mAccuracy);
                mAnimationStep=false;
            }
            else{
                // The factor is applied on both lines, so a 480 x 800 view gives 240 x 1.1 x 1.1 =
                // 290.4 px, which reaches past the screen edge.
                final float LARGER_THAN_SCREEN_PER_CENT = 1.1f;
                radius = Math.min(mMapView.getWidth()/2,mMapView.getHeight()/2)*LARGER_THAN_SCREEN_PER_CENT;
                radius*= LARGER_THAN_SCREEN_PER_CENT;
                // Each timer tick flips mAnimationStep, so the outline blinks about once per
                // second.
                animation();
            }

            canvas.drawCircle(mTempPointF.x, mTempPointF.y, radius, mPaintFill);
            // With a known accuracy mAnimationStep was just set to false, so the outline is always
            // drawn.
            if(!mAnimationStep){
                canvas.drawCircle(mTempPointF.x, mTempPointF.y, radius, mPaintStroke);
            }
            
            if (mCompassEnabled) {
                // The shadow goes first, shifted by 12% of its size, so the compass drawn after it
                // covers it.
                drawCompass(canvas, mCompassShadow, mTempPointF, 0.12f);
                drawCompass(canvas, mCompass, mTempPointF, 0);
            }

        }
        // Redraws for the blinking come from the timer in animation(), not from this return value.
        return isNeedRefresh;
    }

    private void drawCompass(Canvas canvas, Bitmap bmp, PointF position, float decalage) {
    	// Sizes scaled to the canvas density, used both for the offset and for centering.
    	int width = bmp.getScaledWidth(canvas);
    	int height = bmp.getScaledHeight(canvas);

    	// save/restore keeps the translate and rotate from affecting anything drawn after the
    	// compass.
    	canvas.save();
    	
    	canvas.translate(width * decalage, height * decalage);
    	
    	// When the map view reports its compass enabled, the icon is left unrotated.
    	if (!mMapView.isCompassEnabled()) {
	    	// Rotates about the marker center so the icon turns in place; canvas.rotate takes
	    	// degrees.
	    	canvas.rotate(mRotation, position.x, position.y);
    	}

    	final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    	p.setAntiAlias(true);
    	p.setFilterBitmap(true);
    	p.setDither(true);
    	// Offsets by half the size so the bitmap is centered on the position.
    	canvas.drawBitmap(bmp, (position.x - width*0.5f), (position.y - height*0.5f), p);
    	
    	canvas.restore();
    }

	/**
	 * Schedules a toggle of the animation step after one second
	 * and then refreshes the map.
	 */
    private void animation() {
        // At most one toggle is pending; frames drawn while it waits schedule nothing.
        if(!mAnimationStarted){
            mAnimationStarted=true;
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    // Cleared before invalidating so the redraw it causes can schedule the next
                    // toggle; postInvalidate may be called from the timer thread.
                    mAnimationStarted=false;
                    if(mAnimationStep){
                        mAnimationStep=false;
                    }else{
                        mAnimationStep=true;
                    }
                    mMapView.postInvalidate();
                }
                
            },1000);
            
        }
     }

    /**
     * Called when the current location changes.
     *
     * @param vGeoPoint The new latitude and longitude
     * @param accuracy The accuracy of the current location.
     */
	@Override
	public void onPositionChanged(GeoPoint vGeoPoint, float accuracy, String provider) {
        // Don't notify if the location has been notified before and that location has not
        // been changed
        if (mAccuracy != accuracy || !vGeoPoint.equals(mGeoPoint)) {
            // Don't notify if changing provider while the fix is zero
            if (mAccuracy != 0 && accuracy == 0) return;

            mGeoPoint = vGeoPoint;
            zOrder = MapZOrder.ZORDER_GEOLOC_MARBLE_AND_CIRCLE.getValue();

            mAccuracy = accuracy;
            if(mMapView!=null){
                mMapView.postInvalidate();
            }

            // The listener is optional here.
            if (mPositionListener!=null){
                mPositionListener.onPositionChanged(mGeoPoint, mAccuracy);
            }
        }
	}

	@Override
	public void onCurrentLocationUnavailable() {
	}

	@Override
	public void onCurrentLocationUnready() {
	}

	@Override
	public void onRotationChanged(float rotation) {
		// Kept in degrees for canvas.rotate in drawCompass.
		mRotation = rotation;
		mMapView.postInvalidate();
	}
  

}
