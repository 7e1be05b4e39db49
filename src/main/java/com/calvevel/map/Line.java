/*
 * Draws a route as a thick stroked polyline over the map, with its own ARGB color for each point.
 * Points come from an encoded polyline, a route message or a plain array. The route form also
 * fills the colors from the route's vehicle-mode styles. Each constructor ends in init, which
 * allocates the path and the screen-coordinate buffer and sets up the paint. On each draw the
 * points are projected to pixels through MapConverter and points whose level is above the current
 * zoom are skipped. The path is stroked and restarted whenever the color changes or it grows past
 * 200 points.
 */
package com.calvevel.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.calvevel.geo.GeoBounds;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.proto.LineStyleProtos;
import com.calvevel.resource.proto.PolylineStyleProtos;
import com.calvevel.resource.proto.RouteProtos;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Line extends Overlay {
    private GeoBounds mGeoBounds;
    private GeoPoint[] mGeoPoints;
    /**
     * One level per point, parallel to mGeoPoints. onDraw keeps a point only when its level is at
     * most the current zoom. The Line(GeoPoint[]) constructor sets every level to 0, so those
     * points show at any zoom of 0 or more.
     */
    private Integer[] mSimplification;

    /**
     * One color per point, parallel to mGeoPoints. A stroked run uses the color of the point where
     * the run started. Entries start at 0, which has zero alpha, until a setter or the route
     * styles fill them.
     */
    private int[] mColor;

    /**
     * Scratch buffer of x,y pairs, two floats per point, reused by every draw to receive the
     * projected pixels.
     */
    private float[] mTmpPoints;
    private Path mPath;
    private Paint mPaint = new Paint();

    /**
     * Cap on segments per drawPath call. A longer run is stroked and then restarted at the current
     * point.
     */
    private static final int MAX_POINTS_TO_DRAW_IN_SINGLE_PATH = 200;
    /**
     * Alpha given to route style colors: 153 of 255, about 60% opacity.
     */
    private static final int ALPHA = 153;

    /**
     * Constructs a line from a RouteProto
     * @param route
     */
    public Line(RouteProtos.Route route) {
        String polyline = route.getPolyline();
        String polylinelevels = route.getPolylineLevels();
        List<GeoPoint> geoPoints = initPointsArraysWithPolyline(polyline, polylinelevels);
        // The color array is sized from the decoded point list, so colors can only be set after
        // decoding.
        setPolylineSectionsColorsFromRoute(route, geoPoints);
        init();
    }
    
    /**
     * Constructs a line from a coded polyline
     * @param encodedpolyline The encoded polyline.
     * @param encodedpolylinelevels The encoded levels of the polyline points.
     */
    public Line( String encodedpolyline, String encodedpolylinelevels ) {
    	initPointsArraysWithPolyline(encodedpolyline,encodedpolylinelevels);
    	// Every color stays 0 here, so the line is invisible until one of the setLineColor methods
    	// runs.
    	mColor = new int[mGeoPoints.length];
    	init();
    }

    /**
     * Constructs a line from a GeoPoint array.
     * @param points The array of points to add to the line.
     */
    public Line(GeoPoint[] points) {
        mGeoPoints = points;
        mSimplification = new Integer[mGeoPoints.length];
        for (int i = 0; i < mSimplification.length; i++){
            mSimplification[i] = new Integer(0);
        }
        mColor = new int[mGeoPoints.length];
        init();
    }
    public void setLineColor(int color){
    	for (int loop = 0; loop < mGeoPoints.length; loop++){    
    		mColor[loop] = color;
    	}
    }
    
    public void setLineColor(int color, int indexBegin){
    	for (int loop = indexBegin; loop < mGeoPoints.length; loop++){    
    		mColor[loop] = color;
    	}
    }
    
    public void setLineColorIndex(int color, int index){
    	mColor[index] = color;
    }

    /**
     * indexEnd is exclusive: setLineColor(c, 2, 5) colors points 2, 3 and 4. Route sections use
     * this form with their from and to indices.
     */
    public void setLineColor(int color, int indexBegin, int indexEnd){
    	for (int loop = indexBegin; loop < indexEnd; loop++){    
    		mColor[loop] = color;
    	}
    }
    /**
     * Equals the point count, since each constructor sizes mColor to match the points.
     */
    public int getSizeIndex(){
    	return mColor.length;
    }
    /**
     * Returns the internal array itself. Changes made to it reach the next draw, but not bounds
     * already cached by getGeoBounds.
     */
    public GeoPoint[] getGeoPoints() {
        return mGeoPoints;
    }
    
    /** 
     * Change transparency of a line
     * @param alpha 
     * @param indexBegin
     */
    public void setLineAlpha(int alpha, int indexBegin){
    	// Replaces only the alpha byte and keeps each point's red, green and blue. With indexBegin
    	// 0 this changes the opacity of the whole line.
    	for (int loop = indexBegin; loop < mGeoPoints.length; loop++){    
    		mColor[loop] =  Color.argb(alpha,Color.red(mColor[loop]),Color.green(mColor[loop]),Color.blue(mColor[loop]));
    	}
    	
    }
    public void setLineAlpha(int alpha, int indexBegin, int indexEnd){
    	for (int loop = indexBegin; loop < indexEnd; loop++){    
    		mColor[loop] =  Color.argb(alpha,Color.red(mColor[loop]),Color.green(mColor[loop]),Color.blue(mColor[loop]));
    	}
    	
    }    

    public void setStrokeWidth(float strokeWidth)
    {
    	mPaint.setStrokeWidth(strokeWidth);
    }
    
    /**
     * Decodes the points and their per-point levels with PolylineDecoder and stores both as arrays
     * the size of the point count. The point list is returned so the route constructor can size
     * its colors from it.
     */
    private List<GeoPoint> initPointsArraysWithPolyline(String encodedpolyline, String encodedpolylinelevels) {
    	PolylineDecoder decoder = new PolylineDecoder();
    	List<GeoPoint> geoPoints = decoder.decodePoly(encodedpolyline);
    	List<Integer> simplification = decoder.decodePolyLevel(encodedpolylinelevels);
    	mGeoPoints = new GeoPoint [geoPoints.size()];
    	geoPoints.toArray(mGeoPoints);
    	mSimplification = new Integer [geoPoints.size()];
    	simplification.toArray(mSimplification);
    	return geoPoints;
    }
    
    private void setPolylineSectionsColorsFromRoute(RouteProtos.Route route, List<GeoPoint> geoPoints){
    	
    	// Only styles whose mode equals this string are used, for both line styles and polyline
    	// styles.
    	String vehicleMode = "vehicle-mode";
        // Parse line styles
        Map<Integer, Integer> hashMapLineStyle = new HashMap<Integer, Integer>();
        List<LineStyleProtos.LineStyle> lineStyles = route.getSharedLineStylesList();
        for (LineStyleProtos.LineStyle lineStyle : lineStyles){
            if ( lineStyle.getMode().equals( vehicleMode ) ){
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // which aborts construction.
                int color = Color.parseColor( lineStyle.getColor() );
                // Apply a fixed alpha.
                color = Color.argb( ALPHA, Color.red( color ), Color.green( color ), Color.blue( color ) );
                final int uid = lineStyle.getUid();
                // Keyed by style uid. A later style with the same uid replaces the earlier color.
                hashMapLineStyle.put( uid, color );
            }
        }
        // Parse polyline style and associate color to sections.
        mColor = new int[geoPoints.size()];
        List<PolylineStyleProtos.PolylineStyle> polyLineStyles = route.getPolylineStylesList();
        for (PolylineStyleProtos.PolylineStyle polyLineStyle : polyLineStyles){
            if ( polyLineStyle.getMode().equals( vehicleMode ) ){
                List<PolylineStyleProtos.PolylineStyle.Section> sections = polyLineStyle.getSectionsList();
                for (PolylineStyleProtos.PolylineStyle.Section section : sections){
                    Integer color = hashMapLineStyle.get( Integer.valueOf( section.getLineStyleUID() ) );
                    // A section that names an unknown uid leaves its points at color 0. Where
                    // sections overlap, the last one in list order wins.
                    if ( color != null ){
                        setLineColor( color , section.getFromIndex() , section.getToIndex() );
                    }
                }
            }
        }
    }
    
    private void init() {
        mPath = new Path();
        // Two floats per point, matching the layout that MapConverter.toPixels writes.
        mTmpPoints = new float[mGeoPoints.length * 2];
        zOrder = MapZOrder.ZORDER_LINE2.getValue();
        mPaint.setStrokeWidth(10);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle( Paint.Style.STROKE );
        mPaint.setStrokeCap( Paint.Cap.ROUND );
        mPaint.setDither( true );
        // Corners of the path are also rounded with a radius of 10, on top of the round joins and
        // caps.
        mPaint.setPathEffect( new CornerPathEffect( 10 ) );
        mPaint.setAntiAlias( true );
    }

    /**
     * Computed on the first call and then cached. The points are not read again afterwards.
     */
    public GeoBounds getGeoBounds() {
        if (mGeoBounds == null) {
            mGeoBounds = new GeoBounds();
            for (int i = 0; i < mGeoPoints.length; i++) {
                mGeoBounds.addPoint(mGeoPoints[i]);
            }
        }

        return mGeoBounds;
    }

    @Override
    protected boolean onDraw(Canvas canvas, MapConverter converter) {
        if (isVisible() && (mPath != null)) {

            // Zoom is read once per draw and compared with each point's level.
            final int zoom = converter.mMap.getZoom();
            mPath.reset();

            // Projects every point in one batch into mTmpPoints, including points that the level
            // test later skips.
            float[] pointsArray = converter.toPixels(mGeoPoints, mTmpPoints);
            // The first point always starts the path, whatever its level, and its color starts the
            // first run. This reads index 0, so the line needs at least one point.
            mPath.moveTo( pointsArray[0], pointsArray[1]);
            int pointsInPath = 0;
            int lastColor = mColor[0];
            mPaint.setColor(lastColor);
            for (int loop = 1; loop < mGeoPoints.length; loop++){
                // Example: at zoom 12 a point with level 14 is skipped, and the path joins its
                // neighbours directly.
                if (mSimplification[loop].intValue() <= zoom){
                    int i=loop*2;
                      mPath.lineTo( pointsArray[i], pointsArray[i+1]);
                    pointsInPath++;
                    // Flush the path when it gets too long or when the color changes.
                    if ((pointsInPath > MAX_POINTS_TO_DRAW_IN_SINGLE_PATH && loop < mGeoPoints.length) || (mColor[loop] != lastColor)) {
                        pointsInPath = 0;
                        // The segment ending at this point is drawn in the old color before the
                        // switch. With colors A, A, B, the segment from point 1 to point 2 is
                        // stroked in A, and B starts at point 2.
                        canvas.drawPath(mPath, mPaint);
                        mPath.reset();
                        mPath.moveTo( pointsArray[i], pointsArray[i+1]);
                        lastColor = mColor[loop];
                        mPaint.setColor(lastColor);
                    }
                }
            }

            // Strokes the last run, which holds at least the move to its starting point.
            canvas.drawPath(mPath, mPaint);

        }
        return false;
    }
    
    @Override
    protected void add(MapView aMapView) {
        // Requests a redraw so that adding or removing the line shows on the next frame.
        aMapView.postInvalidate();
    }
    @Override
    protected void remove(MapView aMapView) {
        aMapView.postInvalidate();
    }
}
