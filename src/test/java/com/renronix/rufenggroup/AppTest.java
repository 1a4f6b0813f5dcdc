package com.renronix.rufenggroup;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.GetMD5;
import com.renronix.rufenggroup.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ApiServer;

/** What the tests share: the API stand-in (once per JVM, state reset per test), a signed-in user, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String TEACHER = "1", STUDENT = "2";
	/**
	 * Indexed by uid: 1 is the teacher and 2 is the student. Index 0 is not used.
	 */
	static final String[] TOKENS = { "", "t0k3nTeacher", "t0k3nStudent" };

	@Before
	public void startServer() throws Exception {
		ApiServer.start();
		// The server is started once per JVM; reset gives every test fresh state.
		ApiServer.reset();
		// Cleared so that only a test that sets an openid gets one.
		System.clearProperty("rufeng.wechat.openid");
		// Drains the intents left by earlier tests, so nextStarted sees only this test's.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// a screen of an earlier test started it
		}
	}

	/** Saves the user as LoginActivity does after a login. */
	static void signIn(String uid) {
		ShareUtils share = new ShareUtils(RuntimeEnvironment.getApplication());
		String token = TOKENS[Integer.parseInt(uid)];
		share.addShared("uid_rfxs", uid, "User");
		share.addShared("token_rfxs", token, "User");
		// For example, uid "2" with "t0k3nStudent" hashes "2t0k3nstudent".
		share.addShared("sign_rfxs", new GetMD5().getMD5((uid + token).toLowerCase()), "User");
		share.addShared("uname_rfxs", TEACHER.equals(uid) ? "王老师" : "小李", "User");
		share.addShared("uicon_rfxs", "", "User");
		// For example, "13800000001" for the teacher.
		share.addShared("mobile_rfxs", "1380000000" + uid, "User");
		share.addShared("hxname_rfxs", "rfxs" + uid, "User");
		// Characters 8 to 23 of the token's MD5 give a password of 16 hex digits.
		share.addShared("hxpwd_rfxs", new GetMD5().getMD5(token).substring(8, 24), "User");
	}

	/** Runs the main looper until the condition holds (answers come from the server on other threads). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s, idling the main looper every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown dialog that holds the view id, waited for. */
	static Dialog dialogWith(final int id) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor("a dialog with view " + id, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// If several dialogs match, the last one in the list wins.
				if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Cleared after every test by closeScreens.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
		started.add(c);
		return c.setup().get();
	}

	/** Lets the answers still in flight reach their screens (no request running for three looks in a row). */
	static void settle() throws Exception {
		final ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtils.class, "POOL");
		final int[] quiet = { 0 };
		// Counts looks in a row with no active request; any active request resets the count to 0.
		// One quiet look could fall between an answer and the request it starts.
		waitFor("the answers in flight", () -> (quiet[0] = requests.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 3);
		idle();
	}

	/** Takes the screen to the background and back, as opening another screen and returning does. */
	static void leaveAndReturn(Activity activity) {
		for (ActivityController<?> c : started) {
			if (c.get() == activity) c.pause().stop().restart().start().resume();
		}
	}

	/** Closes the screen, as leaving it does. */
	static void close(Activity activity) {
		for (ActivityController<?> c : started) {
			if (c.get() == activity) c.pause().stop().destroy();
		}
	}

	/** Runs the step with the endpoint (a field of HttpModel) pointed at a path the server does not serve, so that its requests fail. */
	static void whileFailing(String endpoint, Callable<?> step) throws Exception {
		String url = ReflectionHelpers.getStaticField(HttpModel.class, endpoint);
		// The "/gone" suffix makes the server fail the request.
		ReflectionHelpers.setStaticField(HttpModel.class, endpoint, url + "/gone");
		try {
			step.call();
		} finally {
			// Restored in finally, so a failing step does not leave the endpoint broken for later
			// tests.
			ReflectionHelpers.setStaticField(HttpModel.class, endpoint, url);
		}
	}

	/** Lets the answers still in flight reach their screens, then closes the screens a test opened, so that their timers stop. */
	@After
	public void closeScreens() throws Exception {
		settle();
		for (ActivityController<?> c : started) {
			try {
				// Throws when the test already closed this screen.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the test
			}
		}
		started.clear();
	}

	/** The next activity the app started, waited for. */
	static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks an entry of the share popup that is showing. */
	static void share(int entry) throws Exception {
		waitFor("the share popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void assertStarted(Class<?> cls, Intent intent) {
		// Compares class names, since the intent holds only the component.
		assertTrue("expected " + cls.getSimpleName() + " but was " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
	}
}
