package com.calvevel.app;

import android.content.Context;

import com.calvevel.resource.ResourceContext;
import com.calvevel.resource.ResourceManager;

public class ResourceManagerHelper {
	
	public enum LocalResource {
		configuration("local://configuration"),
		
		start_address_result("local://start_address_result"),
		end_address_result("local://end_address_result"),
		add_address_result("local://add_address_result"),
		waypoint_address_result("local://waypoint_address_result"),
		address_location("local://address_location"),
		
		route_request("local://route_request"),
		route_response("local://route_response"),
		
		pois_location_response("local://pois_location_response"),
		selected_location("local://selected_location"),
		search_items("local://search_items"),
		
		route_start_from_location("local://route_start_from_location");
		
		private String mText;
		
		LocalResource(String text) {
			this.mText = text;
		}

		@Override
		public String toString() {
			return mText;
		}
	}

	/**
	 * Wraps the given context in a new ResourceContext on each call and returns whatever
	 * ResourceManager.getInstance yields for it.
	 */
	public static ResourceManager getResourceManager(Context applicationContext) {
		ResourceContext resourceContext = new ResourceContext(applicationContext);
		return ResourceManager.getInstance(resourceContext);
	}
}
