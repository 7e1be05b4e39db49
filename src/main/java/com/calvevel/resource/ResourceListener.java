package com.calvevel.resource;

/**
 * The listener interface for receiving resource request events.
 */ 
public interface ResourceListener {
	
	/**
	 * Notify the endUser that a new resource is available
	 * @param url String associated with the resource request with it's arguments
	 * @param resourceRequest the associated resource request
	 */
	public void onNewResource(String url, ResourceRequest resourceRequest);
	
	/**
	 * Notify the endUser that an error happened
	 * @param url
	 * @param resourceRequest
	 */
	public void onResourceError(String url, ResourceRequest resourceRequest);
}
