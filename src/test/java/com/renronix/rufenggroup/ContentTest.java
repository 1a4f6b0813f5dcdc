/*
 * Robolectric tests that start screens against the test API server, drive them with clicks and
 * text, and wait for toasts, started activities or filled lists. Every test except the
 * phone-binding and web-page tests signs a user in through AppTest first. Some tests edit
 * ApiServer.state() before a screen loads, so the screen reads the changed data. Waiting,
 * starting, closing and sharing come from AppTest; tap and apiUrl are local helpers.
 */
package com.renronix.rufenggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renronix.rufenggroup.model.JazzyCityModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import cn.sharesdk.framework.Platform;

import stubserver.ApiServer;

/** Binding a phone, the course, shop and web pages, the teacher column, materials, notes, graduation. */
public class ContentTest extends AppTest {

	@Test
	public void bindingAPhoneSavesTheUserAndReachesMainScreen() throws Exception {
		// Set before login; the test expects login with this openid to lead to the phone-binding
		// screen. AppTest clears the property before each test.
		System.setProperty("rufeng.wechat.openid", "wx-newcomer");
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_submit).performClick();
		// The intent the login screen started is reused to start the binding screen, so its extras
		// are kept.
		Intent bind = nextStarted();
		BDPhoneActivity activity = start(BDPhoneActivity.class, bind);
		activity.findViewById(R.id.bdphone_sub).performClick();
		waitForToast("手机号不能为空");
		((EditText) activity.findViewById(R.id.bdphone_et)).setText("13800000002");
		activity.findViewById(R.id.bdphone_sub).performClick();
		waitForToast("该手机号已绑定其他账号");
		((EditText) activity.findViewById(R.id.bdphone_et)).setText("13900000009");
		activity.findViewById(R.id.bdphone_sub).performClick();
		assertStarted(MainActivity.class, nextStarted());
		// Both the binding screen and the login screen are expected to finish once the main screen
		// starts.
		assertTrue(activity.isFinishing() && login.isFinishing());
		assertEquals("13900000009", new ShareUtils(activity).getShared("mobile_rfxs", "User"));
	}

	@Test
	public void coursePageShowsArticlesPaysAndShares() throws Exception {
		signIn(TEACHER);
		// The first article's content is replaced with HTML that holds a percent sign, a hash and
		// spaces.
		ApiServer.state().getJSONArray("articles").getJSONObject(0).put("content", ARTICLE);
		final CourseActivity article = start(CourseActivity.class, new Intent().putExtra("id", "301").putExtra("cid", "0").putExtra("newcid", "0"));
		waitFor("the article title", () -> "书法的源流".equals(text(article.getWindow().getDecorView(), R.id.course_name)));
		// The WebView must receive that HTML unchanged, as data rather than as a URL.
		assertEquals(ARTICLE, shadowOf((WebView) article.findViewById(R.id.course_webview)).getLastLoadDataWithBaseURL().data);

		// Course 302 with a url: the screen is expected to append &uid= and the signed-in uid to
		// it.
		String url = apiUrl() + "index.php?s=/Home/Public/bm/id/10/uid/1.html";
		CourseActivity course = start(CourseActivity.class, new Intent().putExtra("id", "302").putExtra("cid", "10").putExtra("newcid", "10").putExtra("url", url));
		WebView page = (WebView) course.findViewById(R.id.course_webview);
		assertEquals(url + "&uid=1", shadowOf(page).getLastLoadedUrl());
		// Links on the API host must stay in the WebView. A link to another host is overridden and
		// handed to another activity, whose intent carries the URL as its data.
		assertTrue(!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, apiUrl() + "index.php?s=/Home/Public/bm/id/20.html"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/pay.html"));
		assertEquals("https://elsewhere.example/pay.html", nextStarted().getDataString());
		// Cleared so that only this course's pay request is counted.
		WXAPIFactory.SENT.clear();
		course.dowxPay();
		waitFor("a WeChat pay request", () -> WXAPIFactory.SENT.size() == 1);
		assertTrue(((PayReq) WXAPIFactory.SENT.get(0)).prepayId.startsWith("wx"));

		// Course 304 with cid 20: paying is expected to give the 报名成功 toast.
		CourseActivity open = start(CourseActivity.class, new Intent().putExtra("id", "304").putExtra("cid", "20").putExtra("newcid", "20").putExtra("url", url));
		open.dowxPay();
		waitForToast("报名成功");
		open.findViewById(R.id.course_share).performClick();
		// Shares through the second entry of the popup and waits for the success toast.
		share(R.id.dialog_share_rl2);
		waitForToast("分享成功");

		article.findViewById(R.id.course_share).performClick();
		share(R.id.dialog_share_rl1);
		// The article's link is built from the API url with type 2 and the article id 301. The
		// test reads it back from the values recorded by Platform.
		final String link = apiUrl() + "./index.php?s=/Home/Share/index/type/2/sid/301.html";
		waitFor("the article's link shared", () -> link.equals(ReflectionHelpers.<Map<String, Object>>getField(Platform.shared, "values").get("url")));
	}

	/** An article whose HTML holds characters that a URL would escape. */
	private static final String ARTICLE = "<p>临帖 100% 用心 #1</p>";

	/**
	 * Base URL of the test server, taken from the rufeng.api.url system property; the tests build
	 * their links on it.
	 */
	private static String apiUrl() {
		return System.getProperty("rufeng.api.url");
	}

	@Test
	public void shopPageRegistersThenLoadsAndWalksBack() throws Exception {
		signIn(STUDENT);
		// With from=banner, the test expects the uid appended to the URL and the share button
		// hidden.
		YouZanWebActivity shop = start(YouZanWebActivity.class, new Intent().putExtra("id", "1").putExtra("cid", "1").putExtra("from", "banner").putExtra("url", "https://shop.example/item/1"));
		assertEquals("https://shop.example/item/1&uid=2", shadowOf((WebView) shop.findViewById(R.id.customweb_webview)).getLastLoadedUrl());
		assertEquals(View.GONE, shop.findViewById(R.id.youzanweb_share).getVisibility());
		// With no page history, going back finishes the screen.
		shop.onBackPressed();
		assertTrue(shop.isFinishing());

		// With the saved mobile cleared, the shop screen is expected to show 用户ID不能为空.
		new ShareUtils(RuntimeEnvironment.getApplication()).addShared("mobile_rfxs", "", "User");
		start(YouZanWebActivity.class, new Intent().putExtra("id", "1").putExtra("cid", "1").putExtra("url", "https://shop.example/item/1"));
		waitForToast("用户ID不能为空");

		ApiServer.state().getJSONArray("articles").getJSONObject(0).put("content", ARTICLE);
		// Without a url, id 301 loads the article into the same WebView, as the course page does.
		final YouZanWebActivity article = start(YouZanWebActivity.class, new Intent().putExtra("id", "301").putExtra("cid", "0"));
		waitFor("the article title", () -> "书法的源流".equals(text(article.getWindow().getDecorView(), R.id.youzanweb_name)));
		assertEquals(ARTICLE, shadowOf((WebView) article.findViewById(R.id.customweb_webview)).getLastLoadDataWithBaseURL().data);
		article.findViewById(R.id.youzanweb_share).performClick();
		share(R.id.dialog_share_rl1);
		waitForToast("分享成功");
	}

	@Test
	public void teacherColumnListsCoursesArticlesAndOpensThem() throws Exception {
		signIn(STUDENT);
		final TeacherActivity activity = start(TeacherActivity.class, new Intent().putExtra("member_id", "1"));
		final ListView courses = (ListView) activity.findViewById(R.id.teacher_listview1);
		// Waits for both the title and the course list, which arrive from the server at different
		// moments.
		waitFor("the column", () -> "王明的专栏".equals(text(activity.getWindow().getDecorView(), R.id.teacher_tname)) && courses.getCount() == 1);
		assertEquals("书法讲师，从教二十年", text(activity.getWindow().getDecorView(), R.id.teacher_introduce));
		// The row is built directly from the adapter and must show 您已购买 for a bought course.
		assertEquals("您已购买", text(courses.getAdapter().getView(0, null, courses), R.id.item_teacher_btn));
		assertEquals(1, ((ListView) activity.findViewById(R.id.teacher_listview2)).getCount());
		assertEquals(1, ((ListView) activity.findViewById(R.id.teacher_listview3)).getCount());
		// Taps the first drawn row through touch events so that the list's item click runs. The
		// course it starts is expected to carry cid 10.
		tap(courses, courses.getChildAt(0));
		Intent course = nextStarted();
		assertStarted(CourseActivity.class, course);
		assertEquals("10", course.getStringExtra("cid"));
	}

	/** A finger's tap on the view, as the list sees it. */
	private static void tap(View list, View child) {
		// Centre of the child in the list's coordinates. A child at top 0 that is 480 wide and 100
		// tall gives (240, 50).
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down event at the same point, making a short tap.
		// Idling one second lets the list's posted touch callbacks run.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void materialsOpenAtTheTappedImageAndSaveOnLongPress() throws Exception {
		signIn(STUDENT);
		ZiLiaoActivity activity = start(ZiLiaoActivity.class, new Intent().putExtra("courseId", "101"));
		final GridView grid = (GridView) activity.findViewById(R.id.ziliao_grid);
		// Course 101 is expected to have two material images.
		waitFor("the images", () -> grid.getAdapter().getCount() == 2);
		// Clicking the second cell starts the viewer at position 1 with the whole list.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent pager = nextStarted();
		assertEquals(1, pager.getIntExtra("position", -1));
		@SuppressWarnings("unchecked")
		ArrayList<JazzyCityModel> images = (ArrayList<JazzyCityModel>) pager.getSerializableExtra("jazzyList");
		assertTrue(images.get(1).getImgUrl().endsWith("board101-2.png"));
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals(2, ((ArrayList<?>) nextStarted().getSerializableExtra("jazzyList")).size());
		// After going to the background and back, the grid must again hold exactly two images,
		// both as adapter items and as drawn children, so returning does not add duplicates.
		leaveAndReturn(activity);
		waitFor("the images again", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);

		ZiLiaoJazzyViewPager viewer = start(ZiLiaoJazzyViewPager.class, pager);
		ViewGroup jazzy = (ViewGroup) viewer.findViewById(R.id.jazzy_pager_ziliao);
		idle();
		ImageView shown = null;
		// Every child of the pager must be an ImageView. The last one found is then long-pressed.
		for (int i = 0; i < jazzy.getChildCount(); i++) {
			assertTrue("only the images are shown", jazzy.getChildAt(i) instanceof ImageView);
			shown = (ImageView) jazzy.getChildAt(i);
		}
		shown.performLongClick();
		waitForToast("保存成功");

		// Six images in all: the two originals, then four repeats alternating between them.
		ArrayList<JazzyCityModel> more = new ArrayList<JazzyCityModel>(images);
		for (int i = 0; i < 4; i++) more.add(images.get(i % 2));
		ZiLiaoJazzyViewPager six = start(ZiLiaoJazzyViewPager.class, new Intent().putExtra("jazzyList", more));
		ViewPager pages = (ViewPager) six.findViewById(R.id.jazzy_pager_ziliao);
		// Moves one page at a time to the last page without animation. Only two pages may remain
		// as children, so the pager must remove the pages it leaves behind.
		for (int i = 1; i < 6; i++) {
			pages.setCurrentItem(i, false);
			idle();
		}
		assertEquals("the pages left behind are removed", 2, pages.getChildCount());
	}

	@Test
	public void notesOfALessonOrNone() throws Exception {
		signIn(STUDENT);
		// type 1 lists the user's own note and type 2 lists everyone's. Course 102 has none, so
		// its screen shows 暂无内容.
		final BiJiActivity mine = start(BiJiActivity.class, new Intent().putExtra("courseId", "101").putExtra("type", "1"));
		waitFor("my note", () -> ((ListView) mine.findViewById(R.id.biji_listview)).getCount() == 1);
		final BiJiActivity all = start(BiJiActivity.class, new Intent().putExtra("courseId", "101").putExtra("type", "2"));
		waitFor("everyone's notes", () -> ((ListView) all.findViewById(R.id.biji_listview)).getCount() == 2);
		start(BiJiActivity.class, new Intent().putExtra("courseId", "102").putExtra("type", "2"));
		waitForToast("暂无内容");
	}

	@Test
	public void graduationListsAppliedCoursesOrNone() throws Exception {
		signIn(STUDENT);
		final GraduationActivity activity = start(GraduationActivity.class, new Intent());
		final ListView list = (ListView) activity.findViewById(R.id.graduation_listview);
		waitFor("the applied course", () -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("书法入门班", text(row, R.id.graduation_cname));
		assertEquals("王明", text(row, R.id.graduation_tname));
		assertEquals("审核中", text(row, R.id.graduation_status));
		// The teacher has no applied course, so the same screen shows 暂无内容.
		signIn(TEACHER);
		start(GraduationActivity.class, new Intent());
		waitForToast("暂无内容");
	}

	@Test
	public void webPageShowsItsTitleAndClosesWithNoHistory() {
		// The title and the loaded URL come from the title and webUrl extras.
		CustomWebView activity = start(CustomWebView.class, new Intent().putExtra("title", "联系我们").putExtra("webUrl", "http://127.0.0.1/contact.html"));
		assertEquals("联系我们", text(activity.getWindow().getDecorView(), R.id.cuswebview_title));
		assertEquals("http://127.0.0.1/contact.html", shadowOf((WebView) activity.findViewById(R.id.cuswebview_webview)).getLastLoadedUrl());
		// With nothing in the WebView history, going back and then clicking the back view ends
		// with the screen finishing.
		activity.back();
		activity.findViewById(R.id.cuswebview_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
