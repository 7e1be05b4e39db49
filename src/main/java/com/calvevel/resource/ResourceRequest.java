package com.calvevel.resource;

import com.google.gson.Gson;
import com.google.protobuf.AbstractMessage;
import com.calvevel.preference.BooleanPrefs;
import com.calvevel.preference.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ResourceRequest class
 * 
 * Encapsulating the properties for a resource request
 */
public class ResourceRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Separator for building resource unique id
	 */
	public static final char SEPARATOR = '_';
	/**
	 * Url-Path for a resource on the local directory
	 */
	public static final String LOCAL = "local://";
	/**
	 * Url-Path for a remote resource
	 */
	public static final String REMOTE = "http://";
	/**
	 * The identity of the request, computed once in the constructor. It is used for equals, map
	 * keys and storage file names. mStats, mHTTPStatusCode and mDebug are not part of it.
	 */
	private String mToString;
	/**
	 * Type of Resource (can be XML or JSON or...)
	 */
	private Resource.ResourceType mType;
	private String mUrl;
	private byte[] mPostData;
	public Stats mStats = new Stats();
	public Integer mHTTPStatusCode = 0;
	public String mDebug = "";
	
	
	/**
	 * Current underlying HTTP request
	 */
	private AbstractHTTPRequest mRequest = null;
	
	/**
	 * Creates a new resource request
	 * 
	 * @param type resource type
	 * @param url resource url (if it does not start with REMOTE, it will be searched in local file system)
	 */
	public ResourceRequest(Resource.ResourceType type,  String url) {
		mType = type;
		mUrl = updateLocalURLForEmulator(url);
		mPostData = null;
		
		buildToString();
	}
	
	public ResourceRequest(Resource.ResourceType type,  String url, ByteArrayOutputStream postData) {
		mType = type;
		mUrl = updateLocalURLForEmulator(url);
		// postData must not be null; its bytes become part of the key.
		mPostData = postData.toByteArray();
		
		buildToString();
	}

	private static void addDebugInfo(PreferencesHelper configPreferences, String url, AbstractMessage.Builder<?> protoMessage, ResourceRequest request) {
		// mDebug stays "" unless the preference is enabled.
		if (configPreferences.getBoolean(BooleanPrefs.LOG_PROTOBUF_REQUEST_TO_JSON)) {
			Gson gson = new Gson();
			// Building a clone leaves the caller's builder unchanged.
			String postDataJson = gson.toJson(protoMessage.clone().build());
			request.mDebug = url + "?message=" + postDataJson + "&debug=1";						
		}
	}
	
	/**
	 * Creates a new resource request from a protobuf pojo. Send as POST data
	 * 
	 * @param type resource type
	 * @param url resource url (if it does not start with REMOTE, it will be searched in local file system)
	 * @param protoMessage a message builder corresponding to the POST
	 */
	public static ResourceRequest ResourceRequestProtoFactory(Resource.ResourceType type,  String url, AbstractMessage.Builder<?> protoMessage, PreferencesHelper configPreferences) {
		ByteArrayOutputStream postData = ProtoUtils.toByteArrayOutputStream(protoMessage);
		ResourceRequest request = new ResourceRequest(type, url, postData);
		addDebugInfo(configPreferences, url, protoMessage, request);		
		return request;
	}

	/**
	 * Creates a new resource request from a protobuf pojo. Send as POST data
	 * 
	 * @param type resource type
	 * @param url resource url (if it does not start with REMOTE, it will be searched in local file system)
	 * @param protoMessage a message builder corresponding to the POST
	 */
	@Deprecated
	public static ResourceRequest ResourceRequestProtoFactory(Resource.ResourceType type,  String url, AbstractMessage.Builder<?> protoMessage) {
		ByteArrayOutputStream postData = ProtoUtils.toByteArrayOutputStream(protoMessage);
		return new ResourceRequest(type, url, postData);
	}
	
	/**
	 * Creates a new resource request from a protobuf pojo. Send as URL arguments
	 * 
	 * @param type resource type
	 * @param url resource url
	 * @param protoMessage a message builder containing all the GET parameters
	 */
	public static ResourceRequest HttpGetResourceRequestProtoFactory(Resource.ResourceType type,  String url, AbstractMessage.Builder<?> protoMessage, PreferencesHelper configPreferences) {
		// GET parameters become part of the URL, so they are included in the key hash.
		String finalUrl = url + ProtoUtils.extractUrlParams(protoMessage);
		ResourceRequest request = new ResourceRequest(type, finalUrl);
		// The debug string uses the base URL, not finalUrl.
		addDebugInfo(configPreferences, url, protoMessage, request);
		return request;
	}
	
	/**
	 * Creates a new resource request from a protobuf pojo. Send as URL arguments
	 * 
	 * @param type resource type
	 * @param url resource url
	 * @param protoMessage a message builder containing all the GET parameters
	 */
	@Deprecated
	public static ResourceRequest HttpGetResourceRequestProtoFactory(Resource.ResourceType type,  String url, AbstractMessage.Builder<?> protoMessage) {
		String finalUrl = url + ProtoUtils.extractUrlParams(protoMessage);
		return new ResourceRequest(type, finalUrl);
	}
	
	@Override
	public boolean equals(Object o) {
		// Requests are equal when their class is exactly ResourceRequest and their type, URL and
		// post data give the same key.
		return o != null && (o.getClass() == ResourceRequest.class) && 
			o.toString().equals(toString());
	}
	
	@Override
	public int hashCode() {
		return mToString.hashCode();
	}
	
	@Override
	public String toString() {
		return mToString;
	}
	
	/**
	 * Check if resource is to be loaded locally
	 * @return true if resource is local
	 */
	public boolean isLocal() {
		return !mUrl.startsWith(REMOTE);
	}
	
	/**
	 * Get resource type
	 * @return ResourceType
	 */
	public Resource.ResourceType getType() {
		return mType;
	}
	
	/**
	 * Get resource url
	 * @return resource url
	 */
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * Set the current underlying request
	 * @param request
	 */
	public void setRequest(AbstractHTTPRequest request) {
		mRequest = request;
	}
	
	public AbstractHTTPRequest getRequest() {
		return mRequest;
	}
	
	public byte[] getPostData() {
		return mPostData;
	}
	
	/**
	 * Build the unique id corresponding to this resource.
	 * It is actually built with: resourceType + SEPARATOR + md5 of the url (and of the post data, if any)
	 */
	private void buildToString() {
		// BigInteger.toString(16) drops leading zeros. A digest starting with byte 0x0f therefore
		// gives 31 hex digits instead of 32.
		mToString = mType.toString()+SEPARATOR;
		if (mPostData == null) {				
			mToString += md5(mUrl);
		} else {
			mToString += md5(mUrl, mPostData);
		}
	}
	
	private String md5(String string) {
		String md5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII URLs hash according to it.
			digest.update(string.getBytes());
			md5 = new BigInteger(1,digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the key holds only the type and separator. Every request of
			// that type would then share it.
			e.printStackTrace();
		}
		return md5;
	}
	
	private String md5(String string, byte[] bytes) {
		String md5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(string.getBytes());
			// The URL and post bytes are hashed back to back with no delimiter between them.
			digest.update(bytes);
			md5 = new BigInteger(1,digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}
	
	private String updateLocalURLForEmulator(String url) {
		return url.replace("http://" + "127.0.0.1", "http://" + "10.0.2.2");
	}
	
	/**
	 * Stats of Resources
	 */
	public static class Stats implements Serializable {
		public int size;
		public float deserializationTime;
	}
}
