package com.calvevel.geo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GeoPoint implements GeoConstants, Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	public double longitude;
	public double latitude;
	/**
	 * These are only valid after Gall.forward or after a Parcel restore; x is in [0, 1] and y in
	 * [0, about 0.768].
	 */
	public double normalizedX;
	public double normalizedY;

	// ////////////////////
	// Construction
	// ////////////////////
	/**
	 * Construct a new instance of GeoPoint
	 * 
	 * @param longitude
	 * @param latitude
	 * @param project
	 *            If true, this point will be projected immediately with Gall project. Else, projection will not happen.
	 *            You can project it later using {@link Gall#forward(GeoPoint)}
	 */
	protected GeoPoint(double longitude, double latitude, boolean project) {
		// Out-of-range input is clamped, not wrapped: a longitude of 190 becomes 180.
		if (longitude > 180) {
			this.longitude = 180;
		} else if (longitude < -180) {
			this.longitude = -180;
		} else {
			this.longitude = longitude;
		}
		if (latitude > 90) {
			this.latitude = 90;
		} else if (latitude < -90) {
			this.latitude = -90;
		} else {
			this.latitude = latitude;
		}
		// Gall's static block builds its corner points with project=false, so the projection never
		// runs before Gall's constants exist.
		if (project) {
			Gall.forward(this);
		}
	}

	public double getLongitude() {
		return this.longitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	/**
	 * Construct an instance of GeoPoint based on its normalized values (x, y) according to Gall projections.
	 * 
	 * @see Gall
	 */
	public static GeoPoint fromNormalized(double x, double y) {
		// Inputs are clamped to the projected world, so the result is always a valid coordinate.
		return Gall.inverse(x, y);
	}

	/**
	 * Construct a new instance of GeoPoint, projected using Gall projection
	 * 
	 * @param longitude
	 * @param latitude
	 */
	public GeoPoint(double longitude, double latitude) {
		this(longitude, latitude, true);
	}

	/**
	 * Construct a new instance of GeoPoint, projected using Gall projection
	 * 
	 * @param longitude
	 *            You can use a float, as "30.56"
	 * @param latitude
	 *            You can use a float, as "30.56"
	 */
	public GeoPoint(String longitude, String latitude) {
		// Double.parseDouble throws NumberFormatException on text that is not a number, and
		// NullPointerException on null.
		this(Double.parseDouble(longitude), Double.parseDouble(latitude), true);
	}

	// /////////////////////////////////////////////
	// Other methods
	// /////////////////////////////////////////////

	@Override
	public GeoPoint clone() {
		// Goes through the projecting constructor, so the normalized values are recomputed rather
		// than copied.
		return new GeoPoint(longitude, latitude);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(longitude).append(',').append(latitude);
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;

		if (o instanceof GeoPoint) {
			GeoPoint gp = (GeoPoint) o;
			// This is an exact double comparison of longitude and latitude only; the normalized
			// values are ignored.
			equal = gp.latitude == latitude && gp.longitude == longitude;
		}

		return equal;
	}

	@Override
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, which equals() treats as the same value.
		long lat = Double.doubleToLongBits(latitude + 0.0);
		long lon = Double.doubleToLongBits(longitude + 0.0);
		return 31 * (int) (lat ^ (lat >>> 32)) + (int) (lon ^ (lon >>> 32));
	}

	/**
	 * Récupère la distance entre deux points à la surface du globe.<br/>
	 * 
	 * @param geoPointTarget
	 *            GeoPoint cible.
	 * @return int distance en metres
	 */
	public int getDistance(GeoPoint geoPointTarget) {

		double iPhi = Math.toRadians(geoPointTarget.latitude);
		double iTheta = Math.toRadians(geoPointTarget.longitude);
		double oPhi = Math.toRadians(latitude);
		double oTheta = Math.toRadians(longitude);

		// Spherical law of cosines, truncated to whole meters. Example: points 1 degree of
		// latitude apart give 111,319. For identical points, rounding can push the acos argument
		// just above 1; acos then returns NaN, and the int cast turns it into 0.
		return (int) (RADIUS_EARTH_METERS * Math.acos(Math.sin(iPhi) * Math.sin(oPhi)
				+ Math.cos(iPhi) * Math.cos(oPhi) * Math.cos(iTheta - oTheta)));
	}

	/**
	 * Get GeoPoint by symmetry of this instance from center.
	 * 
	 * @param center
	 *            GeoPoint center of symmetric
	 * @return The GeoPoint symmetric
	 */
	public GeoPoint getOppositeFrom(GeoPoint center) {
		// The reflection is done in degrees and the constructor clamps the result, so it never
		// wraps: with a center at 170 and a point at 150, the result is 190, clamped to 180.
		double dx = longitude - center.longitude;
		double dy = latitude - center.latitude;
		double oppositeLong = center.longitude - dx;
		double oppositeLat = center.latitude - dy;
		return new GeoPoint(oppositeLong, oppositeLat);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in GeoPoint(Parcel).
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeDouble(normalizedX);
		dest.writeDouble(normalizedY);
	}

	private GeoPoint(Parcel in) {
		// Arguments are evaluated left to right, so longitude is read first. project=false because
		// the normalized values are restored from the parcel just below.
		this(in.readDouble(), in.readDouble(), false);
		this.normalizedX = in.readDouble();
		this.normalizedY = in.readDouble();
	}

	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
		public GeoPoint createFromParcel(Parcel in) {
			return new GeoPoint(in);
		}

		public GeoPoint[] newArray(int size) {
			return new GeoPoint[size];
		}
	};

}
