package com.calvevel.resource;

/**
 * Listen Resource events
 *
 * @param <T> type of the resource object
 */
public interface OnResource<T> {

	/**
	 * The key identifies the requested resource, and res is its parsed object.
	 */
	public void onNewResource(String key, ResourceRequest resourceRequest, T res);
	public void onResourceError(String key, ResourceRequest resourceRequest, Exception e);
}
