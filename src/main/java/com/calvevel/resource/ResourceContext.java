package com.calvevel.resource;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the resource layer needs to know of the application: screen density, package, version and
 * the application id sent in the request headers.
 */
public class ResourceContext {

	private final Context mContext;

	public ResourceContext(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * @return the screen density in dots per inch
	 */
	public int getDensity() {
		return mContext.getResources().getDisplayMetrics().densityDpi;
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionName : null;
	}

	public String getCalvevelId() {
		return CalvevelTracking.getApplicationId(mContext);
	}

	private PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
