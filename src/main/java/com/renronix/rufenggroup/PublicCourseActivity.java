/*
 * Shows a scheduled public course: a live video stream, a countdown to its start, a reservation
 * button and a chat room beside the video. onCreate reads the stored user credentials and intent
 * extras and works out the milliseconds until the start time. initView then starts, in order, the
 * countdown, the chat login, the player and the reservation query. While the activity is resumed,
 * a Timer polls the server every two seconds through clHandler; each poll either starts the stream
 * when the course is online or resets the player and shows a placeholder image. The chat runs as a
 * chain of callbacks (login, join, fetch room, register listeners), and message list changes are
 * applied on the main thread.
 */
package com.renronix.rufenggroup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.renronix.rufenggroup.adapter.MessageAdapter;
import com.renronix.rufenggroup.callback.shareResultCallBack;
import com.renronix.rufenggroup.customview.ShareBottomPopWindow;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.MobShareUtils;
import com.renronix.rufenggroup.utils.QosThread;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicCourseActivity extends BaseActivity implements View.OnClickListener{
public static final int HIDDEN_SEEKBAR = 1;
public static final int UPDATE_SEEKBAR = 0;
private ImageView goback;
private MyOnclickListener _MyOnclickListener;
private TextView course_name;
private String courseName;
private String path;
private EditText camera_input;
private Button camera_sendmsg;
private ImageView public_img;
private String cameraChatroomId;
/**
 * Backing list of the chat adapter; null until updateRoom's main-thread step loads the room
 * conversation, and only changed on the main thread.
 */
private List<EMMessage> emList;
private ShareUtils share;
/**
 * Read from the "User" preferences in onCreate and sent as uid/sign with each course request
 * (isYuDing, doYuDing, chongLian).
 */
private String uid;
private String sign;
private String courseId;
private String uname;
private String uPhoto;
private RelativeLayout public_rl;
private TextView public_time;

private static final String TAG = "RecordPlayActivity";
private Timer timer;
/**
 * Chosen from the SETTINGS preference in initVideoView; only the value "useharddecode" turns it
 * on.
 */
boolean useHwCodec = false;
private KSYTextureView mVideoView;
private QosThread mQosThread;
/**
 * Video size recorded in onPrepared; both stay 0 until then, which keeps onVideoSizeChanged from
 * acting before the first prepare.
 */
private int mVideoWidth = 0;
private int mVideoHeight = 0;
private SharedPreferences settings;
private String choosedecode;

/**
 * Set by the chat room join callbacks; the send button refuses to send while it is false,
 * including when login failed and no join was tried.
 */
private boolean isJoin;
private TimeCount tc;
private Button public_yuding;
private String startTime;
/**
 * Milliseconds from now until the course start, used as the countdown length; stays 0 if parsing
 * fails and is negative once the start has passed.
 */
private long difference;
private ImageView public_course_share;
/**
 * Both times are formatted to whole seconds and parsed back, so the difference drops sub-second
 * parts. start_time must be a decimal count of epoch seconds; it is converted outside the try
 * block, so a missing or non-numeric extra throws here before any view is set up.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_publiccourse);
	share = new ShareUtils(this);
	uid = share.getShared("uid_rfxs", "User");
	sign = share.getShared("sign_rfxs", "User");
	uname = share.getShared("uname_rfxs", "User");
	uPhoto = share.getShared("uicon_rfxs", "User");
	courseName = getIntent().getStringExtra("courseName");
	courseId = getIntent().getStringExtra("courseId");
	path = getIntent().getStringExtra("path");
	cameraChatroomId = getIntent().getStringExtra("publicChatroomId");
	startTime = getIntent().getStringExtra("start_time");
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	String sTime = formatter.format(new Date());
	// start_time is in seconds, so it is multiplied by 1000 to get the milliseconds Date expects.
	String ssTime = formatter.format(new Date(new Long(startTime) * 1000));

	System.out.println(sTime + "------------" + ssTime);

	try {
		// Example: a start 90061 seconds away gives 90061000, which the countdown shows as 1 day,
		// 1 hour, 1 minute, 1 second.
		this.difference = (formatter.parse(ssTime).getTime() - formatter.parse(sTime).getTime());
	} catch (Exception e) {
		e.printStackTrace();
	}

	initView();
}

/**
 * The countdown must start after onCreate has set difference; a zero or negative length makes
 * CountDownTimer call onFinish at once, so the label reads as live. The chat login, the player
 * setup and the reservation query that follow all complete asynchronously.
 */
private void initView() {
	goback = (ImageView)findViewById(R.id.public_course_back);
	goback.setOnClickListener(this);
	course_name = (TextView)findViewById(R.id.public_course_course_name);
	course_name.setText(courseName);
	mVideoView = (KSYTextureView)findViewById(R.id.public_course_textureview);
	mVideoView.setKeepScreenOn(true);
	// Hardware volume keys then adjust the media stream the player uses.
	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	public_img = (ImageView)findViewById(R.id.public_img);
	public_course_share = (ImageView)findViewById(R.id.public_course_share);
	public_course_share.setOnClickListener(this);
	public_rl = (RelativeLayout)findViewById(R.id.public_rl);
	public_time = (TextView)findViewById(R.id.public_time);
	public_yuding = (Button)findViewById(R.id.public_yuding);
	public_yuding.setOnClickListener(this);
	tc=new TimeCount(difference,1000);
	tc.start();
	initChatroom();
	initVideoView();
	isYuDing();
}



/**
 * Handles only the chat send button; sending needs a successful room join and non-empty text, and
 * whitespace-only text still passes the empty check.
 */
class MyOnclickListener implements android.view.View.OnClickListener{

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_sendmsg:
			String content = camera_input.getText().toString();
				if(isJoin){
					if("".equals(content)){
						Toast.makeText(PublicCourseActivity.this, "发送消息不能为空~", Toast.LENGTH_SHORT).show();
					}else {
						sendMessage(content);
					}
				}else {
					Toast.makeText(PublicCourseActivity.this, "加入聊天室失败，请退出房间重试", Toast.LENGTH_SHORT).show();
				}
			break;

		default:
			break;
		}
	}
	
}

