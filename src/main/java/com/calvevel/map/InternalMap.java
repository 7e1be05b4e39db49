package com.calvevel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.calvevel.PlatformConfig;
import com.calvevel.common.Convert;
import com.calvevel.geo.GeoBounds;
import com.calvevel.geo.GeoConstants;
import com.calvevel.geo.GeoPoint;
import com.calvevel.preference.BooleanPrefs;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceContext;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BackgroundPoiProtos;
import com.calvevel.resource.proto.TileRequestProtos;
import com.calvevel.resource.type.TileWithBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class allows you to easily manage what the current MapView is displaying.
 * <ul>
 * <li>Manage current location in the map</li>
 * <li>Getters and setters allowing easy interaction with the map</li>
 * </ul>
 */
class InternalMap implements GeoConstants {
	private static final String TAG = InternalMap.class.getSimpleName();
	/**
	 * The lower bound (south - west) for the mercator tile.
	 */
	private static GeoPoint mSouthWest = new GeoPoint(-180, -90);
	/**
	 * The upper bound (north - east) for the mercator tile.
	 */
	private static GeoPoint mNorthEast = new GeoPoint(180, 90);
	/**
	 * The smallest zoom level allowed by the mercator tile.
	 */
	private final int mMinZoomLevel = 2;
	public static class MapState {
		GeoPoint mCenter;
		int mZoom;
	}
	/**
	 * The largest zoom level allowed by the mercator tile.
	 */
	private int mMaxZoomLevel = 12;
	private int mMaxZoom;
	private int mMinZoom;
	private int mCenterX; // center of the screen in absolute pixel coordinates
	private int mCenterY;
	private int[] mResolutions;
	private MapState mMapState;
	/**
	 * The dimensions of the side of a slab in pixel (intermediate size).
	 */
	private int SLAB_SIZE = 384;
	private int mPaddingLeft;
	private int mPaddingTop;
	private int mPaddingRight;
	private int mPaddingBottom;
	private int mPaddingOffsetX;
	private int mPaddingOffsetY;
	private Map<String, TileData> mTileData = new HashMap<String, InternalMap.TileData>();
	private Map<String, TileWithBitmap> mPreviouslyDisplayedTiles = new HashMap<String, TileWithBitmap>();
	private MapListener mListener;
	
	public static interface MapListener {
		void onDisplayedTilesChange(Collection<TileWithBitmap> tiles);
		void onNewTile();
	}
	
	private ResourceContext mResourceContext;
	private Context mContext;

	private int mHalfWidth = 0;
	private int mHalfHeight = 0;
	private int mWidth = 0;
	private int mHeight = 0;

	private boolean isMeasured = false;
	final Rect mDrawRect = new Rect();

	private MapViewMode mMapViewMode = MapViewMode.STANDARD;

	private Set<String> mCurrentTileRequest = new HashSet<String>();

	private int mDensity = 0;

	private Bitmap mWaitingTile;

	InternalMap(Context context, ResourceContext resourceContext, Bitmap bitmap) {
		init(context, resourceContext, bitmap);
	}

	/**
	 * Constructs a new InternalMap, loading the waiting tile from the bundled resources.
	 */
	InternalMap(Context context, ResourceContext resourceContext) {
		// SLAB_SIZE is already set when the constructor body runs, so this loads loading_384.png.
		final InputStream waitingStream = getClass().getClassLoader().getResourceAsStream(
				"res/drawable/loading_" + SLAB_SIZE + ".png");
		try {
			mWaitingTile = BitmapFactory.decodeStream(waitingStream);
		} finally {
			if (waitingStream != null) {
				try {
					waitingStream.close();
				} catch (IOException e) {
					Log.w(TAG, "Unable to close waiting tile stream", e);
				}
			}
		}
		init(context, resourceContext, mWaitingTile);
	}

	public void setViewMode(MapViewMode viewMode) {
		mMapViewMode = viewMode;
	}

	public MapViewMode getViewMode() {
		return mMapViewMode;
	}
	
	protected TileData get(long key, String url) {
		return null;
	}

	public void setListener(MapListener aListener) {
		mListener = aListener;
	}

