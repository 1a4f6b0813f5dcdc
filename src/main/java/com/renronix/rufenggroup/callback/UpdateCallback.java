/*
 * Declares a callback receiving a flag, a length, an apk name and a path.
 */
package com.renronix.rufenggroup.callback;

public interface UpdateCallback {
	public void startProgress(int flag, int length, String apkName, String path);
}
