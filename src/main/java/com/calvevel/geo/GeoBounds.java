package com.calvevel.geo;

import java.io.Serializable;

/**
 * Describes and manipulates a single world surface area between normalized coordinates. Geographic coordinates of the
 * North West point and the South East point will be stored in normalized values. The image of the whole planet is a
 * square of side 1.
 * 
 */
public class GeoBounds implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values are normalized Gall coordinates, with x in [0, 1] and y in [0, about 0.768]; north
	 * has the larger y.
	 */
	private double normalizedNorth; // maximum case
	private double normalizedSouth; // minimum case
	private double normalizedEast; // maximum case
	private double normalizedWest; // minimum case

	/**
	 * Constructor
	 */
	public GeoBounds() {
		// The bounds start inverted (north below south, east below west). Any normalized point
		// beats these values, so the first addPoint sets all four edges. Until then the deltas are
		// negative and contains() is always false.
		normalizedNorth = -90;
		normalizedSouth = 90;
		normalizedEast = -180;
		normalizedWest = 180;
	}

	/**
	 * Extends the surface area of GeoBounds with the coordinates of the GeoPoint passed in parameter.
	 * 
	 * @param gp
	 *            GeoPoint to add.
	 */
	public void addPoint(GeoPoint gp) {
		// This relies on normalizedX and normalizedY being already set on the point.
		if (gp.normalizedX > this.normalizedEast) {
			this.normalizedEast = gp.normalizedX;
		}
		if (gp.normalizedX < this.normalizedWest) {
			this.normalizedWest = gp.normalizedX;
		}
		if (gp.normalizedY > this.normalizedNorth) {
			this.normalizedNorth = gp.normalizedY;
		}
		if (gp.normalizedY < this.normalizedSouth) {
			this.normalizedSouth = gp.normalizedY;
		}
	}

	/**
	 * Extends the surface area of GeoBounds with the coordinates of the GeoBounds in argument.
	 * 
	 * @param bounds
	 *            GeoBounds to add.
	 */
	public void addBounds(GeoBounds bounds) {
		// Adding a still-empty bounds changes nothing, because its inverted values never win a
		// comparison.
		if (bounds.normalizedEast > this.normalizedEast) {
			this.normalizedEast = bounds.normalizedEast;
		}
		if (bounds.normalizedWest < this.normalizedWest) {
			this.normalizedWest = bounds.normalizedWest;
		}
		if (bounds.normalizedNorth > this.normalizedNorth) {
			this.normalizedNorth = bounds.normalizedNorth;
		}
		if (bounds.normalizedSouth < this.normalizedSouth) {
			this.normalizedSouth = bounds.normalizedSouth;
		}
	}

	/**
	 * Return the distance between the coordinates x of Northwest and the Southeast.
	 * 
	 * @return difference
	 */
	public double getDeltaX() {
		return this.normalizedEast - this.normalizedWest;
	}

	/**
	 * Return the distance between the coordinates y of Northwest and the Southeast.
	 * 
	 * @return difference
	 */
	public double getDeltaY() {
		return this.normalizedNorth - this.normalizedSouth;
	}

	/**
	 * Test if GeoBounds contains the passed GeoPoint in parameter.
	 * 
	 * @param gp
	 *            GeoPoint to test.
	 * @return true if contains, false otherwise.
	 */
	public boolean contains(GeoPoint gp) {
		// The edges are inclusive here, while intersect() uses strict comparisons, so bounds that
		// only touch along an edge do not intersect.
		return ((gp.normalizedX >= this.normalizedWest) && (gp.normalizedX <= this.normalizedEast)
				&& (gp.normalizedY >= this.normalizedSouth) && (gp.normalizedY <= this.normalizedNorth));
	}

	/**
	 * Test if GeoBounds intersects the GeoBounds passed in parameter.
	 * 
	 * @param bounds
	 *            GeoBounds to test.
	 * @return true if the bounds cross, false otherwise.
	 */
	public boolean intersect(GeoBounds bounds) {
		return ((bounds.normalizedWest < this.normalizedEast) && (this.normalizedWest < bounds.normalizedEast)
				&& (bounds.normalizedNorth > this.normalizedSouth) && (this.normalizedNorth > bounds.normalizedSouth));
	}

	/**
	 * Return the center of the surface area of GeoBounds in real coordinates.
	 * 
	 * @return the GeoPoint center.
	 */
	public GeoPoint getCenter() {
		// The midpoint is taken in projected space. Because y is not linear in latitude, the
		// center latitude differs from the mean of the edge latitudes.
		double pointX = (this.normalizedWest + this.normalizedEast) / 2;
		double pointY = (this.normalizedNorth + this.normalizedSouth) / 2;
		return Gall.inverse(pointX, pointY);
	}

	/**
	 * Return the north west point of the surface area of GeoBounds in real coordinates.
	 * 
	 * @return the GeoPoint north west.
	 */
	public GeoPoint getNorthWest() {
		// The north-west corner is the smallest x combined with the largest y.
		return GeoPoint.fromNormalized(normalizedWest, normalizedNorth);
	}

	/**
	 * Return the south east point of the surface area of GeoBounds in real coordinates.
	 * 
	 * @return the GeoPoint south east.
	 */
	public GeoPoint getSouthEast() {
		return GeoPoint.fromNormalized(normalizedEast, normalizedSouth);
	}

}
