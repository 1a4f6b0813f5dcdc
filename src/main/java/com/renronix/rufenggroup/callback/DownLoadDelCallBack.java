/*
 * Declares a callback receiving one int position for a delete action.
 */
package com.renronix.rufenggroup.callback;

public interface DownLoadDelCallBack {
	public void doDownLoadDel(int position);
}
