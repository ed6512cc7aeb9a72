/*
 * Reads the app's channel id and names from manifest meta-data once, in a lazily created
 * singleton, and keeps fixed defaults when reading fails. Callers go through getInstance, and
 * setChannel can later replace the id in memory.
 */
package com.iflytek.sparkdoc.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ChannelInfoUtils {
	private static ChannelInfoUtils mInstance = null;
	private String mChannelId;
	private String mChannelName;
	private String mChannelNameZH;
	private static final String KEY_CHANNEL_NAME = "CHANNEL_NAME";
	private static final String KEY_CHANNEL_NAME_ZH = "CHANNEL_NAME_ZH";
	public static final String KEY_CHANNEL_ID = "CHANNEL_ID";

	private ChannelInfoUtils() {
		try {
			Context context = Utils.getApp();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			mChannelName = info.metaData.getString(KEY_CHANNEL_NAME);
			mChannelNameZH = info.metaData.getString(KEY_CHANNEL_NAME_ZH);
			// The id is read with get and toString so that a numeric meta-data value also works;
			// missing meta-data throws and reaches the catch.
			mChannelId = info.metaData.get(KEY_CHANNEL_ID).toString();
		} catch (Exception e) {
			// Any failure sets all three fields to the defaults, even fields that were already
			// read.
			mChannelId = "181818";
			mChannelName = "sparkdoc";
			mChannelNameZH = "官方";
		}
		Log.d("ChannelInfoUtils: ", "init   " + mChannelId + "---" + mChannelName + "---" + mChannelNameZH);
	}

	public static ChannelInfoUtils getInstance() {
		if (mInstance == null) {
			synchronized (ChannelInfoUtils.class) {
				if (mInstance == null) {
					mInstance = new ChannelInfoUtils();
				}
			}
		}
		return mInstance;

	}

	public static boolean isHuaweiChannel(Context context){
		// Compares the singleton's id with a fixed value.
		return "36010041".equals(ChannelInfoUtils.getInstance().getChannelID());
	}

	public String getChannelID() {
		return mChannelId;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public String getChannelNameZH() {
		return mChannelNameZH;
	}


	/**
	 * Changes only the id; both names keep their values.
	 */
	public void setChannel(String channel) {
		mChannelId = channel;
	}
}