/**
 * Routes the back, share and reserve buttons; the share link is the course's public page under the
 * server base URL, built from courseId.
 */
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.public_course_back:
		this.finish();
		break;
	case R.id.public_course_share:
		String shareUrl = HttpModel.Url + "index.php?s=/Home/Course/public_course/id/" + courseId + ".html";
		showShare(shareUrl);
		break;
		
	case R.id.public_yuding:
		doYuDing();
		break;

	case R.id.work_stu_btn:
		startActivity(new Intent(PublicCourseActivity.this , DoWorkStuActivity.class).putExtra("courseId", courseId).putExtra("courseName", courseName));
		break;
	default:
		break;
	}
}
/**
 * Asks the server whether this user already reserved the course, with a 10 second timeout. On
 * status 1 a reserved user gets the head count and a disabled button, anyone else an enabled
 * reserve button. Network failures leave the button as it is; a status other than 1 shows the
 * server's msg.
 */
private void isYuDing() {
	RequestParams params = new RequestParams();
	params.addBodyParameter("uid", uid);
	params.addBodyParameter("sign", sign);
	params.addBodyParameter("ctid", courseId);
	
	HttpUtils utils = new HttpUtils(10 * 1000);
	utils.send(HttpRequest.HttpMethod.POST, HttpModel.isDing, params, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			try {
				JSONObject obj = new JSONObject(arg0.result);
				System.out.println("PublicCourse-isYuDing()------------------" + obj.toString());
				String msg = obj.optString("msg");
				int status = obj.optInt("status");
				JSONObject result = obj.optJSONObject("result");
				if(1 == status){
					String number = result.optString("number");
					int is_student = result.optInt("is_student");
					if(1 == is_student){
						public_yuding.setText(number + "人已预定");
						public_yuding.setEnabled(false);
					}else {
						public_yuding.setText("立即预定");
						public_yuding.setEnabled(true);
					}
				}else {
					Toast.makeText(PublicCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
}
/**
 * Posts the reservation with the same uid, sign and ctid fields. On success it re-runs isYuDing,
 * so the button text and enabled state come from the server rather than being set here. A status
 * other than 1, or a network failure, re-enables the button and shows the server or library
 * message.
 */
private void doYuDing() {
RequestParams params = new RequestParams();
	params.addBodyParameter("uid", uid);
	params.addBodyParameter("sign", sign);
	params.addBodyParameter("ctid", courseId);
	
	HttpUtils utils = new HttpUtils(10 * 1000);
	utils.send(HttpRequest.HttpMethod.POST, HttpModel.YuDing, params, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			public_yuding.setEnabled(true);
			Toast.makeText(PublicCourseActivity.this, arg1, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			try {
				JSONObject obj = new JSONObject(arg0.result);
				System.out.println("PublicCourse-doYuDing()------------------" + obj.toString());
				int status = obj.optInt("status");
				if(1 == status){
					Toast.makeText(PublicCourseActivity.this, "预定成功", Toast.LENGTH_SHORT).show();
					isYuDing();
				}else {
					public_yuding.setEnabled(true);
					String msg = obj.optString("msg");
					Toast.makeText(PublicCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
}	


/**
 * Starts the status poll: after 1 second, then every 2 seconds, the timer thread posts what=1 to
 * clHandler so chongLian runs on the main thread, where it may touch views. onResume creates a
 * fresh Timer each time and onPause cancels it, since a cancelled java.util.Timer cannot be
 * scheduled again.
 */
private void playTimer() {
	timer = new Timer();
	timer.schedule(new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			clHandler.sendMessage(message);
		}
	}, 1000, 2 * 1000);
}

/**
 * Created as a field of the activity, so it is bound to the main looper; it only reacts to what=1.
 */
Handler clHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			chongLian();
			break;
		}
	}

};
/**
 * Polls the course state. An online value of 1 starts the stream only when the player is not
 * already playing, so a running stream is left alone on later polls; any other value resets the
 * player and shows the placeholder image. A non-empty blackboard_path is loaded into that image on
 * each successful poll, falling back to a local drawable on error.
 */
private void chongLian() {
	RequestParams params = new RequestParams();
	params.addBodyParameter("uid", uid);
	params.addBodyParameter("sign", sign);
	params.addBodyParameter("ctid", courseId);
	
	HttpUtils utils = new HttpUtils(10 * 1000);
	utils.send(HttpRequest.HttpMethod.POST, HttpModel.ChongLian, params, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			try {
				JSONObject obj = new JSONObject(arg0.result);
				System.out.println("TextureVideo-chonglian()------------------" + obj.toString());
				String msg = obj.optString("msg");
				int status = obj.optInt("status");
				JSONObject result = obj.optJSONObject("result");
				if(status == 1){
					int online = result.optInt("online");
					JSONObject jiangshi = result.optJSONObject("jiangshi");
					String headimgurl = jiangshi != null ? jiangshi.optString("headimgurl") : "";
					String blackboard_path = result.optString("blackboard_path");
					if(!"".equals(blackboard_path)){
						Glide.with(PublicCourseActivity.this).load(blackboard_path).crossFade().error(R.drawable.icon_recordplay_img).into(public_img);
					}
					if(online == 1){
						if(mVideoView != null && !mVideoView.isPlaying()){
							if (mVideoView != null) {
								mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
								mVideoView.setOnCompletionListener(mOnCompletionListener);
								mVideoView.setOnPreparedListener(mOnPreparedListener);
								mVideoView.setOnInfoListener(mOnInfoListener);
								mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
								mVideoView.setOnErrorListener(mOnErrorListener);
								mVideoView.setOnSeekCompleteListener(mOnSeekCompletedListener);

								mVideoView.setScreenOnWhilePlaying(true);
								// This path uses a smaller buffer limit and a longer first timeout
								// (1.0 and 10) than initVideoView (2.0 and 5).
								mVideoView.setBufferTimeMax(1.0f);
								mVideoView.setTimeout(10,30);
								try {
									mVideoView.setDataSource(path);
								} catch (Exception e) {
								e.printStackTrace();
								}       
								// prepareAsync hands start-up to onPrepared, which calls start; a
								// reload of the same path is then requested as well.
								mVideoView.prepareAsync();
								mVideoView.reload(path, false);
								// scale to fit
								mVideoView.setVideoScalingMode(1);
							}
						}
					}else {
						// Resetting drops the stream while offline; the player is set up again
						// here on the next poll that reports online.
						if (mVideoView != null) {
							mVideoView.reset();

						}
						public_img.setVisibility(View.VISIBLE);
					}
				}else {
					Toast.makeText(PublicCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
}

/**
 * Opens the share sheet. Each of the two items builds the same web-page share (course name as
 * title, an image on the server, fixed text, shareUrl as link) and differs only in the share
 * target, then closes the sheet. Share results are shown as a toast.
 */
private void showShare(final String shareUrl) {
	ShareBottomPopWindow _ShareBottomPopWindow = new ShareBottomPopWindow(this);  
	_ShareBottomPopWindow.initPopWindow();  
	_ShareBottomPopWindow.setItemClickListener(new ShareBottomPopWindow.onPopupWindowItemClickListener(){  
         @Override  
         public void onItemClick(int id) {
             switch (id) {  
             case R.id.dialog_share_rl1:
            	 String ShareImageUrl = HttpModel.Url + "Public/Home/images/ic_launcher.png";
         		String ShareText = "青禾书院公开课分享";
         		String ShareTitle = courseName;
            	 Platform.ShareParams shareParams = new Platform.ShareParams();
            	 shareParams.setTitle(ShareTitle);
            	 shareParams.setImageUrl(ShareImageUrl);
            	 shareParams.setText(ShareText);
            	 shareParams.setUrl(shareUrl);

            	 shareParams.setShareType(Platform.SHARE_WEBPAGE);
            	 MobShareUtils mob= new MobShareUtils(PublicCourseActivity.this, shareParams, new shareResultCallBack(){

					@Override
					public void callBackResult(String result) {
						System.out.println("RecordPlay-showShare------" + result);
						Toast.makeText(PublicCourseActivity.this, result, Toast.LENGTH_SHORT).show();
					}
            		 
            	 });
            	 mob.ShareToWeixin();
            	 _ShareBottomPopWindow.dissPopWindow();
                 break;
             case R.id.dialog_share_rl2:
            	 Platform.ShareParams shareParams1 = new Platform.ShareParams();
            	 String ShareImageUrl1 = HttpModel.Url + "Public/Home/images/ic_launcher.png";
            	 String ShareText1 = "青禾书院公开课分享";
            	 String ShareTitle1 = courseName;
            	 shareParams1.setTitle(ShareTitle1);
            	 shareParams1.setImageUrl(ShareImageUrl1);
            	 shareParams1.setText(ShareText1);
            	 shareParams1.setUrl(shareUrl);

            	 shareParams1.setShareType(Platform.SHARE_WEBPAGE);
            	 MobShareUtils mob1= new MobShareUtils(PublicCourseActivity.this, shareParams1, new shareResultCallBack(){

					@Override
					public void callBackResult(String result) {
						Toast.makeText(PublicCourseActivity.this, result, Toast.LENGTH_SHORT).show();
					}
            		 
            	 });
            	 mob1.ShareToWeinxinFriend();
            	 _ShareBottomPopWindow.dissPopWindow();
                 break;
                 
             default:  
                 break;  
             }  
         }  
     });
}
/**
 * Attaches each player listener, sets buffering and timeout limits, picks the decode mode and
 * starts an asynchronous prepare of path; playback begins only in onPrepared. videoPlayEnd calls
 * it again on a freshly reset player after an error or completion.
 */
private void initVideoView() {
	mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
	mVideoView.setOnCompletionListener(mOnCompletionListener);
	mVideoView.setOnPreparedListener(mOnPreparedListener);
	mVideoView.setOnInfoListener(mOnInfoListener);
	mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
	mVideoView.setOnErrorListener(mOnErrorListener);
	mVideoView.setOnSeekCompleteListener(mOnSeekCompletedListener);

	mVideoView.setScreenOnWhilePlaying(true);
	mVideoView.setBufferTimeMax(2.0f);
	mVideoView.setTimeout(5,30);
	
	settings = this.getSharedPreferences("SETTINGS", MODE_PRIVATE);
	// A missing preference yields "undefind", which leaves the decode mode untouched.
	choosedecode = settings.getString("choose_decode", "undefind");
	if(choosedecode.equals("useharddecode")){
		useHwCodec = true;
	}else{
		useHwCodec = false;
	}

	if(useHwCodec){
		Toast.makeText(this,"硬解",Toast.LENGTH_SHORT).show();
		mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
	}
	
	try {
		// An IOException is only printed; no prepare is started in that case.
		mVideoView.setDataSource(path);
		mVideoView.prepareAsync();
	} catch (IOException e) {
		e.printStackTrace();
	}
}

	private IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener = new IMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			Log.e(TAG, "onSeekComplete...............");
		}
	};
/**
 * Logs the codes and restarts the player through videoPlayEnd; it returns false, so the error is
 * not reported as handled.
 */
private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {

		Log.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
		videoPlayEnd();
		return false;
	}
};
/**
 * End of stream shows a toast and likewise re-prepares the same path through videoPlayEnd.
 */
private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
	@Override
	public void onCompletion(IMediaPlayer mp) {
		Toast.makeText(PublicCourseActivity.this,"播放完毕~",Toast.LENGTH_LONG).show();
		videoPlayEnd();
	}
};
/**
 * Records the first video size for onVideoSizeChanged, sets fit scaling and starts playback, then
 * seeks to the 1 ms position.
 */
private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
	@Override
	public void onPrepared(IMediaPlayer mp) {
		Log.d("VideoPlayer", "OnPrepared");

		mVideoWidth = mVideoView.getVideoWidth();
		mVideoHeight = mVideoView.getVideoHeight();

		// scale to fit
		mVideoView.setVideoScalingMode(1);
		
		mVideoView.start();
		mVideoView.seekTo(1);
		if (null != mQosThread && !mQosThread.isAlive()) {
			mQosThread.start();
		}

		mVideoView.getMediaMeta();
	}
};

/**
 * Only logs buffering start and end and shows a toast after a reload; every branch returns false.
 */
public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		switch (what) {
			case KSYMediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.d(TAG, "Buffering Start.");
				break;
			case KSYMediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.d(TAG, "Buffering End.");
				break;
			case KSYMediaPlayer.MEDIA_INFO_RELOADED:
				Toast.makeText(PublicCourseActivity.this,"Succeed to reload video.", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "Succeed to reload video.");
				return false;
		}
		return false;
	}
};
/**
 * Acts only after onPrepared stored a non-zero size; a later change to different dimensions stores
 * the new size and switches to crop scaling (mode 2) instead of fit (mode 1).
 */
private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
	                               int sar_num, int sar_den) {
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			if (width != mVideoWidth || height != mVideoHeight) {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				// scale to fit with cropping
				if (mVideoView != null)
					mVideoView.setVideoScalingMode(2);
			}
		}
	}
};

