/*
 * Covers the public course, the student's live lesson and the teacher's streaming screen, checking
 * video, chat and the screens each one opens. chat() is the shared chat check: it tries an empty
 * message, sends a real one, then hands another member's message to EMClient's chat manager and
 * waits for it to be listed. Reservations, publishing, renaming and going offline are checked in
 * ApiServer.state(). Some tests change the signed-in user's saved values through ShareUtils before
 * starting a screen, to reach its refusal paths.
 */
package com.renronix.rufenggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.ApiServer;

/** The public course, the student's live lesson and the teacher's live lesson. */
public class LiveLessonTest extends AppTest {

	/** Sends a chat message: refused while empty, then listed by MessageAdapter. */
	private static void chat(View root, int input, int send) throws Exception {
		final ListView messages = (ListView) root.findViewById(R.id.message_list);
		root.findViewById(send).performClick();
		waitForToast("发送消息不能为空~");
		// The count is taken after the empty send, so the later checks are relative to whatever
		// the room already lists.
		final int before = messages.getAdapter().getCount();
		((EditText) root.findViewById(input)).setText("老师好");
		root.findViewById(send).performClick();
		assertEquals(before + 1, messages.getAdapter().getCount());
		assertEquals("老师好", text(messages.getAdapter().getView(before, null, messages), R.id.item_chatroom_content));
		// The incoming message goes to the same room as the one just sent, read from its getTo(),
		// and carries headPic and nickname attributes; the nickname must show as the sender's
		// name.
		EMMessage other = EMMessage.createTxtSendMessage("同学们好", ((EMMessage) messages.getAdapter().getItem(before)).getTo());
		other.setChatType(EMMessage.ChatType.ChatRoom);
		other.setAttribute("headPic", "");
		other.setAttribute("nickname", "小张");
		EMClient.getInstance().chatManager().receive(other);
		waitFor("another member's message", () -> messages.getAdapter().getCount() == before + 2);
		assertEquals("小张", text(messages.getAdapter().getView(before + 1, null, messages), R.id.item_chatroom_uname));
	}

	@Test
	public void publicCourseCountsDownReservesChatsAndPlaysWhenOnline() throws Exception {
		signIn(STUDENT);
		Intent intent = new Intent().putExtra("path", "rtmp://live.standin/rufeng/201").putExtra("publicChatroomId", "room201")
				.putExtra("courseName", "论语选读").putExtra("courseId", "201").putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		final PublicCourseActivity activity = start(PublicCourseActivity.class, intent);
		final Button yuding = (Button) activity.findViewById(R.id.public_yuding);
		waitFor("the reservation state", () -> "立即预定".equals(yuding.getText().toString()));
		assertTrue(text(activity.getWindow().getDecorView(), R.id.public_time).startsWith("倒计时：0天0时59分"));
		// Reserving succeeds, and then the button shows the reservation count and is disabled.
		yuding.performClick();
		waitForToast("预定成功");
		waitFor("the count of reservations", () -> "1人已预定".equals(yuding.getText().toString()) && !yuding.isEnabled());

		chat(activity.getWindow().getDecorView(), R.id.camera_input, R.id.camera_sendmsg);

		// Setting the third lesson online in the server state must make the screen play the
		// course's stream path, which the test polls for.
		ApiServer.state().getJSONArray("lessons").getJSONObject(2).put("online", "1");
		final KSYTextureView video = (KSYTextureView) activity.findViewById(R.id.public_course_textureview);
		waitFor("the stream to play", () -> video.isPlaying() && "rtmp://live.standin/rufeng/201".equals(video.getDataSource()));

		activity.findViewById(R.id.public_course_share).performClick();
		share(R.id.dialog_share_rl2);
		waitForToast("分享成功");
	}

