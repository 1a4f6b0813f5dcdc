/*
 * Runs a teacher's live broadcast. onCreate reads course and stream settings from the launch
 * intent, configures the KSYStreamer preview, and wires the buttons and the chat room. The buttons
 * toggle publishing, show members or the teacher's recordings in a popup, or open the homework,
 * note, material and teacher screens. The recording list and renames are POST requests carrying
 * the inherited uid and sign, and a RecordModel posted on EventBus opens the rename dialog.
 * Closing tells the server first, then stops the stream and finishes; onDestroy unregisters from
 * EventBus and releases the streamer.
 */
package com.renronix.rufenggroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.adapter.RecordAdapter;
import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.model.RecordModel;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 老师讲课：推流、聊天室、在线成员、录播（发布、改名）、作业、笔记、资料、讲师
 */
public class CameraActivity extends LiveRoomActivity implements View.OnClickListener {
	/**
	 * Created in onCreate and released in onDestroy; every stream action goes through this one
	 * instance.
	 */
	private KSYStreamer mStreamer;
	private TextView camera_online_num, camera_open;
	private String teacherId, homework;
	/**
	 * Shared with each RecordAdapter built in showRecords, so getRecords refills this same list in
	 * place and only needs to notify the adapter.
	 */
	private List<RecordModel> records = new ArrayList<RecordModel>();
	private RecordAdapter recordAdapter;

