/*
 * Converts between a resource key and its file name by appending or stripping a fixed extension.
 */
package com.calvevel.resource;

class StringUtils {

	private final String mResourceExt;

	StringUtils() {
		mResourceExt = "resource";
	}

	public String getResourceFileName(String key) {
		return key + "." + mResourceExt;
	}

	public String getKey(String resourceFileName) {
		// Cuts at the last dot, so "a.b.resource" gives "a.b"; a name without a dot throws
		// StringIndexOutOfBoundsException.
		return resourceFileName.substring(0, resourceFileName.lastIndexOf('.'));
	}
}
