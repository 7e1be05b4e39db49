package com.calvevel.app;

public final class Manifest {
	public static final class permission {
		/**
		 * Both permission names are prefixed with the package name com.calvevel.app.
		 */
		public static final String C2D_MESSAGE = "com.calvevel.app.permission.C2D_MESSAGE";
		/**
		 * Permission for Ad4screen configuration
		 */
		public static final String A4S_SEND = "com.calvevel.app.permission.A4S_SEND";
	}
}
