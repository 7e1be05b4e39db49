package com.calvevel.resource;

import android.content.Context;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Storage for resource content addressed by a string key. In both file-backed implementations,
 * listing by type compares the key's first underscore-separated token with the type's toString(),
 * so a key is found by type only if it starts with that name followed by an underscore.
 * getExpirationDate may return null, and clear removes only the resources that list returns. Read
 * and write failures are logged rather than thrown.
 */
interface DataStorage {
	//////////////////////////////////////////////
	//                Public methods            //
	//////////////////////////////////////////////
	
	/**
	 * Insert a new Resource to internal storage
	 *
	 * @param context {@link Context} the application Context
	 * @param key {@link String} the Resource's key
	 * @param inputStream {@link InputStream} the Resource's content
	 * @param expirationDate {@link Date} the Resource expiration Date
	 */
	public void insert(Context context, String key, InputStream inputStream, Date expirationDate);

	/**
	 * Insert a new Resource to internal storage
	 *
	 * @param context {@link Context} the application Context
	 * @param key {@link String} the Resource's key
	 * @param byteArray the Resource's content
	 * @param expirationDate {@link Date} the Resource expiration Date
	 */
	public void insert(Context context, String key, byte[] byteArray, Date expirationDate);

	/**
	 * Check if a specific Resource is stored
	 *
	 * @param context {@link Context} the application Context
	 * @param resourceKey {@link String} the Resource's key
	 * @return <code>true</code> if exists
	 */
	public boolean exists(Context context, String resourceKey);

	/**
	 * Return the Resource expiration date. If an error occurs <code>null</code> is returned.
	 *
	 * @param context the application context
	 * @param resourceKey the Resource key
	 * @return the Resource expiration date. If an error occurs <code>null</code> is returned.
	 */
	public Date getExpirationDate(Context context, String resourceKey);

	/**
	 * Return an {@link InputStream} corresponding to a key
	 *
	 * @param context the Context
	 * @param key the Resource key
	 * @return the {@link InputStream}
	 */
	public InputStream get(Context context, String key);

	/**
	 * List all the Resources currently stored
	 *
	 * @param context the Context
	 * @return a {@link List} of {@link String} containing the Resource keys
	 */
	public List<String> list(Context context);

	/**
	 * List all the Resources currently stored having certain type
	 * 
	 * @param context {@link Context} the context
	 * @param type {@link Resource.ResourceType} the Resource type 
	 * @return a {@link List} of {@link String} containing the Resource keys
	 */
	public List<String> list(Context context, Resource.ResourceType type);

	/**
	 * Delete a single Resource
	 *
	 * @param context {@link Context} the application Context
	 * @param key {@link String} the Resource's key
	 */
	public void erase(Context context, String key);

	/**
	 * Delete every Resources stored internally
	 *
	 * @param context {@link Context} the application Context
	 */
	public void clear(Context context);


}
