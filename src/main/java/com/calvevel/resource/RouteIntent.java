/*
 * Defines the action string and the extra keys for an intent that opens the routing page, along
 * with the transport modes it accepts. Each TransportMode ties an English label and an older
 * French label to a VehicleProtos vehicle, and getFromLabel maps either label back to its mode.
 */
package com.calvevel.resource;

import com.calvevel.resource.proto.VehicleProtos;

/**
 * Intent to launch routing page from the app
 */
public class RouteIntent {
	/**
	 * Constants for the intent to launch the routing with default parameters given with extras
	 */
	public static final String ACTION = "com.calvevel.app.action.route";
	
	
	/**
	 * Constants for transport modes
	 */
	public enum TransportMode {
		CAR("car", "auto", VehicleProtos.Vehicle.Car),
		BIKE("bike", "velo", VehicleProtos.Vehicle.PrivateBike),
		PUBLIC_TRANSPORT("public_transport", "tc", VehicleProtos.Vehicle.PublicTransport),
		PEDESTRIAN("pedestrian", "pieton", VehicleProtos.Vehicle.Pedestrian);
		private final String label;
		private final VehicleProtos.Vehicle vehicle;
		/**
		 * Kept so that older French values such as "pieton" still resolve to a mode.
		 */
		private final String deprecatedFrenchLabel;
		
		private TransportMode(String defaultLabel, String deprecatedFrenchLabel, VehicleProtos.Vehicle vehicle) {
			label = defaultLabel;
			this.deprecatedFrenchLabel = deprecatedFrenchLabel;
			this.vehicle = vehicle;
		}
		public String getLabel() { 
			return label; 
		}
		public String getDeprecatedFrenchLabel() {
			return deprecatedFrenchLabel;
		}
		public VehicleProtos.Vehicle getVehicle() {
			return vehicle;
		}
		/**
		 * Matches either label case-insensitively, so "BIKE" and "velo" both return BIKE; an
		 * unmatched label throws IllegalArgumentException, and a null label throws
		 * NullPointerException on the first equalsIgnoreCase call.
		 */
		public static TransportMode getFromLabel(String label) {
	        for (TransportMode t : values())
	        	if (label.equalsIgnoreCase(t.getLabel()) || label.equalsIgnoreCase(t.getDeprecatedFrenchLabel())) {
	        		return t;
	        }
	        throw new IllegalArgumentException("No constant found with label '"+label+"'");
	    }
	}
	
	/**
	 * Keys for the route parameters stored as intent extras; getLabel gives the string key, for
	 * example "transport" for TRANSPORT.
	 */
	public enum RouteIntentExtraKey {
		USER_ID_XTO("xto"),
		START_LAT("start_lat"),
		START_LNG("start_lng"),
		DEST_LAT("dest_lat"),
		DEST_LNG("dest_lng"),
		TRANSPORT("transport"),
		SUBMIT("submit");
		private final String mLabel;
		
		private RouteIntentExtraKey(String label) {
			mLabel = label;
		}

		public String getLabel() {
			return mLabel;
		}
	}	
}
