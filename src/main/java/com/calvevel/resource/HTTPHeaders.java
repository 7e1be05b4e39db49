package com.calvevel.resource;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Reads the caching headers of an HTTP response.
 */
class HTTPHeaders {

	/**
	 * @return the date of the response's Expires header, or null when it has none, so it never expires
	 */
	static Date getExpirationDate(HttpURLConnection connection) {
		long expires = connection.getExpiration();
		return expires > 0 ? new Date(expires) : null;
	}
}