	@Test
	public void publicCourseAlreadyStartedShowsLiveAndRefusesChatOutsideTheRoom() throws Exception {
		signIn(STUDENT);
		// An empty saved hxpwd_rfxs makes joining the chat room fail, so sending shows the
		// join-failed toast; a start_time 60 seconds ago makes the time label read live.
		new com.renronix.rufenggroup.utils.ShareUtils(RuntimeEnvironment.getApplication()).addShared("hxpwd_rfxs", "", "User");
		PublicCourseActivity activity = start(PublicCourseActivity.class, new Intent().putExtra("path", "rtmp://live.standin/rufeng/201").putExtra("courseId", "201").putExtra("publicChatroomId", "room201")
				.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000 - 60)));
		idle();
		assertEquals("直播中", text(activity.getWindow().getDecorView(), R.id.public_time));
		((EditText) activity.findViewById(R.id.camera_input)).setText("你好");
		activity.findViewById(R.id.camera_sendmsg).performClick();
		waitForToast("加入聊天室失败，请退出房间重试");
	}

	@Test
	public void publicCourseShowsRefusalsAndLetsGoOfTheRoomWhenClosed() throws Exception {
		signIn(STUDENT);
		// A saved sign_rfxs of expired makes the screen's requests fail with the signature toast,
		// which must show again after the toasts are reset.
		new com.renronix.rufenggroup.utils.ShareUtils(RuntimeEnvironment.getApplication()).addShared("sign_rfxs", "expired", "User");
		final PublicCourseActivity activity = start(PublicCourseActivity.class, new Intent().putExtra("path", "rtmp://live.standin/rufeng/201").putExtra("courseId", "201")
				.putExtra("publicChatroomId", "room201").putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000 + 3600)));
		waitForToast("签名错误，请重新登录");
		ShadowToast.reset();
		waitForToast("签名错误，请重新登录");
		// Once messageListener is set, closing the screen must stop it taking messages: a later
		// room message leaves emList at its earlier size.
		waitFor("the room's messages", () -> ReflectionHelpers.getField(activity, "messageListener") != null);
		List<EMMessage> shown = ReflectionHelpers.getField(activity, "emList");
		int before = shown.size();
		close(activity);
		EMMessage late = EMMessage.createTxtSendMessage("还在吗", "room201");
		late.setChatType(EMMessage.ChatType.ChatRoom);
		EMClient.getInstance().chatManager().receive(late);
		idle();
		assertEquals(before, shown.size());
	}

	@Test
	public void studentLessonPlaysChatsAndReachesEveryScreen() throws Exception {
		signIn(STUDENT);
		Intent intent = new Intent().putExtra("path", "rtmp://live.standin/rufeng/101").putExtra("videoChatroomId", "room101")
				.putExtra("courseName", "第一课 执笔").putExtra("courseid", "101");
		final TextureVideoActivity activity = start(TextureVideoActivity.class, intent);
		final KSYTextureView video = (KSYTextureView) activity.findViewById(R.id.texture_view);
		waitFor("the stream to play", () -> video.isPlaying() && "rtmp://live.standin/rufeng/101".equals(video.getDataSource()));
		chat(activity.getWindow().getDecorView(), R.id.video_input, R.id.video_sendmsg);

		final TextView online = (TextView) activity.findViewById(R.id.video_online_num);
		// teacherId is filled in from the lesson's details, and the online count is asked for only
		// after that; it must list one member.
		waitFor("the lesson's teacher from ChongLian", () -> ReflectionHelpers.getField(activity, "teacherId") != null);
		online.performClick();
		waitFor("the members", () -> "在线：1".equals(online.getText().toString()));

		// Each entry opens its screen with values from the lesson: homework with the teacher's
		// name and task, recordings with class 10, materials with course 101 and the teacher's
		// page with member 1.
		activity.findViewById(R.id.video_work).performClick();
		Intent work = nextStarted();
		assertStarted(WorkStuActivity.class, work);
		assertEquals("王老师", work.getStringExtra("teacher_name"));
		assertEquals("临写“永”字十遍", work.getStringExtra("teacher_homework"));
		activity.findViewById(R.id.video_record).performClick();
		assertEquals("10", nextStarted().getStringExtra("courseid_parent"));
		activity.findViewById(R.id.video_biji).performClick();
		assertStarted(BiJiActivity.class, nextStarted());
		activity.findViewById(R.id.video_ziliao).performClick();
		assertEquals("101", nextStarted().getStringExtra("courseId"));
		activity.findViewById(R.id.video_teacher).performClick();
		assertEquals("1", nextStarted().getStringExtra("member_id"));
		activity.findViewById(R.id.video_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void teacherLessonStreamsRenamesAndPublishesRecordingsAndCloses() throws Exception {
		signIn(TEACHER);
		// CameraActivity.startActivity builds the intent, which nextStarted() takes and start()
		// launches; among its arguments are the push URL and the 700 kbit/s video bitrate the
		// streamer must report back.
		CameraActivity.startActivity(RuntimeEnvironment.getApplication(), 0, "rtmp://push.standin/rufeng/101", 15, 700, 32, 2, false, 3, 0, 2,
				false, false, "video101", "room101", "第一课 执笔", "101", "1", 1, "临写“永”字十遍");
		final CameraActivity activity = start(CameraActivity.class, nextStarted());
		KSYStreamer streamer = ReflectionHelpers.getField(activity, "mStreamer");
		assertEquals("rtmp://push.standin/rufeng/101", streamer.getUrl());
		assertEquals(700, streamer.getVideoKBitrate());
		activity.findViewById(R.id.camera_open).performClick();
		assertTrue(streamer.isStreaming());
		chat(activity.getWindow().getDecorView(), R.id.camera_input, R.id.camera_sendmsg);

		// The recordings popup lists two; row 1 is unpublished, so its publish control shows, and
		// publishing after the confirm sets record_status 1 on the third server record.
		activity.findViewById(R.id.camera_record).performClick();
		final ListView records = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.record_listview);
		waitFor("the teacher's recordings", () -> records.getAdapter().getCount() == 2);
		View unpublished = records.getAdapter().getView(1, null, records);
		assertEquals(View.VISIBLE, unpublished.findViewById(R.id.item_record_sub).getVisibility());
		unpublished.findViewById(R.id.item_record_sub).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("发布成功");
		assertEquals("1", ApiServer.state().getJSONArray("records").getJSONObject(2).getString("record_status"));

		// Tapping the name opens a rename dialog, and the new name is stored on the same server
		// record.
		unpublished.findViewById(R.id.item_record_name).performClick();
		Dialog rename = dialogWith(R.id.record_altername_name);
		((EditText) rename.findViewById(R.id.record_altername_name)).setText("执笔-复习");
		rename.findViewById(R.id.record_alertfilename_submit).performClick();
		waitForToast("修改成功");
		assertEquals("执笔-复习", ApiServer.state().getJSONArray("records").getJSONObject(2).getString("record_name"));

		activity.findViewById(R.id.camera_work).performClick();
		Intent work = nextStarted();
		assertStarted(WorkListActivity.class, work);
		assertEquals("1", work.getStringExtra("teacherId"));
		// Leaving the lesson stops the stream and sets the first server lesson's online value to
		// 0.
		activity.findViewById(R.id.camera_back).performClick();
		waitFor("the lesson to close", activity::isFinishing);
		assertTrue(!streamer.isStreaming());
		assertEquals("0", ApiServer.state().getJSONArray("lessons").getJSONObject(0).getString("online"));
	}
}