/**
 * Converts the buffered percentage to a position for logging only; a 200000 ms duration at 25
 * percent prints 50000.
 */
private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {

		long duration = mVideoView.getDuration();
		long newPosition = duration * percent/ 100;

		System.out.println("duration----" + duration + "----" + newPosition);
	}
};

/**
 * Used by the error and completion listeners: reset returns the player to idle so initVideoView
 * can set the data source again.
 */
private void videoPlayEnd() {
	mVideoView.reset();
	initVideoView();
}

	
/**
 * Wires the send controls to MyOnclickListener and logs in with chat credentials stored under the
 * same "User" preferences; joining the room follows from the login callback.
 */
private void initChatroom() {
	_MyOnclickListener = new MyOnclickListener();
	emListView = (ListView)findViewById(R.id.message_list);
	camera_sendmsg = (Button)findViewById(R.id.camera_sendmsg);
	camera_sendmsg.setOnClickListener(_MyOnclickListener);
	camera_input = (EditText)findViewById(R.id.camera_input);
	loginChat(share.getShared("hxname_rfxs", "User"), share.getShared("hxpwd_rfxs", "User"));
}
/**
 * On success it loads the room list and the local conversations before joining. A failed login is
 * only logged, so isJoin stays false and sends are refused with a toast.
 */
