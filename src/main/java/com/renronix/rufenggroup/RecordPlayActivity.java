/*
 * Plays a course video with the KSY player and, below it, lists the user's own homework entry and
 * classmates' submissions fetched from the server. onCreate reads the login values and intent
 * extras, then initView picks the play source (a finished download recorded in DataDao, else the
 * intent's coursePath), wires the views and starts asynchronous preparation. onPrepared dismisses
 * the loading dialog and starts a once-a-second seek-bar refresh driven by mHandler. onResume
 * clears and reloads the homework list each time the activity comes to the front. The download
 * link saves the file to external storage while recording its progress in DataDao, and the share
 * button fetches a link from the server before opening a share popup.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.renronix.rufenggroup.adapter.HomeWorkAdapter;
import com.renronix.rufenggroup.callback.shareResultCallBack;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.renronix.rufenggroup.customview.CusProgressDialog;
import com.renronix.rufenggroup.customview.ShareBottomPopWindow;
import com.renronix.rufenggroup.db.DataDao;
import com.renronix.rufenggroup.model.HomeWork;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.model.Strings;
import com.renronix.rufenggroup.utils.MobShareUtils;
import com.renronix.rufenggroup.utils.QosThread;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.bumptech.glide.Glide;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick, dispatching on the view id; player events go to
 * the listener fields declared further down.
 */
public class RecordPlayActivity extends Activity implements View.OnClickListener {
	private TextView course_name, player_download, record_play_ziliao;
	private ImageView goback,record_play_share;
	private ShareUtils share;
	private DataDao dao;
	private CusProgressDialog dia;
	private String uid, sign, uphoto, username;
	private String courseName, courseId;
	/**
	 * filePathNet is also the key for every DataDao download lookup, so the same remote address
	 * must be passed in for a download to be recognised as already stored.
	 */
	private String filePathNet, coursePath, fileName;// 原始地址 ,本地地址
  private LinearLayout head02_ll1,head02_ll2;
	private List<HomeWork> list;
	private HomeWorkAdapter adapter;
	private ListView listView;
	private TextView work_stu_cname, work_stu_content;
	private Button work_stu_btn;
	private View headview02;
	private CircleImageView head2_uphoto;
	private TextView head2_cname, head02_uname, head2_content, head2_time,
			head2_score, head2_commentnum;
	/**
	 * hid holds the id of the user's own submission, set by getContent only when the server
	 * returns one; the header click sends it to the comment list.
	 */
	private String hid, teacher_name, teacher_homework, teacher_path;
	boolean useHwCodec = false;
	private static final String TAG = "RecordPlayActivity";
	/**
	 * What values for mHandler: UPDATE_SEEKBAR refreshes the seek bar and time text,
	 * HIDDEN_SEEKBAR hides the control panel.
	 */
	public static final int UPDATE_SEEKBAR = 0;
	public static final int HIDDEN_SEEKBAR = 1;
	/**
	 * Action of the local broadcast sent while a download's stored progress is updated, so any
	 * registered receiver can refresh its view of the DataDao rows.
	 */
	private static final String INTENT_BROADCAST = "android.intent.action.MEDICAL_BROADCAST";

	private SharedPreferences settings;
	private String choosedecode;

	/*
	 * player 始化
	 */
	private long				mStartTime				= 0;
	private QosThread			mQosThread				= null;
	private boolean				mPlayerPanelShow		= false;
	/**
	 * Starts true because onPrepared leaves the player paused on its first frame; the start button
	 * flips it on each tap.
	 */
	private boolean				mPause					= true;
	private RelativeLayout		mPlayerPanel;
	private ImageView			mPlayerStartBtn;

