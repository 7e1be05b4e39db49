/*
 * Holds a map's north-east and south-west corners and its zoom level as one Serializable value.
 * All fields are final and set only by the constructor.
 */
package com.calvevel.app.ui.localmenu;

import com.calvevel.geo.GeoPoint;

import java.io.Serializable;

public class MapGeoBounds implements Serializable {
	private static final long serialVersionUID = 1L;

	private final GeoPoint mGPNorthEast;
	private final GeoPoint mGPSouthWest;
	/**
	 * Boxed from the constructor's int argument, so getZoom never returns null for an instance
	 * built here.
	 */
	private final Integer mZoom;

	public MapGeoBounds(GeoPoint gpNorthEast, GeoPoint gpSouthWest, int zoom) {
		mGPNorthEast = gpNorthEast;
		mGPSouthWest = gpSouthWest;		
		mZoom = zoom;
	}

	/**
	 * @return the mGPNorthEast
	 */
	public GeoPoint getGPNorthEast() {
		return mGPNorthEast;
	}

	/**
	 * @return the mGPSouthWest
	 */
	public GeoPoint getGPSouthWest() {
		return mGPSouthWest;
	}

	/**
	 * @return the mZoom
	 */
	public Integer getZoom() {
		return mZoom;
	}
}