private void loginChat(String userName , String pass) {
	EMClient.getInstance().login(userName, pass, new EMCallBack() {
		
		@Override
		public void onSuccess() {
			
			EMClient.getInstance().chatroomManager().getAllChatRooms();
			EMClient.getInstance().chatManager().loadAllConversations();
			System.out.println("登陆聊天服务器成功！");
			JoinChatRoom();
		}
		
		@Override
		public void onProgress(int progress, String status) {
			System.out.println("登录聊天服务器...");
		}
		
		@Override
		public void onError(int code, String message) {
			Log.d("main", "登录聊天服务器失败！");
			System.out.println("登录聊天服务器失败！");
		}
	});
}
/**
 * The local conversation for the room, opened and created if absent in updateRoom.
 */
protected EMConversation conversation;
private ListView emListView;
private MessageAdapter emAdapter;
/**
 * The join result decides isJoin; only a successful join goes on to load the conversation and
 * register the room change listener. Toasts go through showChatroomToast, which posts them to the
 * main thread.
 */
private void JoinChatRoom() {
	EMClient.getInstance().chatroomManager().joinChatRoom(cameraChatroomId, new EMValueCallBack<EMChatRoom>() {

		@Override
		public void onSuccess(EMChatRoom value) {
			showChatroomToast("加入聊天室成功");
			isJoin = true;
			updateRoom();
			addChatRoomChangeListenr();
		}

		@Override
		public void onError(int error, String errorMsg) {
			showChatroomToast("加入聊天室失败");
			isJoin = false;
		}
		
	});
}
private EMChatRoom room;
/**
 * Fetches the room from the server on a new thread, since that call blocks, then switches to the
 * main thread to load the stored conversation, bind the adapter, scroll to the newest message and
 * register the message listener. Any exception during the fetch shows a retry toast instead and
 * leaves emList null.
 */
