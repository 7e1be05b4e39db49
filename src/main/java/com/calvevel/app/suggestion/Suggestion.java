/*
 * Holds one immutable suggestion entry (name, address, type) and offers copies of the name and
 * address with emphasis markers removed.
 */
package com.calvevel.app.suggestion;

import com.calvevel.utils.TextFormatUtil;

public class Suggestion {

	public enum Type {
		unknown,localHistory,address,search,poi
	}

	public final String mName;
	public final String mAddress;
	public final Type mType;

	public Suggestion(String name, String address, Type type) {
		super();
		mName = name;
		mAddress = address;
		mType = type;
	}

	/**
	 * EM_OPEN is removed literally while EM_CLOSE goes through replaceAll as a regular expression;
	 * an entry parsed without a name has a null mName, and this call then throws
	 * NullPointerException.
	 */
	public String getCleanName(){
		return mName.replace(TextFormatUtil.EM_OPEN, "").replaceAll(TextFormatUtil.EM_CLOSE, "");

	}
	
	public String getCleanAddress(){
		return mAddress.replace(TextFormatUtil.EM_OPEN, "").replaceAll(TextFormatUtil.EM_CLOSE, "");

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mName:").append(mName).append(", ");
		sb.append("mAddress:").append(mAddress).append(", ");
		sb.append("mType:").append(mType);
		return sb.toString();
	}	
}
