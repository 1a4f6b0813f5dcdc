/*
 * Exercises the recorded-lesson player, handing in homework, paged comments and the teacher's
 * scoring, all against ApiServer. recorded() and fileUrl() build the intent each player test
 * starts from, with the play path and the network path both set to the lesson's server URL, so the
 * player streams that URL until a download finishes and a later start plays the local file.
 * Scores, like other server effects, are checked both on screen and in ApiServer.state(). Some
 * tests end by closing a screen right after a submit and then running the looper, so the reply
 * arrives after the screen is gone.
 */
package com.renronix.rufenggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renronix.rufenggroup.db.DataDao;
import com.ksyun.media.player.KSYTextureView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import stubserver.ApiServer;

/** The recorded lesson, homework, handing it in, comments, reviewing and scoring. */
public class HomeworkTest extends AppTest {

	/**
	 * coursePath and filePathNet both carry the server URL; the error test overrides coursePath
	 * with an empty string.
	 */
	private static Intent recorded() {
		return new Intent().putExtra("courseName", "第一课 执笔").putExtra("coursePath", fileUrl())
				.putExtra("filePathNet", fileUrl()).putExtra("fileName", "执笔-上").putExtra("courseId", "101");
	}

	/**
	 * Built from the rufeng.api.url system property plus the lesson file's path, which is also the
	 * key DataDao stores this download under.
	 */
	private static String fileUrl() {
		return System.getProperty("rufeng.api.url") + "files/lesson101-1.mp4";
	}

	@Test
	public void recordedLessonPlaysDownloadsAndShowsHomework() throws Exception {
		signIn(STUDENT);
		final RecordPlayActivity activity = start(RecordPlayActivity.class, recorded());
		final View root = activity.getWindow().getDecorView();
		final ListView list = (ListView) activity.findViewById(R.id.record_play_listview);
		// The homework button text and the two classmate rows both come from the server, so the
		// test waits for both before asserting.
		waitFor("the homework and classmates", () -> "立即完成".equals(text(root, R.id.work_stu_btn)) && list.getCount() == 2);
		// The time label shows position/duration, here a ten-minute video at its start.
		assertEquals("00:00/10:00", text(root, R.id.player_time));
		KSYTextureView video = (KSYTextureView) activity.findViewById(R.id.record_play_textureview);
		assertEquals(fileUrl(), video.getDataSource());
		activity.findViewById(R.id.player_start).performClick();
		assertTrue(video.isPlaying());
		activity.findViewById(R.id.player_start).performClick();
		assertTrue(!video.isPlaying());
		SeekBar seek = (SeekBar) activity.findViewById(R.id.player_seekbar);
		// The seek bar's listener is read by reflection so that a drag can be replayed: progress
		// 90500 ms then stop-tracking seeks the player, and 90500 ms is 90.5 seconds, shown as
		// 01:30.
		SeekBar.OnSeekBarChangeListener seeking = ReflectionHelpers.getField(seek, "mOnSeekBarChangeListener");
		seeking.onProgressChanged(seek, 90500, true);
		seeking.onStopTrackingTouch(seek);
		assertEquals(90500, video.getCurrentPosition());
		assertEquals("01:30/10:00", text(root, R.id.player_time));

		// Row 1 is a classmate's homework with id 701; clicking it opens that homework's comments.
		list.performItemClick(null, 1, 0);
		Intent comments = nextStarted();
		assertStarted(CommentListActivity.class, comments);
		assertEquals("701", comments.getStringExtra("hid"));
		activity.findViewById(R.id.work_stu_btn).performClick();
		assertStarted(DoWorkStuActivity.class, nextStarted());
		activity.findViewById(R.id.record_play_ziliao).performClick();
		assertStarted(ZiLiaoActivity.class, nextStarted());

		// The download runs for real: it counts as done when the button shows the finished text
		// and the DB row reaches 100, and the file on disk then holds 48000 bytes.
		activity.findViewById(R.id.player_download).performClick();
		final DataDao dao = new DataDao(activity);
		dao.createDatabase();
		waitFor("the download to finish", () -> "下载完成".equals(text(root, R.id.player_download)) && dao.getDownLoad(fileUrl()) == 100);
		File local = new File(dao.getDownLoadPathById(fileUrl()));
		assertEquals(48000, local.length());

		// A fresh player for the same lesson finds the finished download, shows the downloaded
		// label and plays the local path instead of the URL.
		RecordPlayActivity again = start(RecordPlayActivity.class, recorded());
		assertEquals("已下载", text(again.getWindow().getDecorView(), R.id.player_download));
		assertEquals(local.getPath(), ((KSYTextureView) again.findViewById(R.id.record_play_textureview)).getDataSource());
	}