protected void updateRoom() {
	new Thread(new Runnable() {
		public void run() {
			try {
				room = EMClient.getInstance().chatroomManager().fetchChatRoomFromServer(cameraChatroomId, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						conversation = EMClient.getInstance().chatManager().getConversation(cameraChatroomId, EaseCommonUtils.getConversationType(3), true);
						emList = conversation.getAllMessages();
						if(EMClient.getInstance().getCurrentUser().equals(room.getOwner())){
						}
						emAdapter = new MessageAdapter(PublicCourseActivity.this, emList);
						emListView.setAdapter(emAdapter);
						emListView.setSelection(emList.size()-1);
						
						   messageListener = new EMMessageListener() {
							    
								@Override
								public void onMessageReceived(List<EMMessage> messages) {
									for (EMMessage message : messages) {
										try {
											// A missing headPic attribute throws and is only
											// printed; the message is still handled below.
											String headPic = message.getStringAttribute("headPic");
											System.out.println("接收到扩展消息++++++++++" + headPic);
										} catch (HyphenateException e) {
											e.printStackTrace();
										}
										// Only chat room messages addressed to this room are
										// shown. The add and the refresh both go to the main
										// looper in that order, so the adapter already holds the
										// new item when handler refreshes it.
										if(message.getChatType() == EMMessage.ChatType.ChatRoom && cameraChatroomId.equals(message.getTo())){
											final EMMessage received = message;
											runOnUiThread(new Runnable() {
												public void run() {
													emList.add(received);
												}
											});
											
											hdmsg = new Message();
											hdmsg.what = 1;
											handler.sendMessage(hdmsg);
										}
									}
										
								}
								
								public void onMessageReadAckReceived(List<EMMessage> arg0) {
									System.out.println("------onMessageReadAckReceived------");
								}
								
								@Override
								public void onMessageRead(List<EMMessage> arg0) {
								}
								
								@Override
								public void onMessageDelivered(List<EMMessage> arg0) {
								}
								
								@Override
								public void onMessageChanged(EMMessage arg0, Object arg1) {
									System.out.println("------onMessageChanged------" + arg0.getBody());
								}
								
								@Override
								public void onCmdMessageReceived(List<EMMessage> arg0) {
									System.out.println("------onCmdMessageReceived------");
								}

								public void onMessageDeliveryAckReceived(List<EMMessage> arg0) {
									System.out.println("------onMessageDeliveryAckReceived------");
								}
							};
							 // Registered only after emList and emAdapter exist, so incoming
							 // messages have a list to go into.
							 EMClient.getInstance().chatManager().addMessageListener(messageListener);
					}
				});
			} catch (Exception e) {
				System.out.println("3333");
				runOnUiThread(new Runnable() {
					public void run() {
						showChatroomToast("聊天室进入失败，请退出当前页重试！");
					}
				});
			} 
		}
	}).start();
}
protected EMMessageListener messageListener = null;
private EMChatRoomChangeListener chatRoomChangeListener;


