/*
 * Declares a callback receiving a single response string from a network call.
 */
package com.renronix.rufenggroup.callback;

public interface NetCallBack {
	public void httpCallback(String response);
}
