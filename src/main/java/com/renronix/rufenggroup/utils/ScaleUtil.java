/*
 * Reads this app's version name and code and converts dp to pixels.
 */
package com.renronix.rufenggroup.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ScaleUtil {

	/** 当前版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 当前版本号 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int dip2px(float dpValue) {
		// Uses the system density, not a context's. Adding 0.5 before the cast rounds, so 10.5 dp
		// at density 1.5 gives 15.75 + 0.5, then 16 px.
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
