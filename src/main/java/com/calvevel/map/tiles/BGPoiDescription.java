package com.calvevel.map.tiles;

import java.io.Serializable;

/**
 * Background POI minimal description
 */
public class BGPoiDescription implements Serializable {
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Category id
	 */
	public final String mCategory;
	/**
	 * Address
	 */
	public String mAddress = "";
	/**
	 * Way
	 */
	public String mWay = "";
	/**
	 * POI text
	 */
	public String mText = "";
	/**
	 * Phone number
	 */
	public String mPhoneF;
	/**
	 * Phone number
	 */
	public String mPhoneT;

	/**
	 * Create a BG POI description object from its category id
	 */
	public BGPoiDescription(final String category) {
		// The category is fixed at creation; address, way and text default to empty strings, while
		// the phone fields stay null until set.
		this.mCategory = category;
	}
}
