package com.calvevel.resource;

import java.util.Date;

/**
 * Time to live management for server resources.
 * When this timestamp isn't available, the default TTL is returned.
 */
class ResourceTTL {
	/**
	 * If a timestamp isn't available for a server resource, this is the expiration (milliseconds).
	 */
	private final static int MILLIS_IN_DAY = 86400000;

	/**
	 * get the expiration date from a timestamp
	 * @param timestamp time since 1970 in ms
	 * @return an expiration date object.
	 */
	public static Date getFromTimestamp(long timestamp) {
		// A timestamp of 0 means none was given, and the resource then gets now plus 86,400,000 ms
		// (one day). Past timestamps are used as is and give an already expired date.
		return (timestamp == 0) ? getDefaultExpirationDate() : new Date(timestamp); 
	}

	/**
	 * get a default expiration date for a resource that does not provides one.
	 * @return an expiration date object.
	 */
	public static Date getDefaultExpirationDate() {
		Date dateNow = new Date();
		return new Date(dateNow.getTime() + MILLIS_IN_DAY);		
	}
	
}
