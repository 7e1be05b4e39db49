/*
 * Holds a public transport coverage flag, a message and a logo URL. They are set once in the
 * constructor and have no setters.
 */
package com.calvevel.app.ui.route;

import java.io.Serializable;

public class PublicTransportsRouteInfo implements Serializable{
	/**
	 * A fixed UID keeps earlier serialized forms readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 4339140950685391965L;
	private boolean mIsCovered;
	private String mMessage;
	private String mLogoUrl;
	
	public PublicTransportsRouteInfo(boolean isCovered, String message, String logoURL)
	{
		mIsCovered=isCovered;
		mMessage=message;
		mLogoUrl=logoURL;
	}

	public boolean isCovered() {
		return mIsCovered;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}		
}
