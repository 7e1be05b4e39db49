/*
 * Two compile-time string constants for the build revision and SDK version.
 */
package com.calvevel;

public class BuildGenSDK {
	public final static String REPOSITORY_REVISION = "2379";

	public final static String SDK_VERSION = "4.5";
}
