/*
 * Drives MainActivity's three tabs, recommended, courses and user centre, and the screens their
 * rows and entries open, against ApiServer. main() signs in as the given user and starts the main
 * screen; user() reads that user's server record, indexed by uid minus one. Some tests edit the
 * server state or make a request fail with whileFailing before starting, to reach the banner-less
 * and empty-class paths.
 */
package com.renronix.rufenggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renronix.rufenggroup.utils.ShareUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/** The main screen, its three tabs and what they open. */
public class MainScreenTest extends AppTest {

	private MainActivity main(String uid) {
		signIn(uid);
		return start(MainActivity.class, new Intent());
	}

	private static JSONObject user(String uid) throws Exception {
		// Users are read by position, so uid 2 reads index 1.
		return ApiServer.state().getJSONArray("users").getJSONObject(Integer.parseInt(uid) - 1);
	}

	@Test
	public void tabsSwitchAndNewerVersionDownloadsTheApk() throws Exception {
		final MainActivity activity = main(STUDENT);
		// The push registration id must reach the server's user record first; the user-centre
		// label starts grey.
		waitFor("the push id to reach the server", () -> user(STUDENT).has("reg_id"));
		assertEquals(activity.getResources().getColor(R.color.gray), ((TextView) activity.findViewById(R.id.ucenter_tv)).getCurrentTextColor());
		// The selected tab's label takes theme_color and the others turn grey.
		activity.findViewById(R.id.course).performClick();
		idle();
		int theme = activity.getResources().getColor(R.color.theme_color);
		assertEquals(theme, ((TextView) activity.findViewById(R.id.course_tv)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.gray), ((TextView) activity.findViewById(R.id.tuijian_tv)).getCurrentTextColor());
		activity.findViewById(R.id.ucenter).performClick();
		idle();
		assertEquals(theme, ((TextView) activity.findViewById(R.id.ucenter_tv)).getCurrentTextColor());

		// A newer server version brings up the update dialog; confirming starts an APK install
		// view and posts one notification.
		Dialog dialog = dialogWith(R.id.dialog_out_title);
		assertEquals("版本更新", text(dialog.getWindow().getDecorView(), R.id.dialog_out_title));
		dialog.findViewById(R.id.dialog_out_queding).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void recommendedListRefreshesAndOpensEachKindOfRow() throws Exception {
		final MainActivity activity = main(STUDENT);
		final ListView list = (ListView) activity.findViewById(R.id.tuijian_listview);
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.fg_tuijian_refresh);
		// Five list items counting the banner header must load and refreshing must end before
		// going on; the banner's two slides give two indicator dots.
		waitFor("banner and rows", () -> list.getHeaderViewsCount() == 1 && list.getCount() == 5 && !refresh.isRefreshing());
		ViewPager banner = (ViewPager) activity.findViewById(R.id.tuijian_viewpager);
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.pointgroup)).getChildCount());

		// getCount() includes the header, so 1 means the rows are cleared while loading; leaving
		// and returning starts a second load, and after settling there must still be five, not
		// duplicated rows.
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		assertEquals(1, list.getCount());
		leaveAndReturn(activity);
		settle();
		assertEquals("the rows once, after two loads", 5, list.getCount());
		assertTrue(!refresh.isRefreshing());

		// Positions count the header: position 1 is the first row, an article with id 301, and
		// positions 3 and 4 open a live lesson and a public course.
		list.performItemClick(null, 1, 0);
		Intent article = nextStarted();
		assertStarted(CourseActivity.class, article);
		assertEquals("301", article.getStringExtra("id"));
		list.performItemClick(null, 3, 0);
		assertStarted(TextureVideoActivity.class, nextStarted());
		list.performItemClick(null, 4, 0);
		Intent open = nextStarted();
		assertStarted(PublicCourseActivity.class, open);
		assertEquals("room201", open.getStringExtra("publicChatroomId"));

		// Slides are instantiated before being clicked; slide 1 opens a sign-up page on the API
		// base URL and slide 0 opens YouZanWebActivity.
		banner.getAdapter().instantiateItem(banner, 0);
		((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
		Intent slide = nextStarted();
		assertStarted(CourseActivity.class, slide);
		assertEquals(System.getProperty("rufeng.api.url") + "index.php?s=/Home/Public/bm/id/10.html", slide.getStringExtra("url"));
		((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
		assertStarted(YouZanWebActivity.class, nextStarted());
	}

	@Test
	public void recommendedRowsOpenTheirOwnCourseWithoutABanner() throws Exception {
		// With the Banner request failing there is no header, so position 0 is the first row and
		// opens course 301.
		whileFailing("Banner", () -> {
			MainActivity activity = main(STUDENT);
			final ListView list = (ListView) activity.findViewById(R.id.tuijian_listview);
			settle();
			assertEquals(0, list.getHeaderViewsCount());
			list.performItemClick(null, 0, 0);
			assertEquals("301", nextStarted().getStringExtra("id"));
			return null;
		});
	}

	@Test
	public void myCoursesOpenLiveRecordedAndOwnLessons() throws Exception {
		MainActivity activity = main(STUDENT);
		activity.findViewById(R.id.course).performClick();
		idle();
		final ExpandableListView classes = (ExpandableListView) activity.findViewById(R.id.fg_course_cListView);
		waitFor("my classes", () -> classes.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("the class list spans the screen", activity.getWindow().getDecorView().getWidth(), classes.getWidth());
		// Child 0 is live, with its status image shown, and opens the live player; child 1 is
		// recorded and opens the player on lesson 102's file.
		View live = classes.getExpandableListAdapter().getChildView(0, 0, false, null, classes);
		assertEquals(View.VISIBLE, live.findViewById(R.id.statusimg).getVisibility());
		live.findViewById(R.id.child_ll).performClick();
		assertStarted(TextureVideoActivity.class, nextStarted());
		classes.getExpandableListAdapter().getChildView(0, 1, false, null, classes).findViewById(R.id.child_ll).performClick();
		Intent recorded = nextStarted();
		assertStarted(RecordPlayActivity.class, recorded);
		assertTrue(recorded.getStringExtra("filePathNet").endsWith("files/lesson102-1.mp4"));

		MainActivity teacher = main(TEACHER);
		teacher.findViewById(R.id.course).performClick();
		idle();
		final ExpandableListView own = (ExpandableListView) teacher.findViewById(R.id.fg_course_cListView);
		waitFor("the teacher's classes", () -> own.getExpandableListAdapter().getGroupCount() == 2);
		// The class group is found by its title rather than by position, and its first lesson
		// opens the camera with the push URL.
		int group = "书法入门班".equals(text(own.getExpandableListAdapter().getGroupView(0, false, null, own), R.id.parent_title)) ? 0 : 1;
		own.getExpandableListAdapter().getChildView(group, 0, false, null, own).findViewById(R.id.child_ll).performClick();
		Intent camera = nextStarted();
		assertStarted(CameraActivity.class, camera);
		assertEquals("rtmp://push.standin/rufeng/101", camera.getStringExtra("streamUrl"));
	}

	@Test
	public void noClassesShowsTheEmptyText() throws Exception {
		// Emptying the first class's students leaves the student with no classes, so the empty
		// text must show.
		ApiServer.state().getJSONArray("classes").getJSONObject(0).put("students", new org.json.JSONArray());
		MainActivity activity = main(STUDENT);
		activity.findViewById(R.id.course).performClick();
		idle();
		final View empty = activity.findViewById(R.id.fg_course_nodata);
		waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void userCentreShowsTheUserSharesOpensEntriesAndLogsOut() throws Exception {
		final MainActivity activity = main(STUDENT);
		activity.findViewById(R.id.ucenter).performClick();
		idle();
		waitFor("the user's name", () -> "小李".equals(text(activity.getWindow().getDecorView(), R.id.ucenter_uname)));
		assertEquals("当前版本：1.1.0", text(activity.getWindow().getDecorView(), R.id.fg_ucenter_version));

		// Recommending the app through the first share option gives its own success toast, which
		// ends with a dash.
		activity.findViewById(R.id.ucenter_tuijian).performClick();
		share(R.id.dialog_share_rl1);
		waitForToast("分享成功-");

		// entries and screens are parallel arrays: clicking each entry must start the screen at
		// the same index.
		int[] entries = { R.id.ucenter_uinfo, R.id.fg_ucenter_download, R.id.fg_ucenter_honor, R.id.fg_ucenter_homework, R.id.fg_ucenter_note, R.id.fg_ucenter_bm_record, R.id.fg_ucenter_jieye };
		Class<?>[] screens = { UcenterActivity.class, DownLoadListActivity.class, MyHonorActivity.class, MyHomeWorkActivity.class, MyNoteActivity.class, RecordApply.class, GraduationActivity.class };
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			assertStarted(screens[i], nextStarted());
		}
		// This entry opens CustomWebView with its title and a page ending in kedaibiao.html.
		activity.findViewById(R.id.fg_ucenter_kedaibiao).performClick();
		Intent web = nextStarted();
		assertStarted(CustomWebView.class, web);
		assertEquals("课代表", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("webUrl").endsWith("kedaibiao.html"));

		// Logging out after the confirm clears the saved uid, starts the login screen and finishes
		// the main screen.
		activity.findViewById(R.id.fg_ucenter_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertStarted(LoginActivity.class, nextStarted());
		assertEquals("", new ShareUtils(activity).getShared("uid_rfxs", "User"));
		assertTrue(activity.isFinishing());
	}
}
