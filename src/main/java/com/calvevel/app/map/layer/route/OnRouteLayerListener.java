package com.calvevel.app.map.layer.route;

import com.calvevel.resource.proto.RouteResponseProtos;

/**
 * RouteLayer listener.
 */
public interface OnRouteLayerListener {

	/**
	 * When the layer is cleared.
	 */
	void onClear();
	
	/**
	 * When the layer is loaded.
	 * @param routeResponse Route response.
	 */
	void onLoad(RouteResponseProtos.RouteResponse routeResponse);
	
	/**
	 * When a tap occurs on a marker.
	 */
	void onTap();
	
	/**
	 * On error.
	 * @param e Exception.
	 */
	void onError(Exception e);
	
	
}
