/*
 * Declares a callback receiving one string of result parameters after sharing.
 */
package com.renronix.rufenggroup.callback;

public interface shareResultCallBack {
	public void callBackResult(String resulParams);
}