	@Test
	public void recordedLessonStartsAgainAfterItsEndAndStopsOnAnError() throws Exception {
		signIn(STUDENT);
		RecordPlayActivity activity = start(RecordPlayActivity.class, recorded());
		KSYTextureView video = (KSYTextureView) activity.findViewById(R.id.record_play_textureview);
		idle();
		activity.findViewById(R.id.player_start).performClick();
		// Seeking to 500 ms before KSYTextureView.DURATION_MS and running the looper for two
		// seconds plays past the end, which must stop playback; one more tap then restarts it.
		video.seekTo(KSYTextureView.DURATION_MS - 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue("played to the end", !video.isPlaying());
		activity.findViewById(R.id.player_start).performClick();
		assertTrue("one tap plays it again", video.isPlaying());

		// An empty coursePath makes playing fail; after six seconds the loading dialog, reached
		// through the activity's dia field and that object's own dia field, must be closed.
		RecordPlayActivity broken = start(RecordPlayActivity.class, recorded().putExtra("coursePath", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Dialog loading = ReflectionHelpers.getField(ReflectionHelpers.getField(broken, "dia"), "dia");
		assertTrue("the loading dialog closes on the error", !loading.isShowing());
	}

	@Test
	public void handedInHomeworkShowsInTheLessonAndCanBeShared() throws Exception {
		signIn(STUDENT);
		Intent lesson = new Intent().putExtra("courseId", "101").putExtra("courseName", "第一课 执笔").putExtra("teacher_homework", "临写“永”字十遍");
		WorkStuActivity before = start(WorkStuActivity.class, lesson);
		// Sharing before any homework has been handed in is refused.
		before.findViewById(R.id.work_stu_share).performClick();
		waitForToast("请完成作业后再分享");

		DoWorkStuActivity dowork = start(DoWorkStuActivity.class, new Intent().putExtra("courseId", "101").putExtra("courseName", "第一课 执笔"));
		// Submitting an empty text is refused; a filled one succeeds, and after two seconds of
		// looper time the screen has finished itself.
		dowork.findViewById(R.id.dowork_submit).performClick();
		waitForToast("内容不能为空");
		((EditText) dowork.findViewById(R.id.dowork_et)).setText("十遍已写完");
		dowork.findViewById(R.id.dowork_submit).performClick();
		waitForToast("作业提交成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(dowork.isFinishing());

		final WorkStuActivity after = start(WorkStuActivity.class, lesson);
		// The lesson screen now shows the handed-in text in its header, and sharing is allowed.
		waitFor("my homework in the header", () -> "十遍已写完".equals(text(after.getWindow().getDecorView(), R.id.head2_content)));
		after.findViewById(R.id.work_stu_share).performClick();
		share(R.id.dialog_share_rl1);
		waitForToast("分享成功");

		// An empty teacher_homework makes sharing refuse with the no-homework toast.
		WorkStuActivity none = start(WorkStuActivity.class, new Intent().putExtra("courseId", "102").putExtra("teacher_homework", ""));
		none.findViewById(R.id.work_stu_share).performClick();
		waitForToast("老师还没布置作业");

		// Closing right after submitting, then settling and running the looper, makes the reply
		// arrive after the screen is closed; the test passes as long as nothing throws.
		DoWorkStuActivity left = start(DoWorkStuActivity.class, new Intent().putExtra("courseId", "101").putExtra("courseName", "第一课 执笔"));
		((EditText) left.findViewById(R.id.dowork_et)).setText("又写了十遍");
		left.findViewById(R.id.dowork_submit).performClick();
		close(left);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void commentsArePagedAndAdded() throws Exception {
		signIn(STUDENT);
		final CommentListActivity list = start(CommentListActivity.class, new Intent().putExtra("hid", "701").putExtra("type", "1"));
		final ListView rows = (ListView) list.findViewById(R.id.commentlist_listview);
		// For hid 701 with type 1 the list must hold two rows and the count label must read one
		// comment before scrolling.
		waitFor("the comment", () -> rows.getCount() == 2 && "评论：1".equals(text(list.getWindow().getDecorView(), R.id.commentlist_comment)));
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(rows, "mOnScrollListener")).onScrollStateChanged(rows, 0);
		waitForToast("已加载全部内容");

		DoCommentActivity add = start(DoCommentActivity.class, new Intent().putExtra("hid", "701"));
		add.findViewById(R.id.docomment_fabu).performClick();
		waitForToast("评论内容不能为空");
		// Ten more comments are posted, with the toasts reset each time so waitForToast sees each
		// success afresh, making eleven comments on the homework.
		for (int i = 0; i < 10; i++) {
			((EditText) add.findViewById(R.id.docomment_et)).setText("写得好" + i);
			ShadowToast.reset();
			add.findViewById(R.id.docomment_fabu).performClick();
			waitForToast("评论成功");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		final CommentListActivity paged = start(CommentListActivity.class, new Intent().putExtra("hid", "701").putExtra("type", "2"));
		final ListView pagedRows = (ListView) paged.findViewById(R.id.commentlist_listview);
		// With type 2 the submit entry is hidden.
		assertEquals(View.GONE, paged.findViewById(R.id.commentlist_sub).getVisibility());
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) paged.findViewById(R.id.commentlist_swipe);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		settle();
		assertEquals("the first page once, pulled while it loads", 11, pagedRows.getCount());
		// Selecting row 10 and laying the list out very tall brings its end on screen, so the idle
		// scroll event loads the second page: 12 rows and a count of 11.
		pagedRows.setSelection(10);
		pagedRows.layout(0, 0, 480, 100000);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(pagedRows, "mOnScrollListener")).onScrollStateChanged(pagedRows, 0);
		waitFor("the second page", () -> pagedRows.getCount() == 12 && "评论：11".equals(text(paged.getWindow().getDecorView(), R.id.commentlist_comment)));

		// Same closing pattern as for homework: the comment reply lands after the screen is
		// closed.
		DoCommentActivity left = start(DoCommentActivity.class, new Intent().putExtra("hid", "701"));
		((EditText) left.findViewById(R.id.docomment_et)).setText("写得好");
		left.findViewById(R.id.docomment_fabu).performClick();
		close(left);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void teacherScoresHomeworkAndOpensItsComments() throws Exception {
		signIn(TEACHER);
		// The signed-in teacher opens the review list for course 101 with teacherId 1; the student
		// test below uses the same id and is refused.
		final WorkListActivity activity = start(WorkListActivity.class, new Intent().putExtra("teacherId", "1").putExtra("courseId", "101").putExtra("homeworkName", "临写“永”字十遍"));
		final ListView list = (ListView) activity.findViewById(R.id.worklist_listview);
		waitFor("the handed-in homework", () -> list.getCount() == 1 && list.getChildCount() == 1);
		final View row = list.getChildAt(0);
		assertEquals("小张", text(row, R.id.item_worklist_uname));
		// Tapping B sends the score: the row then shows B and the first work in ApiServer.state()
		// stores it.
		row.findViewById(R.id.item_worklist_B).performClick();
		waitForToast("评分成功");
		assertEquals("B", ((TextView) row.findViewById(R.id.item_worklist_score)).getText().toString());
		JSONObject work = ApiServer.state().getJSONArray("works").getJSONObject(0);
		assertEquals("B", work.getString("score"));
		// Clicking the work opens its comments with type 2 and the work's hid 701.
		list.performItemClick(row, 0, 0);
		Intent comments = nextStarted();
		assertEquals("2", comments.getStringExtra("type"));
		assertEquals("701", comments.getStringExtra("hid"));

		// With the HomeWorkList request failing, leaving and coming back reloads the list and
		// leaves it with no rows.
		whileFailing("HomeWorkList", () -> {
			leaveAndReturn(activity);
			settle();
			return null;
		});
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void onlyTheLessonsTeacherMayReviewIt() throws Exception {
		signIn(STUDENT);
		start(WorkListActivity.class, new Intent().putExtra("teacherId", "1").putExtra("courseId", "101"));
		waitForToast("只有本课老师可以操作");
	}
}