/**
 * Watches room events: destruction of this room shows a toast and closes the activity, and member
 * joins and exits post what=0 to handler.
 */
protected void addChatRoomChangeListenr() {
	chatRoomChangeListener = new EMChatRoomChangeListener(){

		@Override
		public void onChatRoomDestroyed(String roomId, String roomName) {
			if(roomId.equals(cameraChatroomId)){
				showChatroomToast(" room : " + roomId + " with room name : " + roomName + " was destroyed");
				finish();
			}
		}

		@Override
		public void onMemberJoined(String roomId, String participant) {
			System.out.println("-----------onMemberJoined--------------");
			hdmsg = new Message();
			hdmsg.what = 0;
			handler.sendMessage(hdmsg);
		}

		@Override
		public void onAdminAdded(String arg0, String arg1) {			
		}

		@Override
		public void onAdminRemoved(String arg0, String arg1) {
		}

		@Override
		public void onMuteListAdded(String arg0, List<String> arg1, long arg2) {
		}

		@Override
		public void onMuteListRemoved(String arg0, List<String> arg1) {
		}

		@Override
		public void onOwnerChanged(String arg0, String arg1, String arg2) {
		}

		@Override
		public void onRemovedFromChatRoom(String arg0, String arg1, String arg2) {
		}

		@Override
		public void onMemberExited(String roomId, String roomName, String participant) {
			System.out.println("-----------onMemberExited--------------");
			hdmsg = new Message();
			hdmsg.what = 0;
			handler.sendMessage(hdmsg);
		}

		public void onMemberKicked(String roomId, String roomName, String participant) {
			
		}
		
	};
	EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomChangeListener);
}
/**
 * Posts the toast to the main thread so it can be called from SDK callbacks and from the fetch
 * thread.
 */