	public void forceDensity(int density) {
		this.mDensity = density;
	}

	/**
	 * Sets the maximum zoom level allowed. The default value is based on the mercator tile.
	 * Note that the max can not be greater than the internal max zoom.
	 * 
	 * @param max
	 *            The maximum zoom level allowed by the map.
	 */
	protected void setMaxZoom(int max) {
		// A value above mMaxZoomLevel is ignored and the previous max stays.
		if (max <= mMaxZoomLevel) {
			mMaxZoom = max;
		}
	}

	/**
	 * Sets the minimum zoom level allowed. The default value is based on the mercator tile. Note that the minimum can not be smaller than the internal min zoom.
	 * 
	 * @param min
	 *            The minimum zoom level allowed by the map.
	 */
	protected void setMinZoom(int min) {
		// A value below mMinZoomLevel is ignored and the previous min stays.
		if (min >= mMinZoomLevel) {
			mMinZoom = min;
		}
	}

	/**
	 * Sets the Center (without changing zoom level).
	 * 
	 * @param gp
	 *            The GeoPoint to center the map on.
	 */
	protected void setCenter(final GeoPoint gp) {
		mMapState.mCenter = gp;
		computeCenterAccordingToBounds();
	}

	protected void offsetCenter(final float x, final float y) {
		if (x != 0 || y != 0) {
			final int resolution = getResolution();
			final double newX = (double) mCenterX + x;
			// Screen y grows downward while map y grows upward, hence the subtraction. Starting
			// from the clamped center means dragging past a bound builds up no hidden offset.
			final double newY = (double) mCenterY - y;
			setCenter(GeoPoint.fromNormalized(newX / resolution, newY / resolution));
		}
	}

	/**
	 * Sets the Center and the Zoom.
	 * 
	 * @param gp
	 *            The GeoPoint to center the map on.
	 * @param zoom
	 *            The zoom level to set.
	 */
	protected void setState(final GeoPoint gp, final int zoom) {
		mMapState.mCenter = gp;
		// The center is stored even when zoomable rejects the zoom.
		if (zoom != mMapState.mZoom) {
			// verify the Zoom level.
			if (zoomable(zoom)) {
				mMapState.mZoom = zoom;
			}
		}
		computeCenterAccordingToBounds();
	}

	/**
	 * @return The current center GeoPoint
	 */
	protected GeoPoint getCenter() {
		return mMapState.mCenter;
	}

	/**
	 * Sets the Zoom.
	 * @param zoom
	 *            The zoom level to set.
	 */
	protected void setZoom(final int zoom) {
		if (zoom != mMapState.mZoom) {
			// verify the Zoom level.
			if (zoomable(zoom)) {
				mMapState.mZoom = zoom;
				computeCenterAccordingToBounds();
			}
		}
	}

	/**
	 * Retrieves the current Zoom level
	 * @return The current Zoom level.
	 */
	protected int getZoom() {
		return mMapState.mZoom;
	}

	/**
	 * Compute the center of the screen, respecting its bound. mCenterX and mCenterY will contain the value of the center of the screen, in normalized
	 * mercator pixel, respecting the Bound.
	 */
	private void computeCenterAccordingToBounds() {
		// Clamps the center so the view stays within mSouthWest..mNorthEast at the current zoom.
		// If the view is wider than the bounds, the first branch wins. This must run after any
		// change to center, zoom or size, since mCenterX and mCenterY are pixels at the current
		// zoom.
		final int resolution = getResolution();
		final GeoPoint center = mMapState.mCenter;

		final double halfWidthNormalized = (double) mHalfWidth / resolution;
		// X
		if (center.normalizedX - halfWidthNormalized < mSouthWest.normalizedX) {
			mCenterX = mHalfWidth;
		} else if (center.normalizedX + halfWidthNormalized > mNorthEast.normalizedX) {
			mCenterX = (int) (mNorthEast.normalizedX * resolution) - mHalfWidth;
		} else {
			mCenterX = (int) (center.normalizedX * resolution);
		}
		final double halfHeightNormalized = (double) mHalfHeight / resolution;

		// Y
		if (center.normalizedY - halfHeightNormalized < mSouthWest.normalizedY) {
			mCenterY = mHalfHeight;
		} else if (center.normalizedY + halfHeightNormalized > mNorthEast.normalizedY) {
			mCenterY = (int) (mNorthEast.normalizedY * resolution) - mHalfHeight;
		} else {
			mCenterY = (int) (center.normalizedY * resolution);
		}
	}

