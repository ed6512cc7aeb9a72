/*
 * Reads the running app's version name and code from the package manager and returns them in a
 * small holder, keeping placeholder values when the package lookup fails.
 */
package com.iflytek.sparkdoc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
	
	

	public static class AppInfo {
		public String versionName;
		public int versionCode;

		public AppInfo() {
			versionName = "unkown";
			versionCode = 0;
		}
	}

	/**
	 * 获取android app的 versionCode and versionName
	 */
	public static AppInfo getAppInfo() {
		// The defaults stay in the result if the lookup throws.
		AppInfo appinfo = new AppInfo();
		try {
			Context ctx = Utils.getApp();
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			appinfo.versionName = pi.versionName;
			appinfo.versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appinfo;
	}

}
