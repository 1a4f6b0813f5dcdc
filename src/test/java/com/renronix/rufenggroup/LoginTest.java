/*
 * Checks WeChat login outcomes by setting the rufeng.wechat.openid and rufeng.wechat.nickname
 * system properties before pressing the login button, so each test chooses the account the login
 * returns. A bound account is saved through ShareUtils and goes to the main screen, a new one goes
 * to phone binding with its nickname, and empty values give the install-WeChat toast.
 */
package com.renronix.rufenggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.renronix.rufenggroup.utils.ShareUtils;

import org.junit.Test;

/** WeChat login. */
public class LoginTest extends AppTest {

	private LoginActivity loginWith(String openid, String nickname) {
		System.setProperty("rufeng.wechat.openid", openid);
		System.setProperty("rufeng.wechat.nickname", nickname);
		LoginActivity activity = start(LoginActivity.class, new Intent());
		activity.findViewById(R.id.login_submit).performClick();
		return activity;
	}

	@Test
	public void boundUserIsSavedAndReachesMainScreen() throws Exception {
		LoginActivity activity = loginWith("wx-student", "小李");
		assertStarted(MainActivity.class, nextStarted());
		assertTrue(activity.isFinishing());
		ShareUtils share = new ShareUtils(activity);
		// For the wx-student account the User store must hold uid 2 and the chat name rfxs2.
		assertEquals("2", share.getShared("uid_rfxs", "User"));
		assertEquals("rfxs2", share.getShared("hxname_rfxs", "User"));
	}

	@Test
	public void newUserWithoutPhoneGoesToBindPhone() throws Exception {
		loginWith("wx-newcomer", "新同学");
		Intent next = nextStarted();
		assertStarted(BDPhoneActivity.class, next);
		assertEquals("新同学", next.getStringExtra("uname"));
	}

	@Test
	public void withoutWeChatAsksToInstallIt() throws Exception {
		loginWith("", "");
		waitForToast("请安装微信客户端");
	}

	@Test
	public void backTwiceExits() {
		LoginActivity activity = start(LoginActivity.class, new Intent());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press must leave the screen open; only a second one finishes it.
		assertTrue(!activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
