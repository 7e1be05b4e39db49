package com.calvevel.geo;

/**
 * Converts the Longitude and Latitude of a GeoPoint into values x and y normalized to [0, 1]. <br/>
 * The map is represented by a square of projection encompassing the entire world.
 * 
 */
class Gall {
	private static final String TAG = "Gall";
	/**
	 * Equatorial radius in meters; the projected x and y are also in meters before normalize().
	 */
	private static final int EQUATORIAL_RADIUS = 6378137;
	private static final double D2R = Math.PI / 180;
	private static final double R2D = 180 / Math.PI;

	/*
	 * RXF, RYF, XF, YF : multiplier constantes used to cram the GallProjection into a unit square. RXF --> 2^(1/2)
	 * RYF --> 2 - 2^(1/2) XF --> 2^(-1/2) YF --> 1 + 2^(-1/2)
	 */
	private static final double _RXF = 1.4142135623730950488016887242097;
	private static final double _RYF = 0.58578643762690495119831127579031;
	private static final double _XF = 0.7071067811865475244008443621048;
	private static final double _YF = 1.7071067811865475244008443621049;
	/**
	 * Derived once in the static block from the projected corners of the world.
	 */
	private static final double sMaxSize;
	private static final double sSourceAeraProOrigineX;
	private static final double sSourceAeraProOrigineY;
	private static final double sMaxHeightPct;

	// loading static data
	static {
		// These points are built with project=false: projecting them would call normalize() before
		// the statics it divides by are set.
		GeoPoint southWestInit = new GeoPoint(-180F, -90F, false);
		GeoPoint northEastInit = new GeoPoint(180F, 90F, false);

		forwardGall(southWestInit);
		forwardGall(northEastInit);

		// Maj maxSize
		sMaxSize = (northEastInit.normalizedX - southWestInit.normalizedX);

		// Maj de l'origine du trapezoid source dans Gall
		sSourceAeraProOrigineX = southWestInit.normalizedX;
		sSourceAeraProOrigineY = southWestInit.normalizedY;

		// Maj de la hauteur du trapezoid source de Gall
		sMaxHeightPct = ((northEastInit.normalizedY - southWestInit.normalizedY) / sMaxSize);
	}

	/**
	 * Calculate {@link GeoPoint#normalizedX} and {@link GeoPoint#normalizedY}
	 * 
	 * @param point
	 *            GeoPoint ready for the projection.
	 */
	private static void forwardGall(GeoPoint point) {
		// x = R * 2^(-1/2) * lon in radians; at lon = 180 this gives about 14,168,659, so the
		// world width sMaxSize is about 28,337,318.
		point.normalizedX = EQUATORIAL_RADIUS * _XF * point.longitude * D2R;

		// y = R * (1 + 2^(-1/2)) * tan(lat/2); at lat = 90 this gives about 10,888,159, so
		// sMaxHeightPct is about 0.768.
		point.normalizedY = EQUATORIAL_RADIUS * _YF * Math.tan(0.5F * point.latitude * D2R);
	}

	/**
	 * normalize normalizedX and normalizedY in [0, 1]
	 * 
	 * @param point
	 */
	private static void normalize(GeoPoint point) {

		// Both axes are divided by the width, so x lies in [0, 1] and y in [0, about 0.768], with
		// one shared scale.
		point.normalizedX = (point.normalizedX - sSourceAeraProOrigineX) / sMaxSize;
		point.normalizedY = (point.normalizedY - sSourceAeraProOrigineY) / sMaxSize;
	}

	/**
	 * Calculate point latitude and longitude.
	 * 
	 * @param x
	 * @param y
	 * @return point
	 */
	private static GeoPoint inverseGall(double x, double y) {
		// The first value is the longitude in degrees, taken from x, and the
		// second is the latitude in degrees, taken from y. They match the constructor order
		// (longitude, latitude).
		double longitude = R2D * _RXF * x / EQUATORIAL_RADIUS;
		double latitude = 2 * R2D * Math.atan(_RYF * (y / EQUATORIAL_RADIUS));

		return new GeoPoint(longitude, latitude);
	}

	/**
	 * Gall projection
	 * 
	 * @param point
	 *            target
	 */
	public static void forward(GeoPoint point) {

		forwardGall(point);
		normalize(point);
	}

	/**
	 * Inverse Gall projection
	 * 
	 * @param x
	 *            value between 0 and 1
	 * @param y
	 *            value between 0 and 1
	 * @return the corresponding GeoPoint
	 */
	public static GeoPoint inverse(double x, double y) {

		// -------------------------------------------------------------
		// 0) Vérification des bornes
		// -------------------------------------------------------------
		if (x < 0F) {
			// x is clamped to [0, 1] and y to [0, sMaxHeightPct], so the result stays inside the
			// projected world.
			x = 0F;
		} else if (x > 1F) {
			x = 1F;
		}

		if (y < 0F) {
			y = 0F;
		} else if (y > sMaxHeightPct) {
			y = sMaxHeightPct;
		}

		// -------------------------------------------------------------
		// 1) Dénormalisations de x et y
		// -------------------------------------------------------------
		x = x * sMaxSize;
		// This undoes normalize() in reverse order: scale first, then translate.
		y = y * sMaxSize;

		// -------------------------------------------------------------
		// 2) Translation à l'origine de travail
		// -------------------------------------------------------------
		x = (x + sSourceAeraProOrigineX);
		y = (y + sSourceAeraProOrigineY);

		// -------------------------------------------------------------
		// 3) Projection inversée de projection de Gall
		// -------------------------------------------------------------
		return inverseGall(x, y);
	}
}