	private int getResolution() {
		return mResolutions[getZoom()];
	}

	/**
	 * Converts a GeoPoint into screen coordinates.
	 * 
	 * @param pts
	 *            The point to fill, or null to allocate a new one.
	 *            x and y value = [0:screen.width] [0:screen.height]
	 */
	protected PointF getPointXY(final GeoPoint gp, final PointF pts) {
		PointF point;
		if (pts == null) {
			point = new PointF();
		} else {
			point = pts;
		}
		final int resolution = getResolution();
		// Inverse of getGeoPoint: both shift by half the view and the padding offset, with y
		// flipped.
		point.x = (float) (gp.normalizedX * resolution - mCenterX + mHalfWidth + mPaddingOffsetX);
		point.y = (float) (mCenterY + mHalfHeight - gp.normalizedY * resolution + mPaddingOffsetY);
		return point;
	}

	protected GeoPoint getGeoPoint(final float x, final float y) {
		final double ptsX = (double) (mCenterX - mHalfWidth) + x - mPaddingOffsetX;
		final double ptsY = (double) (mCenterY + mHalfHeight) - y + mPaddingOffsetY;
		final int resolution = getResolution();
		return GeoPoint.fromNormalized(ptsX / resolution, ptsY / resolution);
	}

	/**
	 * This is a convenience setter for GeoBounds.
	 * 
	 * @param bounds
	 * 			Bound object of this map
	 */
	protected void setMapState(GeoBounds bounds) {
		setState(bounds.getCenter(), getZoomForGeoBounds(bounds));
	}

	protected int getZoomForGeoBounds(GeoBounds bounds) {
		// get width and height minus the padding
		final int width = mWidth - mPaddingLeft - mPaddingRight;
		final int height = mHeight - mPaddingTop - mPaddingBottom;
		double normalizedDeltaX = bounds.getDeltaX();
		double normalizedDeltaY = bounds.getDeltaY();

		// get the current set max zoom & verify that it is smaller than our current screen.
		int zoom = mMaxZoom;
		int currWidth = (int) (mResolutions[zoom] * normalizedDeltaX);
		int currHeight = (int) (mResolutions[zoom] * normalizedDeltaY);
		// Steps down from mMaxZoom until the bounds fit the padded view. It stops at mMinZoom even
		// if they still do not fit.
		while ((currWidth > width || currHeight > height) && zoom > mMinZoom) {
			zoom--;
			currWidth = (int) (mResolutions[zoom] * normalizedDeltaX);
			currHeight = (int) (mResolutions[zoom] * normalizedDeltaY);
		}
		
		return zoom;
	}
	
	protected void setMapState(GeoPoint aGeoPoint, int meters) {
		// get width and height minus the padding
		final int width = mWidth - mPaddingLeft - mPaddingRight;
		final int height = mHeight - mPaddingTop - mPaddingBottom;
		// meters is taken as a radius, so the span is twice it. For 1000 m the delta is about
		// 9.98e-5, which is about 251 px at zoom 8 and 754 px at zoom 9, so a padded view 676
		// pixels wide gets zoom 8.
		double normalizedDelta = (meters * 2) / 2.0037517767567202E07;
		// get the current set max zoom & verify that it is smaller than our current screen.
		int zoom = mMaxZoom;
		int currSize = (int) (mResolutions[zoom] * normalizedDelta);
		// This loop stops at mMinZoom even if the span still does not fit.
		while ((currSize > width || currSize > height) && zoom > mMinZoom) {
			zoom--;
			currSize = (int) (mResolutions[zoom] * normalizedDelta);
		}
		setState(aGeoPoint, zoom);
	}

