/*
 * Declares a callback receiving a username, a code and an integer score.
 */
package com.renronix.rufenggroup.callback;

public interface DoScoreCallBack {
	public void getScore(String username,String code,int score);
}