protected void showChatroomToast(final String toastContent) {
	runOnUiThread(new Runnable() {
		public void run() {
			Toast.makeText(PublicCourseActivity.this, toastContent, Toast.LENGTH_SHORT).show();
		}
	});
}
/**
 * Builds a text message to the room with the sender's name, plus the head picture and nickname as
 * attributes that the receive path reads. It then sends it, stores it in the local conversation
 * and clears the input.
 */
private void sendMessage(String content) {
	EMMessage message = EMMessage.createTxtSendMessage(content, cameraChatroomId);
	message.setChatType(EMMessage.ChatType.ChatRoom);
	message.setFrom(uname);
	message.setAttribute("headPic", uPhoto);
	message.setAttribute("nickname", uname);
	EMClient.getInstance().chatManager().sendMessage(message);
	
	EMClient.getInstance().chatManager().saveMessage(message);
	camera_input.setText("");
	if(emList != null){ // 列表未取到时，消息已存入会话，取列表时一并显示
		emList.add(message);
		
		hdmsg = new Message();
		hdmsg.what = 1;
		handler.sendMessage(hdmsg);
	}
}
/**
 * Shared slot for the last message posted to handler; each post creates a new Message before
 * sending.
 */
private Message hdmsg;
/**
 * what=1 refreshes the chat list and scrolls to its last row. It is only sent once emList is set,
 * and emAdapter is created in the same main-thread step, so both are present.
 */
