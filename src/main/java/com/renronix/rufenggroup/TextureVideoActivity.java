/*
 * Student viewing screen built on LiveRoomActivity. onCreate reads the stream path, chat room and
 * course from the intent, starts preparing the stream and joins the chat. While the screen is
 * resumed, a Timer posts to clHandler every two seconds, and each post runs chongLian. That
 * fetches the live status, stores the teacher, homework and parent-course values the buttons pass
 * on, shows the blackboard image, and resets or re-prepares the player. onPause stops the polling,
 * and onDestroy releases the player.
 */
package com.renronix.rufenggroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.bumptech.glide.Glide;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.lidroid.xutils.http.RequestParams;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生听课：直播画面、黑板、聊天室、在线成员，以及录播、作业、笔记、资料、讲师
 */
public class TextureVideoActivity extends LiveRoomActivity implements View.OnClickListener {
	private String path;
	private KSYTextureView mVideoView;
	private ImageView texture_img;
	private TextView video_online_num;
	private Timer timer;
	/**
	 * Null until the first status answer arrives. Buttons clicked before that pass null extras.
	 */
	private String teacherId, teacherName, teacherPath, homework, courseidParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.texture_player);
		// These must be set before initChatroom below, which joins chatroomId.
		path = getIntent().getStringExtra("path");
		chatroomId = getIntent().getStringExtra("videoChatroomId");
		courseName = getIntent().getStringExtra("courseName");
		courseId = getIntent().getStringExtra("courseid");
		((TextView) findViewById(R.id.video_course_name)).setText(courseName);
		texture_img = (ImageView) findViewById(R.id.texture_img);
		video_online_num = (TextView) findViewById(R.id.video_online_num);
		// All seven buttons are handled by onClick.
		for (int id : new int[] { R.id.video_back, R.id.video_online_num, R.id.video_record, R.id.video_work, R.id.video_biji, R.id.video_ziliao, R.id.video_teacher }) {
			findViewById(id).setOnClickListener(this);
		}
		mVideoView = (KSYTextureView) findViewById(R.id.texture_view);
		mVideoView.setKeepScreenOn(true);
		// Playback starts only once preparation finishes; prepareAsync below starts it.
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mVideoView.setVideoScalingMode(1);
				mVideoView.start();
			}
		});
		try {
			mVideoView.setDataSource(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mVideoView.prepareAsync();
		// Runs after setContentView so that the base class can find the message list, input and
		// send button.
		initChatroom(R.id.message_list, R.id.video_input, R.id.video_sendmsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_back:
			finish();
			break;
		case R.id.video_online_num:
			showMembers(video_online_num);
			break;
		case R.id.video_record:
			// courseidParent holds whatever the last status poll returned.
			startActivity(new Intent(this, RecordListActivity.class).putExtra("courseid_parent", courseidParent).putExtra("courseName", courseName));
			break;
		case R.id.video_work:
			startActivity(new Intent(this, WorkStuActivity.class).putExtra("courseId", courseId).putExtra("courseName", courseName)
					.putExtra("teacher_name", teacherName).putExtra("teacher_path", teacherPath).putExtra("teacher_homework", homework));
			break;
		case R.id.video_biji:
			startActivity(new Intent(this, BiJiActivity.class).putExtra("courseName", courseName).putExtra("courseId", courseId).putExtra("type", "1"));
			break;
		case R.id.video_ziliao:
			startActivity(new Intent(this, ZiLiaoActivity.class).putExtra("courseId", courseId));
			break;
		case R.id.video_teacher:
			startActivity(new Intent(this, TeacherActivity.class).putExtra("member_id", teacherId));
			break;
		}
	}

	/** 每 2 秒查一次直播状态：黑板、讲师、作业，直播中则播放 */
	private void chongLian() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("ctid", courseId);
		new XutilsPost(this, params, HttpModel.ChongLian, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("TextureVideo-chonglian()------------------" + obj.toString());
					// The answer stops here when the status is not 1 or when the player was
					// already released. onDestroy sets mVideoView to null, and an answer may still
					// arrive after that.
					if (obj.optInt("status") != 1 || mVideoView == null) {
						Toast.makeText(TextureVideoActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject res = obj.optJSONObject("result");
					JSONObject jiangshi = res.optJSONObject("jiangshi");
					// The teacher fields change only when the answer holds a teacher object;
					// otherwise the earlier values stay.
					if (jiangshi != null) {
						teacherId = jiangshi.optString("uid");
						teacherName = jiangshi.optString("wx_nickname");
						teacherPath = jiangshi.optString("headimgurl");
					}
					homework = res.optString("homework");
					courseidParent = res.optString("cid");
					String blackboard_path = res.optString("blackboard_path");
					// An empty path keeps the current image. A load that fails shows
					// icon_recordplay_img.
					if (!"".equals(blackboard_path)) {
						Glide.with(TextureVideoActivity.this).load(blackboard_path).error(R.drawable.icon_recordplay_img).into(texture_img);
					}
					if (res.optInt("online") == 1) {
						// A new prepare starts only if the player is not playing and reports no
						// data source. Without this check, every two-second poll would restart the
						// stream.
						if (!mVideoView.isPlaying() && mVideoView.getDataSource() == null) {
							mVideoView.setDataSource(path);
							mVideoView.prepareAsync();
						}
					} else {
						// While the room is not live, each poll resets the player again and keeps
						// the blackboard image visible.
						mVideoView.reset();
						texture_img.setVisibility(View.VISIBLE);
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created on the main thread while the activity is constructed. It moves each timer tick from
	 * the Timer thread onto that thread, where chongLian starts its request.
	 */
	private final Handler clHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			chongLian();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.runInForeground();
		// A new Timer is made on each resume. It fires first with no delay and then every 2000 ms;
		// resumed at t=0, it polls at 0, 2 and 4 s.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				clHandler.sendEmptyMessage(1);
			}
		}, 0, 2 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.runInBackground(true);
		// Cancels the timer and drops any tick already queued, so no poll runs while the screen is
		// paused.
		timer.cancel();
		clHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after release so that a late status answer stops at the null check in chongLian.
		mVideoView.release();
		mVideoView = null;
	}
}