	protected float meterToPixel(float meter) {
		return (float) (getResolution() * meter / 2.0037517767567202E07);
	}

	/**
	 * Until this runs the half sizes are zero, so clamping treats the view as a single point.
	 */
	protected void setSize(int w, int h) {
		isMeasured = true;
		mWidth = w;
		mHeight = h;
		mHalfWidth = w / 2;
		mHalfHeight = h / 2;
		computeCenterAccordingToBounds();
	}

	/**
	 * Sets the paddings of the map; the hotspot is shifted by half the difference of opposite paddings.
	 */
	protected void setPadding(int left, int top, int right, int bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		// The hotspot moves by half the difference of opposite paddings. The default 12, 36, 12, 4
		// gives offsets 0 and 16.
		mPaddingOffsetX = (mPaddingLeft - mPaddingRight) / 2;
		mPaddingOffsetY = (mPaddingTop - mPaddingBottom) / 2;
	}

	protected int getHotspotX() {
		return mHalfWidth + mPaddingOffsetX;
	}
	
	protected int getHotspotY() {
		return mHalfHeight + mPaddingOffsetY;
	}

	protected boolean isMeasured() {
		return isMeasured;
	}

	protected boolean zoomable(int zoom) {
		return (zoom >= mMinZoom && zoom <= mMaxZoom);
	}

	protected void drawMap(final Canvas canvas, boolean inMove) {
		drawMap(canvas, mWidth, mHeight, inMove);
	}

	private void computeDrawRect(int width, int height) {
		final int halfWidth = width >> 1;
		final int halfHeight = height >> 1;
		// This Rect uses map coordinates where y grows upward, so top is larger than bottom. draw
		// relies on that to take maxSy from top and minSy from bottom.
		mDrawRect.set(mCenterX - halfWidth, mCenterY + halfHeight, mCenterX + halfWidth, mCenterY - halfHeight);
		// Shifting by the padding offset matches getPointXY, which adds mPaddingOffsetX and
		// mPaddingOffsetY.
		mDrawRect.offset(-mPaddingOffsetX, mPaddingOffsetY);

	}

	protected void drawMap(final Canvas canvas, int width, int height, final boolean inMove) {
		final int zoom = getZoom();
		computeDrawRect(width, height);
		draw(canvas, mDrawRect, zoom, inMove);
	}

	void draw(Canvas canvas, Rect rect, int zoom, boolean inMove) {
		final int tileSize = SLAB_SIZE;
		final int topLeftCornerX = rect.left;
		final int topLeftCornerY = rect.top;
		// Integer division picks the slab containing each edge; with 384-pixel slabs, a left edge
		// of 1000 falls in slab 2.
		final int minSx = topLeftCornerX / tileSize;
		final int maxSx = (rect.right) / tileSize;
		final int maxSy = topLeftCornerY / tileSize;
		final int minSy = (rect.bottom) / tileSize;

		ResourceManager resManager = ResourceManager.getInstance(mResourceContext);
		// Rebuilt on every draw, and any mTileData key not added here is cancelled and dropped
		// below.
		mCurrentTileRequest.clear();
		for (int sx = minSx; sx <= maxSx; sx++) {
			for (int sy = minSy; sy <= maxSy; sy++) {
				String tileKey = buildTileKey(zoom, sx, sy);
				mCurrentTileRequest.add(tileKey);

				// While moving, no request starts, so slabs not yet known show the waiting tile
				// until a draw with inMove false.
				if (!inMove && !mTileData.containsKey(tileKey)) {
					// start request for tile data if needed
					mTileData.put(tileKey, requestTile(resManager, sx, sy, zoom));
				}
				
				drawTile(tileKey, canvas, topLeftCornerX, topLeftCornerY, sx, sy);
			}
		}

		boolean haveDisplayedTilesChanged = false;
		// drop and cancel the tiles that are no longer visible
		Iterator<Map.Entry<String, TileData>> it = mTileData.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, TileData> entry = it.next();
			String k = entry.getKey();
			if (!mCurrentTileRequest.contains(k)) {
				// Cancel with the same request and callback that were given to get. Drop the entry
				// from both maps so the slab is requested again if it comes back into view.
				resManager.cancel(entry.getValue().mResourceRequest, entry.getValue().mOnResource);
				it.remove();
				if (mPreviouslyDisplayedTiles.containsKey(entry.getKey())) {
					mPreviouslyDisplayedTiles.remove(entry.getKey());
				}
				haveDisplayedTilesChanged = true;
			}
		}
		
