/*
 * Stores, reads and clears strings in private SharedPreferences files named per call, using the
 * context given at construction.
 */
package com.renronix.rufenggroup.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名保存的 SharedPreferences
 */
public class ShareUtils {

	private Context mContext;

	public ShareUtils(Context context) {
		mContext = context;
	}

	public void addShared(String key, String value, String fileName) {
		// commit writes to disk before returning.
		mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getShared(String key, String fileName) {
		// A missing key reads as "", the same as a stored empty string.
		return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}

	public void clearShared(String fileName) {
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
