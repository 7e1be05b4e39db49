package com.calvevel.app;

/**
 * 
 * Constants class.
 * 
 */
public class CalvevelConstants {


	/** The maximum number of elements in history */
	public static final int MAX_ITEMS_IN_HISTORY = 200;
	
	/* MAP_Constants */
    public static final float DEFAULT_USER_LOCATION_LATITUDE = 48.851276f;
	public static final float DEFAULT_USER_LOCATION_LONGITUDE = 2.375726f;

	/**
	 * Same as ZOOM_COUNTRY, so the country view is the widest zoom allowed.
	 */
	public static final int MAP_MIN_ZOOM = 3;
    
	/**
	 * Higher values zoom closer: country 3, region 5, county 7, town 9, address 10.
	 */
	public static final int ZOOM_COUNTRY = 3;
	public static final int ZOOM_COUNTY = 7;
	public static final int ZOOM_REGION = 5;
	public static final int ZOOM_TOWN = 9;
	public static final int ZOOM_LOCALITY = ZOOM_TOWN;
	public static final int ZOOM_ADDRESS = 10;
	
	/**
	 * Zoom used to center the map on the user's position after geolocating the address
	 */
	public static final int ZOOM_ON_GEOLOCALIZED_ADDRESS = ZOOM_ADDRESS;
}
