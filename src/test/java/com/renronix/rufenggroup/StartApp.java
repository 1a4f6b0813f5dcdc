package com.renronix.rufenggroup;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import stubserver.ApiServer;

/**
 * The start command (README): starts the API stand-in, launches the launcher screen, LoginActivity,
 * in Robolectric and prints each shown view's id and text. Not part of the test suite.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// ApiServer.start sets rufeng.api.url, so it runs before the activity is created.
		System.out.println("API stand-in at " + ApiServer.start());
		LoginActivity activity = start(LoginActivity.class, new Intent());
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with everything inside it.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only ids in the app's own package space (0x7f) are printed: View.NO_ID and framework ids
		// have no entry name that getResourceEntryName could give.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")" + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
