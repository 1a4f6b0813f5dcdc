/*
 * Drives the recording list and the downloads list under Robolectric, checking the download rules
 * through the same DataDao database the screens use. Each test opens its own DataDao and writes or
 * reads download rows directly, so rows seeded by the test show up on screen and the app's writes
 * can be asserted. The first test fills the table to hit the two-download limit, empties it, lets
 * a real download finish, then reopens the list. The second writes a real file and a row pointing
 * at no file, to check the size label, playing, dropping the missing file and deleting.
 */
package com.renronix.rufenggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renronix.rufenggroup.db.DataDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Lesson recordings with their downloads, and the downloads list. */
public class DownloadTest extends AppTest {

	/**
	 * createDatabase is called before any DataDao query so that each test works on a ready
	 * download table.
	 */
	private static DataDao dao() {
		DataDao dao = new DataDao(RuntimeEnvironment.getApplication());
		dao.createDatabase();
		return dao;
	}

	@Test
	public void recordingsDownloadTwoAtMostAndPlayTheLocalFile() throws Exception {
		signIn(STUDENT);
		// courseid_parent 10 is the class whose two published recordings the list must show; the
		// same extras reopen the screen further down.
		final RecordListActivity activity = start(RecordListActivity.class, new Intent().putExtra("courseid_parent", "10").putExtra("courseName", "书法入门班"));
		final ListView list = (ListView) activity.findViewById(R.id.recordlist_listview);
		waitFor("the published recordings", () -> list.getCount() == 2);
		// Downloads are keyed by the full server URL of the first recording, so getDownLoad(net)
		// reads that recording's progress.
		final String net = System.getProperty("rufeng.api.url") + "files/lesson101-1.mp4";
		final DataDao dao = dao();

		// Two rows left at progress 50 count as running downloads, which is what makes the next
		// click refuse with the at-most-two toast.
		dao.addDownLoad("a", "a", "/a.mp4", "1", "c", 0);
		dao.updateDownLoad("a", 50);
		dao.addDownLoad("b", "b", "/b.mp4", "1", "c", 0);
		dao.updateDownLoad("b", 50);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.item_recordlist_download).performClick();
		waitForToast("只能最多同时下载两个任务");
		// delTable empties the downloads, so the same row's click is accepted next.
		dao.delTable();

		row.findViewById(R.id.item_recordlist_download).performClick();
		waitForToast("已加入下载列表");
		// Progress 100 marks the download as finished, so a third click only reports that the file
		// already exists.
		waitFor("the download to reach 100 in the DB", () -> dao.getDownLoad(net) == 100);
		row.findViewById(R.id.item_recordlist_download).performClick();
		waitForToast("文件已存在");

		RecordListActivity again = start(RecordListActivity.class, new Intent().putExtra("courseid_parent", "10").putExtra("courseName", "书法入门班"));
		final ListView list2 = (ListView) again.findViewById(R.id.recordlist_listview);
		waitFor("the recordings again", () -> list2.getCount() == 2);
		// In a freshly started list the finished recording hides its download button, and clicking
		// the row plays the local path stored in the DB rather than the URL.
		assertEquals(View.GONE, list2.getAdapter().getView(0, null, list2).findViewById(R.id.item_recordlist_download).getVisibility());
		list2.performItemClick(null, 0, 0);
		Intent play = nextStarted();
		assertStarted(RecordPlayActivity.class, play);
		assertEquals("101", play.getStringExtra("courseId"));
		assertEquals(dao.getDownLoadPathById(net), play.getStringExtra("coursePath"));
		assertTrue(new File(play.getStringExtra("coursePath")).exists());
	}

	@Test
	public void downloadsPlayDropMissingFilesAndDeleteAfterConfirm() throws Exception {
		// A 2048-byte file makes the size column read 2.00K, that is 2048 / 1024 shown with two
		// decimals.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.mp4");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[2048]);
		}
		DataDao dao = dao();
		dao.addDownLoad("net/kept", "执笔-上", file.getPath(), "101", "书法入门班", 0);
		dao.updateDownLoad("net/kept", 100);
		// This row points at a path that does not exist and is never finished, so clicking it must
		// drop it.
		dao.addDownLoad("net/gone", "笔画-全", "/nowhere/gone.mp4", "102", "书法入门班", 0);

		final DownLoadListActivity activity = start(DownLoadListActivity.class, new Intent());
		final ListView list = (ListView) activity.findViewById(R.id.download_listview);
		assertEquals(2, list.getCount());
		assertEquals("2.00K", text(list.getAdapter().getView(0, null, list), R.id.item_download_list_date));
		list.performItemClick(null, 0, 0);
		Intent play = nextStarted();
		assertStarted(RecordPlayActivity.class, play);
		assertEquals(file.getPath(), play.getStringExtra("coursePath"));

		dao.updateDownLoad("net/gone", 40);
		// After the second row is set to 40, the progress broadcast followed by idle() must leave
		// row 1's progress bar at 40.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("android.intent.action.MEDICAL_BROADCAST").putExtra("itemId", 0));
		idle();
		assertEquals(40, ((ProgressBar) list.getChildAt(1).findViewById(R.id.item_download_progressbar)).getProgress());

		list.performItemClick(null, 1, 0);
		waitForToast("找不到目标文件,请检查文件是否存在");
		// getDownLoadForExist returning 0 shows the missing file's row is gone from the DB.
		assertEquals(0, dao.getDownLoadForExist("net/gone"));

		// Deleting takes the dialog's positive button; afterwards one row is left and the file is
		// gone from disk too.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_download_list_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		assertEquals(1, list.getCount());
		assertTrue(!file.exists());
	}
}