	@SuppressWarnings("all")
	private KSYTextureView mVideoView;
	private SeekBar				mPlayerSeekbar;
	private TextView			mPlayerPosition;
	/**
	 * Stay 0 until onPrepared reads the real size; onVideoSizeChanged ignores size events while
	 * either is still 0.
	 */
	private int					mVideoWidth				= 0;
	private int					mVideoHeight			= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_play);
		share = new ShareUtils(this);
		// Login values stored by ShareUtils under the "User" group; uid and sign are sent with
		// every server request made here.
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		uphoto = share.getShared("uicon_rfxs", "User");
		username = share.getShared("uname_rfxs", "User");
		dao = new DataDao(this);
		dao.createDatabase();
		courseName = getIntent().getStringExtra("courseName");
		courseId = getIntent().getStringExtra("courseId");
		filePathNet = getIntent().getStringExtra("filePathNet");
		fileName = getIntent().getStringExtra("fileName");
		// This dialog stays up until onPrepared, onError or a failed setDataSource in
		// initVideoView dismisses it.
		dia = new CusProgressDialog(this, "加载中");
		dia.showDialog();
		initView();
		
	}

	/**
	 * Binds all views, picks the play source from the download state, creates mHandler and then
	 * calls initVideoView; the handler must exist before preparation so the seek-bar loop started
	 * in onPrepared can post.
	 */
	private void initView() {
		// 返回键

		goback = (ImageView) findViewById(R.id.record_play_back);
		goback.setOnClickListener(this);
		
		record_play_share = (ImageView) findViewById(R.id.record_play_share);
		record_play_share.setOnClickListener(this);

		// 课程名称
		course_name = (TextView) findViewById(R.id.record_play_course_name);
		course_name.setText(courseName);
		// 下载
		player_download = (TextView) findViewById(R.id.player_download);
		player_download.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		player_download.setOnClickListener(this);
		// A stored progress of 100 means the file is complete, so playback uses the local path
		// saved in DataDao; any other stored value, e.g. 40, means a download is still running, so
		// the remote coursePath from the intent is played and the link only shows its state.
		if (dao.getDownLoadForExist(filePathNet) > 0) {
			if (dao.getDownLoadProById(filePathNet) == 100) {
				coursePath = dao.getDownLoadPathById(filePathNet);
				player_download.setText("已下载");
				player_download.setClickable(false);
			} else {
				coursePath = getIntent().getStringExtra("coursePath");
				player_download.setText("下载中");
				player_download.setClickable(false);
			}
		} else {
			coursePath = getIntent().getStringExtra("coursePath");
			player_download.setEnabled(true);
		}

		mPlayerPosition = (TextView) findViewById(R.id.player_time);
		mPlayerSeekbar = (SeekBar) findViewById(R.id.player_seekbar);
		mPlayerSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
		mPlayerSeekbar.setEnabled(true);
		mPlayerPanel = (RelativeLayout) findViewById(R.id.player_panel);
		mPlayerStartBtn = (ImageView) findViewById(R.id.player_start);
		mPlayerStartBtn.setOnClickListener(mStartBtnListener);
		mPlayerStartBtn.setEnabled(false);

		mVideoView = (KSYTextureView) findViewById(R.id.record_play_textureview);
		mVideoView.setOnTouchListener(mTouchListener);

		mVideoView.setKeepScreenOn(true);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		

		// The two message types form the panel's timers: UPDATE_SEEKBAR calls setVideoProgress(0),
		// which posts the next UPDATE_SEEKBAR, and HIDDEN_SEEKBAR hides the panel after the delay
		// set by the last touch or button tap.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_SEEKBAR:
					setVideoProgress(0);
					break;
				case HIDDEN_SEEKBAR:
					mPlayerPanelShow = false;
					mPlayerPanel.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};

		// 资料
		record_play_ziliao = (TextView) findViewById(R.id.record_play_ziliao);
		record_play_ziliao.setOnClickListener(this);

		// work
		listView = (ListView) findViewById(R.id.record_play_listview);
		list = new ArrayList<HomeWork>();
		adapter = new HomeWorkAdapter(this, list);
		headview02 = View.inflate(this, R.layout.work_stu_header2, null);

		head02_ll1 = (LinearLayout) headview02.findViewById(R.id.head2_ll1);
		head02_ll2 = (LinearLayout) headview02.findViewById(R.id.head2_ll2);
		work_stu_cname = (TextView) headview02.findViewById(R.id.work_stu_cname);
		work_stu_content = (TextView) headview02
				.findViewById(R.id.work_stu_content);
		work_stu_cname.setText(courseName);

		work_stu_btn = (Button) headview02.findViewById(R.id.work_stu_btn);
		work_stu_btn.setOnClickListener(this);

		head2_uphoto = (CircleImageView) headview02.findViewById(R.id.head2_uphoto);

		head2_cname = (TextView) headview02.findViewById(R.id.head2_cname);
		head02_uname = (TextView) headview02.findViewById(R.id.head2_uname);
		head2_content = (TextView) headview02.findViewById(R.id.head2_content);
		head2_time = (TextView) headview02.findViewById(R.id.head2_time);
		head2_score = (TextView) headview02.findViewById(R.id.head2_score);
		head2_commentnum = (TextView) headview02.findViewById(R.id.comment_number);

		listView.setAdapter(adapter);
		// The header takes list position 0, which is why the item listener below subtracts one to
		// index into list.
		listView.addHeaderView(headview02);

		initVideoView();

		// listview 的item点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					// 因为头部占了第一个位置，第二个位置需要减去第一个
					long id) {
				// Bundle keys match those built by the header listener, so CommentListActivity
				// gets the same shape of data whether opened from a classmate row or from the
				// user's own entry.
				Bundle bundle = new Bundle();
				bundle.putString("hid", list.get(position - 1).getWork_id());
				bundle.putString("type", "1");
				bundle.putString("comm_uname", list.get(position - 1)
						.getWork_uname());
				bundle.putString("comm_photo", list.get(position - 1)
						.getWork_uphoto());
				bundle.putString("comm_content", list.get(position - 1)
						.getWork_content());
				bundle.putString("comm_date", list.get(position - 1).getWork_time());
				bundle.putString("comm_commnum",
						"评论：" + list.get(position - 1).getWork_commentnum());

				bundle.putString("comm_score", list.get(position - 1)
						.getWork_score());

				startActivity(new Intent(RecordPlayActivity.this,
						CommentListActivity.class).putExtras(bundle));

			}
		});

		// head02点击事件
		headview02.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("hid", hid);
				bundle.putString("type", "1");
				bundle.putString("comm_uname", head2_cname.getText().toString());
				// Uses the logged-in user's photo because the header only ever shows the user's
				// own submission.
				bundle.putString("comm_photo", uphoto);
				bundle.putString("comm_content", head2_content.getText()
						.toString());
				bundle.putString("comm_date", head2_time.getText().toString());
				bundle.putString("comm_commnum", head2_commentnum.getText().toString());
				bundle.putString("comm_score", head2_score.getText().toString());

				startActivity(new Intent(RecordPlayActivity.this,
						CommentListActivity.class).putExtras(bundle));

			}
		});

	}

	/**
	 * Posts uid, sign and the course id with a 10-second timeout, then fills the header from
	 * myHomeWork and appends one HomeWork per classmate entry to list. The local dia is a separate
	 * loading dialog from the field of the same name, so dismissing it does not affect the
	 * player's loading dialog.
	 */
	private void getContent() {
		final CusProgressDialog dia = new CusProgressDialog(this,"加载中...");
		dia.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("id", courseId);
		System.out.println("------uid:" + uid + "ccid:"
				+ courseId);

		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.HomeWorkContent, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dia.dismissDialog();
						Toast.makeText(RecordPlayActivity.this, arg1,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dia.dismissDialog();
						try {
							JSONObject obj = new JSONObject(arg0.result);
							System.out
									.println("RecordPlayAC-getContent()-----------"
											+ obj.toString());
							int status = obj.optInt("status");
							String msg = obj.optString("msg");
							// Only status 1 is treated as success; any other status shows the
							// server's msg text as a toast and leaves the views untouched.
							if (status == 1) {

								JSONObject result = obj.optJSONObject("result");

								JSONObject myHomeWork = result
										.optJSONObject("myHomeWork");

								JSONObject myworke = myHomeWork
										.optJSONObject("myworke");
								JSONObject con = myHomeWork.optJSONObject("Con");

								String homework = con.optString("homework");

								// An empty homework string means nothing is assigned, so the
								// finish button is made unclickable; otherwise the assignment text
								// is shown and the button opens DoWorkStuActivity.
								if ("".equals(homework)) {// 作业为空
									work_stu_content.setText("");
									work_stu_btn.setText("老师还没布置作业");
									work_stu_btn.setClickable(false);
									headview02.setEnabled(false);
								} else {
									work_stu_content.setText(homework);
									work_stu_btn.setText("立即完成");
									work_stu_btn.setClickable(true);
									headview02.setEnabled(false);
								}

								// myworke is null when the response has no submission from this
								// user, which shows the first header layout; otherwise the second
								// layout shows the user's submission and enables header clicks.
								if (myworke == null) {// 学员没有提交动态

									head02_ll1.setVisibility(View.VISIBLE);
									head02_ll2.setVisibility(View.GONE);

								} else {// 学员提交了动态
									head02_ll1.setVisibility(View.GONE);
									head02_ll2.setVisibility(View.VISIBLE);
									Glide.with(RecordPlayActivity.this)
											.load(uphoto)
											.crossFade()
											.into(head2_uphoto);
									head2_cname.setText(username);
									head2_content.setText(myworke
											.optString("content"));

									SimpleDateFormat format = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									// addtime is in seconds and Date wants milliseconds, so it is
									// multiplied by 1000, e.g. "60" becomes 60000 ms.
									String time = format.format(new Date(
											new Long(myworke
													.optString("addtime")) * 1000L));
									head2_time.setText(time);
									head2_score.setText(myworke
											.optString("score"));
									head2_commentnum.setText("评论："
											+ myworke.optString("comment_number"));

									hid = myworke.optString("id");

									headview02.setEnabled(true);
								}

								JSONArray classmate = result
										.optJSONArray("classmate");

								// Rows are only appended here; onResume clears list first, so
								// repeated resumes do not duplicate classmates.
								if (classmate != null) {
									for (int i = 0; i < classmate.length(); i++) {
										JSONObject item = (JSONObject) classmate
												.opt(i);
										HomeWork model = new HomeWork();
										model.setWork_id(item.optString("id"));
										model.setWork_cname(homework);
										// Each classmate's name and photo come from its nested
										// userInfo object, while the course text is the same
										// homework string for every row.
										model.setWork_uname(item.optJSONObject(
												"userInfo").optString("wx_nickname"));
										model.setWork_content(item
												.optString("content"));
										model.setWork_time(new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(new Date(new Long(item
														.optString("addtime")) * 1000L)));
										model.setWork_uphoto(item.optJSONObject(
												"userInfo").optString("headimgurl"));
										model.setWork_score(item
												.optString("score"));
										model.setWork_commentnum(item
												.optString("comment_number"));
										list.add(model);
									}
									adapter.notifyDataSetChanged();
								}

							} else {
								Toast.makeText(RecordPlayActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_play_share:
			getShareUrl();
			break;
		case R.id.record_play_back:
			finish();
			break;
		case R.id.player_download:
			doDownLoad(getIntent().getStringExtra("filePathNet"));
			break;
		case R.id.record_play_ziliao:
			startActivity(new Intent(this, ZiLiaoActivity.class).putExtra("courseId",courseId));
			break;
		case R.id.work_stu_btn:
			startActivity(new Intent(this, DoWorkStuActivity.class).putExtra(
					"courseId", courseId).putExtra("courseName", courseName));
			break;
		default:
			break;
		}
	}

	/**
	 * Skips the request when DataDao already records 100 for this address. Otherwise the file is
	 * written to rufeng/download/<fileName>.mp4 under external storage, and each progress callback
	 * stores the percentage in DataDao.
	 */
	private void doDownLoad(String urlString) {
		if(this.isDownLoaded(getIntent().getStringExtra("filePathNet"))){
			System.out.println("此录音已存在");
			Toast.makeText(this, "文件已存在", Toast.LENGTH_SHORT).show();
		}else{
			String localPath = new StringBuilder(Environment
					.getExternalStorageDirectory().getAbsolutePath()).append(
					"/rufeng/download/").toString();
	
			HttpUtils utils = new HttpUtils();
			utils.download(urlString, localPath + fileName+".mp4",
					new RequestCallBack<File>() {
	
						@Override
						public void onStart() {
							super.onStart();
							player_download.setText("开始下载");
							System.out.println("开始下载");
						}
	
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							player_download.setText("下载中..");
							player_download.setEnabled(false);
							System.out.println("下载中...");
							// Percentage from bytes, e.g. 500 of 2000 gives 500*100/2000 = 25; the
							// multiplication is done in long before the int cast.
							int currentNum = (int) (current * 100 / total);
	
							// The first progress callback inserts the row with the local path and
							// course data; later ones only update the percentage and send the
							// local broadcast, so no broadcast goes out for the first value.
							if (dao.getDownLoadForExist(filePathNet) == 0) {
								dao.addDownLoad(filePathNet, fileName,
										localPath + fileName+".mp4", courseId, courseName, currentNum);
							} else {
								dao.updateDownLoad(filePathNet, currentNum);
								Intent intent =new Intent(INTENT_BROADCAST);
								LocalBroadcastManager.getInstance(RecordPlayActivity.this).sendBroadcast(intent);
							}
	
						}
	
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// Only the label changes here; the stored progress reaches 100 through
							// onLoading when current equals total.
							player_download.setText("下载完成");
							System.out.println("下载完成");
						}
	
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(RecordPlayActivity.this,
									"下载失败，请稍后重试！" + arg1, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * True only when DataDao returns exactly 100 for this address; a partial value or an absent
	 * record counts as not downloaded.
	 */
	public boolean isDownLoaded(String recordId) {
		
			int current = dao.getDownLoad(recordId);
			if(current == 100){
				
				return true;
			}else{
				return false;
			}

	}

	/**
	 * Registers every player listener, applies buffering and timeout settings, picks the decoder
	 * from the stored setting and starts preparing coursePath; results arrive later in onPrepared
	 * or onError. videoPlayEnd calls this again after reset so the same source is ready to replay.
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
		mVideoView.setTimeout(5, 30);

		// 根据设置选择是否使用硬解
		settings = this.getSharedPreferences("SETTINGS", MODE_PRIVATE);
		choosedecode = settings.getString("choose_decode", "undefind");
		// Only the exact value "useharddecode" switches to automatic hardware decoding; the
		// "undefind" default and any other value leave the player's default decode mode.
		if (choosedecode.equals("useharddecode")) {
			useHwCodec = true;
		} else {
			useHwCodec = false;
		}
		if (useHwCodec) {
			Toast.makeText(this, "硬解", Toast.LENGTH_SHORT).show();
			mVideoView
					.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
		}
		try {
			mVideoView.setDataSource(coursePath);
			mVideoView.prepareAsync();
		} catch (IOException ex) {
			ex.printStackTrace();
			dia.dismissDialog();
		}
	}
	
	/**
	 * Each tap flips mPause, swaps the button image and restarts the 10-second timer that hides
	 * the panel, so the panel stays visible while the user is using it.
	 */
	private View.OnClickListener mStartBtnListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			mPause = !mPause;

			// Removing the pending hide message first keeps only one countdown alive, so the panel
			// hides 10 seconds after the latest tap instead of an earlier one.
			mHandler.removeMessages(HIDDEN_SEEKBAR);
			Message msg = new Message();
			msg.what = HIDDEN_SEEKBAR;
			mHandler.sendMessageDelayed(msg, 10000);

			if (mPause) {
				mPlayerStartBtn.setBackgroundResource(R.drawable.qyvideo_pause_btn);
				mVideoView.pause();
			} else {
				mPlayerStartBtn.setBackgroundResource(R.drawable.qyvideo_start_btn);
				mVideoView.start();
			}
		}
	};

	/**
	 * Last position in milliseconds picked by dragging the seek bar; the bar's range is the video
	 * duration, so its progress value is used directly as a seek target.
	 */
	private int	mVideoProgress	= 0;

	private SeekBar.OnSeekBarChangeListener		mSeekBarListener	= new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Passing the dragged value to setVideoProgress shows the target position at once
			// instead of the player's current position, which may not have moved yet; a value of 0
			// falls back to reading the player.
			mVideoView.seekTo(mVideoProgress);
			setVideoProgress(mVideoProgress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags by the user are stored; the once-a-second setProgress calls from
			// setVideoProgress also arrive here with fromUser false and must not overwrite the
			// seek target.
			if (fromUser) {
				mVideoProgress = progress;
				mHandler.removeMessages(HIDDEN_SEEKBAR);
				Message msg = new Message();
				msg.what = HIDDEN_SEEKBAR;
				mHandler.sendMessageDelayed(msg, 10000);
			}
		}
	};

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			dealTouchEvent(view, event);
			// Returning false leaves the touch unconsumed, so the view still gets the event after
			// the panel is toggled.
			return false;
		}
	};

	private IMediaPlayer.OnPreparedListener			mOnPreparedListener			= new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			Log.d("VideoPlayer", "OnPrepared");
			// Saves the decoded size so onVideoSizeChanged can tell a real change from the first
			// report.
			mVideoWidth = mVideoView.getVideoWidth();
			mVideoHeight = mVideoView.getVideoHeight();
			mPlayerStartBtn.setEnabled(true);
			dia.dismissDialog();
			mVideoView.setVideoScalingMode(1);
			// Start, seek to 1 ms and pause, so the first frame is drawn while the player stays
			// paused, matching mPause still being true and the button showing its paused image.
			mVideoView.start();
		    mVideoView.seekTo(1);
		    mVideoView.pause();
			// Reading the current position here draws the first time text and begins the
			// UPDATE_SEEKBAR loop.
			setVideoProgress(0);

			// The thread is only started when it exists and is not yet running, so a second
			// onPrepared after replay does not start it twice.
			if (null != mQosThread && !mQosThread.isAlive()) {
				mQosThread.start();
			}

			mVideoView.getMediaMeta();
			mStartTime = System.currentTimeMillis();
			mPlayerPosition.setVisibility(View.VISIBLE);

		}
	};


	
	
	private IMediaPlayer.OnBufferingUpdateListener	mOnBufferingUpdateListener	= new IMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			
			// Converts the buffered percentage into milliseconds for the log only, e.g. 50% of
			// 120000 ms gives 60000 ms; nothing on screen uses it.
			long length = mVideoView.getDuration();
			 long currentpositon=(percent*length)/100;
			System.out.println("duration----"+length+"----"+currentpositon);
		
		}
	
	};

	
	private IMediaPlayer.OnSeekCompleteListener	mOnSeekCompletedListener = new IMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			Log.e(TAG, "onSeekComplete...............");
		}

	};

	private IMediaPlayer.OnCompletionListener	mOnCompletionListener	= new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			Toast.makeText(RecordPlayActivity.this, "播放完毕~", Toast.LENGTH_LONG).show();
			// Resets and re-prepares the same source so the video can be played again from the
			// start.
			videoPlayEnd();
		}
	};

	private IMediaPlayer.OnVideoSizeChangedListener	mOnVideoSizeChangeListener	= new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			// Reacts only after onPrepared has stored a size and only when the new size differs,
			// then switches the texture view to scaling mode 2 in place of the mode 1 set in
			// onPrepared.
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				if (width != mVideoWidth || height != mVideoHeight) {
					mVideoWidth = mp.getVideoWidth();
					mVideoHeight = mp.getVideoHeight();
					if (mVideoView != null) {
						mVideoView.setVideoScalingMode(2);
					}
				}
			}
		}
	};

	private IMediaPlayer.OnErrorListener			mOnErrorListener			= new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Log.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
			// 播放出错：停止并关闭加载框，不再反复重新准备同一地址
			dia.dismissDialog();
			mPause = true;
			mPlayerStartBtn.setBackgroundResource(R.drawable.qyvideo_pause_btn);
			// reset leaves the player without a data source, so playback stays stopped until the
			// activity is opened again.
			mVideoView.reset();
			return false;
		}
	};
	public IMediaPlayer.OnInfoListener				mOnInfoListener				= new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// Buffering events and reload success are only logged or shown; every case returns
			// false.
			switch (what) {
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.d(TAG, "Buffering Start.");
				break;
			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.d(TAG, "Buffering End.");
				break;
			case KSYMediaPlayer.MEDIA_INFO_RELOADED: // 重新加载成功
				Toast.makeText(RecordPlayActivity.this, "Succeed to reload video.", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "Succeed to reload video.");
				return false;
			}
			return false;
		}
	};

	/**
	 * Each touch toggles the panel: showing it schedules a hide in 10 seconds, hiding it cancels
	 * that pending hide so a later show starts a fresh countdown.
	 */
	private void dealTouchEvent(View view, MotionEvent event) {
		mPlayerPanelShow = !mPlayerPanelShow;
		if (mPlayerPanelShow) {
			mPlayerPanel.setVisibility(View.VISIBLE);

			Message msg = new Message();
			msg.what = HIDDEN_SEEKBAR;
			mHandler.sendMessageDelayed(msg, 10000);
		} else {
			mPlayerPanel.setVisibility(View.GONE);
			mHandler.removeMessages(HIDDEN_SEEKBAR);
		}
	}

	private Handler	mHandler;

	/**
	 * Sets the bar range to the duration and its progress to the position, both in milliseconds,
	 * e.g. 65000 of 300000 shows the bar about a fifth along. A positive argument is used as the
	 * position, 0 reads the player. Returns the position shown, or -1 once mVideoView has been
	 * cleared.
	 */
	public int setVideoProgress(int currentProgress) {
		// After onDestroy nulls mVideoView, a tick still queued returns here before posting
		// another, which ends the refresh loop.
		if (null == mVideoView) {
			return -1;
		}

		long position = currentProgress > 0 ? currentProgress : mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		mPlayerSeekbar.setMax((int) duration);
		mPlayerSeekbar.setProgress((int) position);

		// The time text is only written for non-negative positions; the bar is still updated
		// either way.
		if (position >= 0) {
			String time = Strings.millisToString(position) + "/"
					+ Strings.millisToString(duration);
			mPlayerPosition.setText(time);
		}

		// Posting the next tick 1000 ms later is what keeps the refresh running; the handler's
		// UPDATE_SEEKBAR case calls back into this method.
		Message msg = new Message();
		msg.what = UPDATE_SEEKBAR;
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, 1000);
		}

		return (int) position;
	}

	/**
	 * Returns the controls to the paused state and rebuilds the player, so the next start-button
	 * tap, which flips mPause to false, plays from the beginning.
	 */
	private void videoPlayEnd() {
		mPause = true;
		mPlayerStartBtn.setBackgroundResource(R.drawable.qyvideo_pause_btn);
		mVideoView.reset();
		initVideoView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mVideoView) {
			// 切换后台暂停播放
			mVideoView.runInBackground(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mVideoView) {
			mVideoView.runInForeground();
		}
		// Clearing before getContent is needed because getContent appends to list; the list is
		// refreshed so entries added or commented on in other screens show up on return.
		list.clear();
		adapter.notifyDataSetChanged();
		getContent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the player and clears the field so handler ticks still queued find it null and
		// stop; mHandler is nulled below for the same reason.
		if (mVideoView != null) {
			mVideoView.release();
			mVideoView = null;
		}

		if (mQosThread != null) {
			mQosThread.stopThread();
			mQosThread = null;
		}
		mHandler = null;
	}


	/**
	 * Posts uid, sign, type 1 and the course id as sid; on status 1 the returned result is joined
	 * to HttpModel.Url with a dot and passed to showShare, e.g. a result of "abc" gives Url +
	 * ".abc".
	 */
	private void getShareUrl() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("sid", courseId);

		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.ShareUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(RecordPlayActivity.this, arg1, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result);
							System.out
									.println("RecordPlayAc-getShareUrl()------------------"
											+ obj.toString());
							String msg = obj.optString("msg");
							int status = obj.optInt("status");
							// Any status other than 1 shows the server's msg and opens no popup.
							if (status == 1) {
								String result = obj.optString("result");
								String shareUrl  = HttpModel.Url + "." + result;// 拿到分享地址
								showShare(shareUrl);
							} else {
								Toast.makeText(RecordPlayActivity.this, msg, Toast.LENGTH_SHORT)
										.show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
    
	/**
	 * Builds the popup and, per item tapped, shares the same title, text, image and webpage link
	 * through MobShareUtils, then closes it; the two items differ only in which MobShareUtils
	 * method is called.
	 */
	private void showShare(final String shareUrl) {
		final ShareBottomPopWindow shareWindow = new ShareBottomPopWindow(this);
		shareWindow.initPopWindow();
		shareWindow
				.setItemClickListener(new ShareBottomPopWindow.onPopupWindowItemClickListener() {				
					@Override
					public void onItemClick(int id) {												
						// Image and text are fixed, so only shareUrl varies between courses.
						String ShareImageUrl = HttpModel.Url+ "Public/Home/images/ic_launcher.png";								
						String ShareText = "儒风学社向您发出邀请";	
						String ShareTitle = "儒风学社";	

						switch (id) {
							case R.id.dialog_share_rl1:
								Platform.ShareParams shareParams1 = new Platform.ShareParams();
								shareParams1.setTitle(ShareTitle);
								shareParams1.setImageUrl(ShareImageUrl);
								shareParams1.setText(ShareText);
								shareParams1.setUrl(shareUrl);  //网页地址
								shareParams1.setShareType(Platform.SHARE_WEBPAGE);								
								MobShareUtils mob1 = new MobShareUtils(RecordPlayActivity.this, shareParams1, new shareResultCallBack() {									
									@Override
									public void callBackResult(String result) {
										System.out.println("RecordPlay-showShare------" + result);
										Toast.makeText(RecordPlayActivity.this, result, Toast.LENGTH_SHORT).show();
									}									
								});
								mob1.ShareToWeixin();
								shareWindow.dissPopWindow();
								break;
							case R.id.dialog_share_rl2:
								Platform.ShareParams shareParams2 = new Platform.ShareParams();
								shareParams2.setTitle(ShareTitle);
								shareParams2.setImageUrl(ShareImageUrl);
								shareParams2.setText(ShareText);
								shareParams2.setUrl(shareUrl);  //网页地址
								shareParams2.setShareType(Platform.SHARE_WEBPAGE);								
								MobShareUtils mob2 = new MobShareUtils(RecordPlayActivity.this, shareParams2, new shareResultCallBack() {
									@Override
									public void callBackResult(String result) {
										Toast.makeText(RecordPlayActivity.this, ""+ result, Toast.LENGTH_SHORT).show();
									}
								});
								mob2.ShareToWeinxinFriend();
								shareWindow.dissPopWindow();
								break;
							// Taps on any other id leave the popup open and share nothing.
							default:
								break;
							}
					}
				});

	}

  
}