Handler handler = new Handler(){
	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			System.out.println("msg.what == 1");
			emAdapter.notifyDataSetChanged();
			emListView.setSelection(emList.size() - 1);
			break;
		}
	}
};
/**
 * Moves the player to background mode, stops the poll timer and drops any poll already queued on
 * clHandler, so no chongLian runs while paused. timer is non-null here because onResume, which
 * creates it, runs before onPause.
 */
@Override
protected void onPause() {
	super.onPause();
	if ( mVideoView != null) {
		mVideoView.runInBackground(true);
	}
	timer.cancel();
	clHandler.removeCallbacksAndMessages(null);
}
 /**
  * Returns the player to foreground mode and restarts the status poll with a new Timer.
  */
 @Override
protected void onResume() {
	 super.onResume();
	
	 if (mVideoView != null) {
		 mVideoView.runInForeground();
	 }
	 playTimer();
 }
/**
 * Removes both chat listeners, leaves the room, stops the countdown and releases the player;
 * mVideoView is then nulled, which the null checks in the poll and pause paths test for.
 */
@Override
protected void onDestroy() {
	super.onDestroy();
	if(chatRoomChangeListener != null){
		 EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
	}
	if(messageListener != null){
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}
	EMClient.getInstance().chatroomManager().leaveChatRoom(cameraChatroomId);
	tc.cancel();

	if (mVideoView != null) {
		mVideoView.release();
		mVideoView = null;
	}

	if (null != mQosThread) {
		mQosThread.stopThread();
		mQosThread = null;
	}
}

/**
 * Counts down to the course start in one-second ticks, writing the remaining time to public_time
 * and switching the label to the live text when it ends.
 */
class TimeCount extends CountDownTimer {        
    public TimeCount(long millisInFuture, long countDownInterval) {      
        super(millisInFuture, countDownInterval);
    }      
    @Override      
    public void onFinish() {
        public_time.setText("直播中");          
    }      
    @Override      
    public void onTick(long millisUntilFinished){
    	public_time.setText("倒计时：" + timer(millisUntilFinished));          
    }      
 }

/**
 * Splits milliseconds into days, hours, minutes and seconds, dropping the sub-second remainder.
 * Example: 3725000 ms gives total 3725, day 0, hour 1, minute 2, second 5, shown as 0天1时2分5秒.
 */
private String timer(long times) {
	long total = times / 1000; 
	long day = total / 86400; 
	long hour = (total - 86400 * day) / 3600; 
	long minute = (total - 86400 * day - 3600 * hour) / 60; 
	long second = total - 86400 * day - 3600 * hour - 60 * minute; 
	
	return day + "天" + hour + "时" + minute + "分" + second + "秒";
}
}
