/*
 * Displays the main layout. goCamera, which has the signature of a view click handler, loads one
 * fixed set of frame rate, bit rate, resolution, orientation and encoder settings into the fields.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CopyOfMainActivity extends Activity {

	int frameRate = 0;
	int videoBitRate = 0;
	int audioBitRate = 0;
	int videoResolution;
	boolean landscape;
	int encodeMethod;
	int encodeScene;
	int encodeProfile;
	boolean startAuto;
	boolean showDebugInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/**
	 * Every call assigns the same constants, e.g. frame rate 15 and video bit rate 700, whatever
	 * the fields held before.
	 */
	public void goCamera(View v) {
		frameRate = 15;
		videoBitRate = 700;
		audioBitRate = 32;
		videoResolution = 2;
		landscape = false;
		encodeMethod = 3;
		encodeScene = 0;
		encodeProfile = 2;
		startAuto = false;
		showDebugInfo = false;

	}
}