	/**
	 * Packs every stream and course setting into extras that onCreate reads back under the same
	 * keys; a key renamed here must be renamed there too.
	 */
	public static void startActivity(Context context, int mainFlag, String streamUrl, int frameRate, int videoBitrate,
			int audioBitrate, int videoResolution, boolean landscape, int encodeMethod, int encodeScene, int encodeProfile,
			boolean startAuto, boolean showDebugInfo, String roomid, String chatroomid, String coursename, String ctid,
			String teacherid, int is_homework, String homework) {
		Intent intent = new Intent(context, CameraActivity.class);
		// NEW_TASK lets callers start this screen from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mainFlag", mainFlag).putExtra("streamUrl", streamUrl).putExtra("frameRate", frameRate)
				.putExtra("videoBitrate", videoBitrate).putExtra("audioBitrate", audioBitrate)
				.putExtra("videoResolution", videoResolution).putExtra("landscape", landscape)
				.putExtra("encodeMethod", encodeMethod).putExtra("encodeScene", encodeScene)
				.putExtra("encodeProfile", encodeProfile).putExtra("startAuto", startAuto)
				.putExtra("showDebugInfo", showDebugInfo).putExtra("roomid", roomid).putExtra("chatroomid", chatroomid)
				.putExtra("coursename", coursename).putExtra("ctid", ctid).putExtra("teacherid", teacherid)
				.putExtra("is_homework", is_homework).putExtra("homework", homework);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		Intent intent = getIntent();
		// chatroomId, courseName and courseId are inherited fields that later requests and the
		// chat setup read, so they are filled first.
		chatroomId = intent.getStringExtra("chatroomid");
		courseName = intent.getStringExtra("coursename");
		courseId = intent.getStringExtra("ctid");
		teacherId = intent.getStringExtra("teacherid");
		homework = intent.getStringExtra("homework");
		((TextView) findViewById(R.id.camera_course_name)).setText(courseName);
		camera_online_num = (TextView) findViewById(R.id.camera_online_num);
		camera_open = (TextView) findViewById(R.id.camera_open);
		// Every listed view is routed to onClick, so an id added here needs a matching case there.
		for (int id : new int[] { R.id.camera_back, R.id.camera_online_num, R.id.camera_open, R.id.camera_record, R.id.camera_work, R.id.camera_biji, R.id.camera_ziliao, R.id.camera_teacher }) {
			findViewById(id).setOnClickListener(this);
		}
		mStreamer = new KSYStreamer(this);
		mStreamer.setUrl(intent.getStringExtra("streamUrl"));
		// Missing extras fall back to defaults: 15 fps, 700 kbit/s video and 32 kbit/s audio when
		// the caller omits them.
		mStreamer.setTargetFps(intent.getIntExtra("frameRate", 15));
		mStreamer.setVideoKBitrate(intent.getIntExtra("videoBitrate", 700));
		mStreamer.setAudioKBitrate(intent.getIntExtra("audioBitrate", 32));
		mStreamer.setTargetResolution(intent.getIntExtra("videoResolution", 2));
		// Portrait (landscape false) rotates the picture 90 degrees, while landscape keeps 0.
		mStreamer.setRotateDegrees(intent.getBooleanExtra("landscape", false) ? 0 : 90);
		mStreamer.setEncodeMethod(intent.getIntExtra("encodeMethod", 3));
		mStreamer.setVideoEncodeScene(intent.getIntExtra("encodeScene", 0));
		mStreamer.setVideoEncodeProfile(intent.getIntExtra("encodeProfile", 2));
		mStreamer.setDisplayPreview((TextureView) findViewById(R.id.camera_preview));
		// The preview starts before the optional auto start, so the camera is already running when
		// publishing begins.
		mStreamer.startCameraPreview();
		if (intent.getBooleanExtra("startAuto", false)) {
			// Runs only when startAuto is true; otherwise the teacher starts publishing with the
			// camera_open button.
			toggleStream();
		}
		initChatroom(R.id.message_list, R.id.camera_input, R.id.camera_sendmsg);
		// Lets onEventMainThread receive RecordModel events; it is paired with unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Flips between publishing and not publishing and keeps the camera_open label in step: a stop
	 * sets the start label, and a successful start sets the stop label.
	 */
	private void toggleStream() {
		if (mStreamer.isStreaming()) {
			mStreamer.stopStream();
			camera_open.setText("开始直播");
		} else if (mStreamer.startStream()) {
			camera_open.setText("停止直播");
		} else {
			Toast.makeText(this, "推流地址无效", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// camera_back ends the session through closePlay, which notifies the server, instead of
		// finishing directly.
		switch (v.getId()) {
		case R.id.camera_back:
			closePlay();
			break;
		case R.id.camera_open:
			toggleStream();
			break;
		case R.id.camera_online_num:
			showMembers(camera_online_num);
			break;
		case R.id.camera_record:
			showRecords();
			break;
		case R.id.camera_work:
			startActivity(new Intent(this, WorkListActivity.class).putExtra("teacherId", teacherId).putExtra("courseId", courseId).putExtra("homeworkName", homework));
			break;
		case R.id.camera_biji:
			startActivity(new Intent(this, BiJiActivity.class).putExtra("courseName", courseName).putExtra("courseId", courseId).putExtra("type", "2"));
			break;
		case R.id.camera_ziliao:
			startActivity(new Intent(this, ZiLiaoActivity.class).putExtra("courseId", courseId));
			break;
		case R.id.camera_teacher:
			startActivity(new Intent(this, TeacherActivity.class).putExtra("member_id", teacherId));
			break;
		}
	}

	/** 老师的录播列表 */
	private void showRecords() {
		// Each open builds a new popup and adapter around the shared records list, which still
		// shows the last result until getRecords replaces it.
		View view = View.inflate(this, R.layout.activity_record, null);
		((TextView) view.findViewById(R.id.record_course_name)).setText(courseName);
		recordAdapter = new RecordAdapter(this, records);
		((ListView) view.findViewById(R.id.record_listview)).setAdapter(recordAdapter);
		showPopup(view, R.id.record_back);
		// The fetch runs after the popup is shown, so the list fills in when the reply arrives.
		getRecords();
	}

	/**
	 * Posts uid, sign and ctid to upRecord and rebuilds records from the reply's result array.
	 */
	private void getRecords() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("ctid", courseId);
		new XutilsPost(this, params, HttpModel.upRecord, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("CameraAc-upRecord------------" + obj.toString());
					JSONArray res = obj.optJSONArray("result");
					// Cleared before refilling, so repeated calls, whether opening again or after
					// a rename, do not duplicate rows.
					records.clear();
					// A missing result array counts as zero rows, which leaves an empty list and
					// shows the no content toast.
					for (int i = 0; res != null && i < res.length(); i++) {
						JSONObject item = (JSONObject) res.opt(i);
						RecordModel model = new RecordModel();
						model.setId(item.optString("id"));
						model.setFileName(item.optString("record_name"));
						// addtime is read as whole seconds and multiplied by 1000 for Date; for
						// example "86400" becomes 86400000 ms, formatted as year-month-day.
						model.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Long(item.optString("addtime")) * 1000)));
						model.setDuration(item.optString("record_time"));
						model.setIsfabu(item.optString("record_status"));
						records.add(model);
					}
					recordAdapter.notifyDataSetChanged();
					if (records.isEmpty()) {
						Toast.makeText(CameraActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 录播名称被点击（RecordAdapter 经 EventBus 发来），弹出改名 */
	public void onEventMainThread(final RecordModel rm) {
		// EventBus calls methods named onEventMainThread on the main thread, so the dialog is
		// built here directly.
		View view = View.inflate(this, R.layout.record_altername, null);
		final EditText name = (EditText) view.findViewById(R.id.record_altername_name);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
		view.findViewById(R.id.record_alertfilename_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.record_alertfilename_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = name.getText().toString().trim();
				// The input is trimmed first, so a name made only of spaces is rejected with a
				// toast and the dialog stays open.
				if ("".equals(newName)) {
					Toast.makeText(CameraActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog closes only after validation passes; the rename is then posted with
				// the record id and the new name.
				dialog.dismiss();
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("sign", sign);
				params.addBodyParameter("id", rm.getId());
				params.addBodyParameter("record_name", newName);
				new XutilsPost(CameraActivity.this, params, HttpModel.AlertRecordName, new NetCallBack() {
					@Override
					public void httpCallback(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							Toast.makeText(CameraActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
							// Reloads the list whatever msg the server returned, so the displayed
							// name follows the server.
							getRecords();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/** 关闭直播：通知服务器，停止推流，退出 */
	private void closePlay() {
		// Tells the server about the close for this course (ctid) before anything stops locally.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("ctid", courseId);
		new XutilsPost(this, params, HttpModel.ClosePlay, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("CameraAc-closePlay------------" + obj.toString());
					// A status other than 1 only shows the server message; it does not stop the
					// close.
					if (obj.optInt("status") != 1) {
						Toast.makeText(CameraActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stopping and finishing happen inside the callback, after any parse error as
				// well, so they wait for the server's answer.
				mStreamer.stopStream();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register in onCreate.
		EventBus.getDefault().unregister(this);
		// Frees the streamer created in onCreate; mStreamer must not be used after this.
		mStreamer.release();
	}
}
