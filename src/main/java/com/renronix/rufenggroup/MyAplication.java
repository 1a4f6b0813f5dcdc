/*
 * Keeps the application Context in a static field for getContext and starts JPush push
 * registration when the app starts.
 */
package com.renronix.rufenggroup;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class MyAplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 推送注册，得到本机的 registration id
		JPushInterface.init(this);
	}

	public static Context getContext() {
		return context;
	}
}
