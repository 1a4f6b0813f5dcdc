/*
 * Declares a callback receiving a single response string, like NetCallBack.
 */
package com.renronix.rufenggroup.callback;

public interface httpCallBack {
	public void httpCallback(String response);
}
