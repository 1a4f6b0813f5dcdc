/*
 * Hosts the main three-tab screen after login. It reads uid and sign from the "User" preferences
 * and sends them with each request. On creation it reports the JPush registration ID to the
 * server, asks the server for a newer version, builds the tab bar and registers a broadcast
 * receiver, which onDestroy unregisters. Tabs switch fragments inside main_group by hiding and
 * showing them. An accepted update downloads the package while a notification tracks progress,
 * then opens the installer on it.
 */
package com.renronix.rufenggroup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.customview.CustomDialog;
import com.renronix.rufenggroup.fragment.CourseFragment;
import com.renronix.rufenggroup.fragment.TuiJianFragment;
import com.renronix.rufenggroup.fragment.UcenterFragment;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.ScaleUtil;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Holds the most recently created instance.
	 */
	public static MainActivity _MainActivity;
	
	private RelativeLayout rl1,rl2,rl3;
	private TextView tv1,tv2,tv3;
	private ImageView img1,img2,img3;
	
	private TuiJianFragment _TuiJianFragment;
	private CourseFragment _CourseFragment;
	private UcenterFragment _UcenterFragment;
	
	private FragmentManager fgmanager;
	private FragmentTransaction fgtran;
	private ShareUtils share;
	/**
	 * Both values come from the preferences written at login and are sent with the registration
	 * and update requests.
	 */
	private String uid,sign;
	
	
	/**
	 * Set by the update-check callback and read later by the dialog's confirm button.
	 */
	private String upDateUrl;
	private NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;
    /**
     * A single notification id is reused, so the start, progress and completion updates all
     * replace one notification.
     */
    int id = 1;
    
  	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
  	public static final String KEY_TITLE = "title";
  	public static final String KEY_MESSAGE = "message";
  	public static final String KEY_EXTRAS = "extras";

  	public static boolean isForeground = false;
  	
  	private MessageReceiver mMessageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		_MainActivity = this;
		
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		System.out.println("uid---------"+uid);
		System.out.println("sign---------"+sign);
		
        PackageManager packageManager = this.getPackageManager();
		try {
			packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        // An empty registration ID skips the server call and only shows a toast.
        String rid = JPushInterface.getRegistrationID(this);
        if (!rid.isEmpty()) {
        	System.out.println("rid========"+rid);
        	RegistrationID(rid);
        } else {
        	Toast.makeText(this, "推送模块初始化失败", Toast.LENGTH_SHORT).show();
        }
		
		
		checkUpdate();
		initView();
		
		registerMessageReceiver();
	
	}
	
    /**
     * Posts uid, sign, type "1" and the registration ID. A status other than 1 shows the server's
     * msg; success shows nothing.
     */
    private void RegistrationID( String rid )
    {
	    
	    RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("reg_id", rid);
	    new XutilsPost(this, params, HttpModel.JPushReg, new NetCallBack() {
		    
		    @Override
		    public void httpCallback(String result) {
			    try {
					JSONObject obj = new JSONObject(result);
					System.out.println("TuiJianFG-------------" + obj.toString());
					int status = obj.optInt("status");
					String msg = obj.optString("msg");
					if (status != 1) {
						Toast.makeText(MainActivity.this, msg + "--", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    });
    }
	
	
	/**
	 * The rl, tv and img fields with the same digit belong to the same tab: 1 for tuijian, 2 for
	 * course and 3 for ucenter.
	 */
	private void initView()
	{
		fgmanager = getSupportFragmentManager();
		
		rl1 = (RelativeLayout) findViewById(R.id.tuijian);
		rl2= (RelativeLayout) findViewById(R.id.course);
		rl3 = (RelativeLayout) findViewById(R.id.ucenter);
		
		tv1 = (TextView) findViewById(R.id.tuijian_tv);
		tv2 = (TextView) findViewById(R.id.course_tv);
		tv3 = (TextView) findViewById(R.id.ucenter_tv);
		
		img1 = (ImageView) findViewById(R.id.tuijian_img);
		img2 = (ImageView) findViewById(R.id.course_img);
		img3 = (ImageView) findViewById(R.id.ucenter_img);
		
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		
		goTuiJianFragment();
	
	}

	@Override
	public void onClick(View v) {
		// Each click opens a fresh transaction. resetTheme hides every existing fragment inside it
		// before the chosen one is added on its first visit or shown afterwards. Fragments are
		// never replaced, so each one keeps its state across tab switches. The single commit at
		// the end applies the hides and the add or show together.
		fgtran = fgmanager.beginTransaction();
		switch (v.getId()) {
		case R.id.tuijian:
			resetTheme();			
			tv1.setTextColor(getResources().getColor(R.color.theme_color));
			img1.setImageResource(R.drawable.tui1);
			if(_TuiJianFragment == null){
				_TuiJianFragment = new TuiJianFragment();
				fgtran.add(R.id.main_group, _TuiJianFragment);
			}else{
				fgtran.show(_TuiJianFragment);
			}
			break;
		case R.id.course:
			resetTheme();							
			tv2.setTextColor(getResources().getColor(R.color.theme_color));
			img2.setImageResource(R.drawable.ke1);
			if(_CourseFragment == null){
				_CourseFragment = new CourseFragment();
				fgtran.add(R.id.main_group, _CourseFragment);
			}else{
				fgtran.show(_CourseFragment);
			}
			break;
		case R.id.ucenter:
			resetTheme();			
			tv3.setTextColor(getResources().getColor(R.color.theme_color));
			img3.setImageResource(R.drawable.ge1);
			if(_UcenterFragment == null){
				_UcenterFragment = new UcenterFragment();
				fgtran.add(R.id.main_group, _UcenterFragment);
			}else{
				fgtran.show(_UcenterFragment);
			}
			break;
		}
		 fgtran.commit();
	}
	
	
	/**
	 * Mirrors the tuijian branch of onClick without resetTheme; it is called from initView, when
	 * the other tabs are still grey and no other fragment exists.
	 */
	private void goTuiJianFragment()
	{
		tv1.setTextColor(getResources().getColor(R.color.theme_color));
		img1.setImageResource(R.drawable.tui1);
		fgtran = fgmanager.beginTransaction();
		if(_TuiJianFragment == null){
			_TuiJianFragment = new TuiJianFragment();
			fgtran.add(R.id.main_group, _TuiJianFragment);
		}else{
			fgtran.show(_TuiJianFragment);
		}
		fgtran.commit();
	}
	
	/**
	 * Needs fgtran to already be open, because the hide calls are queued on the transaction that
	 * onClick began.
	 */
	private void resetTheme()
	{
		tv1.setTextColor(getResources().getColor(R.color.gray));
		tv2.setTextColor(getResources().getColor(R.color.gray));
		tv3.setTextColor(getResources().getColor(R.color.gray));
		
		img1.setImageResource(R.drawable.tui2);
		img2.setImageResource(R.drawable.ke2);
		img3.setImageResource(R.drawable.ge2);
		
		if(_TuiJianFragment != null) fgtran.hide(_TuiJianFragment);
		if(_CourseFragment != null) fgtran.hide(_CourseFragment);
		if(_UcenterFragment != null) fgtran.hide(_UcenterFragment);
	}

	
	/**
	 * Posts uid and sign to the update endpoint. When status is 1, the server version is compared
	 * with the installed one from ScaleUtil. For example, server 12 against installed 11 opens the
	 * dialog, while 11 against 11 does nothing. A missing or non-numeric msg reads as 0 through
	 * optInt.
	 */
	private void checkUpdate() {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		new XutilsPost(this, params, HttpModel.UpDateUrl, new NetCallBack() {			
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("TuiJianFG-------------" + obj.toString());
					int status = obj.optInt("status");
					if (status == 1)
					{
						System.out.println("MainActivity--VersionUpdate----" + obj.toString());
						
						// the server sends the latest version code in "msg"
						int versioncode = obj.optInt("msg");
						JSONObject result2 = obj.optJSONObject("result");
						// Kept in a field so the confirm listener below can pass it to doUpdate.
						upDateUrl = result2.optString("apk_path");
						int nowVersionCode = ScaleUtil.getVersionCode(MainActivity.this);
						
						if (versioncode > nowVersionCode) {
							final CustomDialog dialog = new CustomDialog(
									MainActivity.this);
							dialog.show();
							dialog.getTitle().setText("版本更新");
							dialog.getContent().setText(
									"发现新版本，是否更新体验？ \n当前版本："
											+ ScaleUtil
													.getVersion(MainActivity.this));
							dialog.getCancel().setText("下次再说");
							dialog.getCancel().setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							dialog.getQueding().setText("更新");
							dialog.getQueding().setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											doUpdate(upDateUrl);
										}
									});
						}
								
					}
			
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});
	}

	/**
	 * The builder and manager are stored in fields because the download callbacks below keep
	 * updating the same notification.
	 */
	private void doUpdate(String url) {
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("版本更新")
				.setContentText("安装包下载中，请稍等...")
				.setSmallIcon(R.drawable.ic_launcher02)
				.setTicker("儒风学社正在升级");
				
		HttpUtils utils = new HttpUtils();
		utils.download(url,
				Environment.getExternalStorageDirectory() + "/RuFengGroup.apk",
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "RuFengGroup.apk")),
								"application/vnd.android.package-archive");
						
						// Passing 0 as the maximum removes the progress bar. Tapping the finished
						// notification opens the installer for the downloaded file, and
						// setAutoCancel dismisses the notification on tap.
						mBuilder.setProgress(0, 0, false).setContentText("下载完成")
								.setSmallIcon(R.drawable.ic_launcher02)
								.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher02))
								.setContentIntent(
										PendingIntent.getActivity(
												MainActivity.this, 1, intent, 1))
								.setAutoCancel(true);
						mNotifyManager.notify(id, mBuilder.build());
						UpdateBegin();
					}

					@Override
					public void onStart() {
						super.onStart();
						mBuilder.setProgress(100, 0, false)
								.setSmallIcon(R.drawable.ic_launcher02)
								.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher02));
						mNotifyManager.notify(id, mBuilder.build());
						Toast.makeText(MainActivity.this, "开始下载...", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// The product is computed in long before the cast, so large files do not
						// overflow. For example, 2,500,000 of 10,000,000 bytes gives 25.
						int currentNum = (int) (100 * current / total);
						mBuilder.setProgress(100, currentNum, false)
								.setContentText("安装包下载中，请稍等...")
								.setSmallIcon(R.drawable.ic_launcher02)
								.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher02));
								mNotifyManager.notify(id, mBuilder.build());
								
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast toast=Toast.makeText(MainActivity.this, "更新失败，请稍后重试！" + arg1, Toast.LENGTH_SHORT);
						toast.show();
					}
				
				});
	}
	/**
	 * Opens the package installer on the downloaded file right away, in addition to the tappable
	 * notification.
	 */
	void UpdateBegin() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "RuFengGroup.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}
	
    /**
     * Registered dynamically at system-high priority for MESSAGE_RECEIVED_ACTION only; onDestroy
     * undoes it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents with MESSAGE_RECEIVED_ACTION are read, taking the strings stored under
            // KEY_MESSAGE and KEY_EXTRAS.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            	String msg = intent.getStringExtra(KEY_MESSAGE);
            	String extras = intent.getStringExtra(KEY_EXTRAS);
            	StringBuilder showMsg = new StringBuilder();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on onCreate having registered mMessageReceiver; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterReceiver(mMessageReceiver);
       super.onDestroy();
   }

}