		// record the loaded tiles that are now displayed
		for (Map.Entry<String, TileData> entry : mTileData.entrySet()) {
			if ( !mPreviouslyDisplayedTiles.containsKey(entry.getKey()) && entry.getValue().mTileWithBitmap != null) {
				mPreviouslyDisplayedTiles.put(entry.getKey(), entry.getValue().mTileWithBitmap);
				haveDisplayedTilesChanged = true;
			}
		}
		
		if (haveDisplayedTilesChanged ) {
			// setListener must have been called before any draw that changes the displayed set,
			// because mListener is used without a check here and in the tile callbacks.
			mListener.onDisplayedTilesChange(mPreviouslyDisplayedTiles.values());
		}
	}

	private String buildTileKey(int zoom, int sx, int sy) {
		
		// A density of zero means none was forced. buildTileRequest applies the same fallback, so
		// the key and the request agree on the template.
		int density = mDensity;
		if (density == 0) {
			density = mResourceContext.getDensity();
		}
		// The key includes zoom and the template for the density. Changing view mode or density
		// therefore makes every visible key new, so the next draw requests fresh tiles and cancels
		// the old ones.
		return Integer.toString(sx) + Integer.toString(sy) + Integer.toString(zoom) + mMapViewMode.getTemplate(density);
	}

	private TileData requestTile(ResourceManager resManager, int sx, int sy, int zoom) {

		Log.v(TAG, "requestTitle " + sx + "/" + sy + "/" + zoom);
		
		TileRequestProtos.TileRequest.Builder tileRequestBuilder = buildTileRequest(sx, sy, zoom);
		
		PreferencesHelper configPreferences = PreferencesHelper.getInstance(mContext);
		final boolean useTornik = configPreferences.getBoolean(BooleanPrefs.USE_TORNIK);
		Log.d(TAG, "Use tornik:" + String.valueOf(useTornik));
		ResourceRequest rr;
		if (useTornik) {
			rr = ResourceRequest.HttpGetResourceRequestProtoFactory(Resource.ResourceType.TILE_WITH_BITMAP, PlatformConfig.getInstance(mContext).getUrlTileTornik(), tileRequestBuilder, configPreferences);
		} else {
			rr = ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.TILE_WITH_BITMAP, PlatformConfig.getInstance(mContext).getUrlTile(), tileRequestBuilder, configPreferences);
		}

		final TileData tileDate = new TileData();
		tileDate.mResourceRequest = rr;
		tileDate.mOnResource = new OnResource<TileWithBitmap>() {
			@Override
			public void onNewResource(String key, ResourceRequest requestedrr, TileWithBitmap res) {
				tileDate.mTileWithBitmap = res;
				mListener.onNewTile();
			}

			// On error the bitmap stays null and the key stays in mTileData. The waiting tile
			// keeps showing, and no new request is made while the slab stays visible.
			@Override
			public void onResourceError(String key, ResourceRequest requestedrr, Exception e) {
				e.printStackTrace();
			}
		};
		// get may return the tile at once; otherwise onNewResource fills it later and onNewTile
		// asks for a redraw.
		final TileWithBitmap twb = resManager.get(mContext, tileDate.mResourceRequest, tileDate.mOnResource);
		if (twb != null) {
			tileDate.mTileWithBitmap = twb;
		}
		
		return tileDate;
	}

	private void drawTile(String tileKey, Canvas canvas, int topLeftCornerX, int topLeftCornerY, int sx, int sy) {
		float left = -topLeftCornerX + SLAB_SIZE * sx;
		// Slab sy covers map y from sy*384 to (sy+1)*384, and its upper edge lands at rect.top -
		// (sy+1)*384 on screen. With rect.top 1000 and sy 2 that gives -152.
		float top = topLeftCornerY - (sy + 1) * SLAB_SIZE;
		TileData tileData = mTileData.get(tileKey);
		if (tileData != null && tileData.mTileWithBitmap != null) {
			canvas.drawBitmap(tileData.mTileWithBitmap.getBitmap(), left, top, null);
		} else {
			canvas.drawBitmap(mWaitingTile, left, top, null);
		}
	}

	protected BackgroundPoiProtos.BackgroundPoi getBGPoi(GeoBounds bounds) {
		final int resolution = getResolution();
		final int zoom = getZoom();
		final GeoPoint gp = bounds.getCenter();
		// Uses the slab holding the center of bounds at the current zoom. It returns the first
		// background POI whose box intersects bounds, or null when that tile is not loaded.
		int sx = (int) (gp.normalizedX * resolution / SLAB_SIZE);
		int sy = (int) (gp.normalizedY * resolution / SLAB_SIZE);
		final String tileKey = buildTileKey(zoom, sx, sy);

		final TileData tileData = mTileData.get(tileKey);

		if (tileData != null && tileData.mTileWithBitmap != null) {
			for (int bgIdx = 0; bgIdx < tileData.mTileWithBitmap.getBackgroundPoiListList().size(); bgIdx++) {
				BackgroundPoiProtos.BackgroundPoi poi = tileData.mTileWithBitmap.getBackgroundPoiListList().get(bgIdx);
				GeoBounds geoBounds = new GeoBounds();
				geoBounds.addPoint(Convert.coordinateToGeoPoint(poi.getBox().getNorthEast()));
				geoBounds.addPoint(Convert.coordinateToGeoPoint(poi.getBox().getSouthWest()));
				if (geoBounds.intersect(bounds)) {
					return poi;
				}
			}
		}
		
		return null;
	}
	
	private void init(Context context, ResourceContext resouceContext, Bitmap bitmap) {
		mWaitingTile = bitmap;
		mResourceContext = resouceContext;
		mContext = context;

		// Resolutions must exist before setMaxZoom or any getResolution call. Zooms 0 and 1 get
		// entries, yet setMinZoom(2) keeps them out of reach of setZoom and setState.
		mResolutions = new int[mMaxZoomLevel + 1];
		for (int i = 0; i <= mMaxZoomLevel; i++) {
			// Each zoom triples the resolution, so resolution / SLAB_SIZE equals 3^zoom. That
			// gives 384 at zoom 0, 2,519,424 at zoom 8 and 204,073,344 at zoom 12, which still
			// fits in an int. Raising mMaxZoomLevel past 14 would overflow it.
			mResolutions[i] = (int) (SLAB_SIZE * Math.pow(3, i));
		}
		this.mMapState = new MapState();
		mMapState.mZoom = 8;
		mMapState.mCenter = new GeoPoint(2.35, 48.85);

		// paddingleft = 12
		// paddingright = 12
		// paddingbottom = 4
		// paddingtop = 36
		this.setPadding(12, 36, 12, 4);

		// Set the absolute min and max that the current tile allows, not the pre-defined max/min.
		setMaxZoom(mMaxZoomLevel);
		setMinZoom(mMinZoomLevel);
	}

	private TileRequestProtos.TileRequest.Builder buildTileRequest(int sx, int sy, int zoom) {
		int density = mDensity;
		if (density == 0) {
			density = mResourceContext.getDensity();
		}
		TileRequestProtos.TileRequest.Builder tileRequestBuilder = TileRequestProtos.TileRequest.newBuilder();
		tileRequestBuilder.setSize(SLAB_SIZE);
		tileRequestBuilder.setTemplate(mMapViewMode.getTemplate(density));
		tileRequestBuilder.setZoomLevel(zoom);
		tileRequestBuilder.setX(sx);
		tileRequestBuilder.setY(sy);
		return tileRequestBuilder;
	}
	
	
	
	private static class TileData {
		public OnResource<TileWithBitmap> mOnResource;
		public ResourceRequest mResourceRequest;
		public TileWithBitmap mTileWithBitmap;
	}
	
}
