/*
 * Fetches the record info of one course by id and shows the name, date and duration of its
 * recording, opening RecordPlayActivity with that recording's path when the row is tapped.
 * onCreate reads the saved credentials and the intent's course id and name, and initView binds the
 * views and calls getContent, which shows the loading dialog and posts the request. When the
 * response has no duration, formetFileDuration prepares the file with MediaPlayer asynchronously
 * and reports through the handler: message 0 shows the duration stored in record_time, message 2
 * only dismisses the dialog. The filepath and record_time fields are shared between these
 * callbacks, the handler and the click listener.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.customview.CusProgressDialog;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**获取并显示课程的录音信息
 */
public class RecordListActivity2 extends Activity {

	private CusProgressDialog dia;
	private LinearLayout recordlist2_ll;
	private ShareUtils share;
	private String uid;
	private String sign;
	private String courseId;
	private String courseName;
	/**
	 * Set in onSuccess; with several items the last one wins, and it is null until a response
	 * arrives, so an early tap passes a null path.
	 */
	private String filepath;
	/**
	 * Written in onPrepared before message 0 is sent, then read by the handler.
	 */
	private String record_time;
	private TextView recordlist2_title;
	private TextView recordlist2_name;
	private TextView recordlist2_date;
	private TextView recordlist2_duration;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordlist2);
		
		share=new ShareUtils(this);
		uid=share.getShared("uid_rfxs", "User");
		sign=share.getShared("sign_rfxs", "User");
		
		courseId=getIntent().getStringExtra("courseId");
		courseName=getIntent().getStringExtra("courseName");
		
		// Created here but shown only when getContent starts the request.
		dia=new CusProgressDialog(this, "加载中");
		
		initView();
	}
	
	private void initView(){
		back=(ImageView)findViewById(R.id.recordlist_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		recordlist2_ll=(LinearLayout)findViewById(R.id.recordlist2_ll);
		recordlist2_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the course name and path are passed to the player.
				startActivity(new Intent(RecordListActivity2.this, RecordPlayActivity.class).
						putExtra("courseName", courseName).putExtra("coursePath", filepath));
			}
		});
		
		recordlist2_title=(TextView)findViewById(R.id.recordlist2_title);
		recordlist2_title.setText(courseName);
		
		recordlist2_name=(TextView)findViewById(R.id.recordlist2_name);
		recordlist2_date=(TextView)findViewById(R.id.recordlist2_date);
		recordlist2_duration=(TextView)findViewById(R.id.recordlist2_duration);
		
		getContent();
	}
	
	private void getContent(){
		dia.showDialog();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		// The course id goes under "id" in this request.
		params.addBodyParameter("id", courseId);
		HttpUtils utils=new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.Record, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dia.dismissDialog();
				Toast.makeText(RecordListActivity2.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj=new JSONObject(arg0.result);
					System.out.println("获取录音列表------------"+obj.toString());
					int  status=obj.optInt("status");
					JSONObject result=obj.optJSONObject("result");
					// A missing result object or missing recordInfo array both end up in the "no
					// content" branch.
					JSONArray recordInfo=result!=null?result.optJSONArray("recordInfo"):null;
					if(status==1){
						if(recordInfo!=null){
							// Every item writes to the same views, so only the last item's name,
							// date and duration remain visible.
							for(int i=0;i<recordInfo.length();i++){
								JSONObject item=(JSONObject)recordInfo.opt(i);
								String id=item.optString("id");
								String record_name=item.optString("record_name");
								String  addtime=item.optString("addtime");
								String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Long(addtime)*1000));
								String  dutarion=item.optString("record_time");
								filepath=item.optString("record_path");
								
								recordlist2_name.setText(record_name);
								recordlist2_date.setText(date);
								//没有时长时从录音文件获取
								if("".equals(dutarion)){
									formetFileDuration(filepath);
 								}
								else{
									dia.dismissDialog();
									recordlist2_duration.setText(dutarion);
								}
							}
						}
						else{
							Toast.makeText(RecordListActivity2.this, "暂无内容", Toast.LENGTH_SHORT).show();
							// The no-content case dismisses the dialog through handler message 2.
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
					}
					else{
						dia.dismissDialog();
						Toast.makeText(RecordListActivity2.this, "获取列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Dismissing here keeps a malformed response from leaving the dialog on
					// screen.
					dia.dismissDialog();
				}
			}
		});
	}
	
	private void formetFileDuration(String path){
		System.out.println("------------formetFileDuration-----------");
		final MediaPlayer mediaPlayer=new MediaPlayer();
		// Set before setDataSource so an error during asynchronous preparation still releases the
		// player and dismisses the dialog.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mediaPlayer.release();
				handler.sendEmptyMessage(2);
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					System.out.println("------------setOnPreparedListener-----------");
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					// getDuration is in milliseconds and the formatter uses the default zone, so
					// subtracting the raw offset cancels its shift: in UTC+8, 125000 − 28800000
					// formats as 00:02:05; durations of 24 hours or more wrap around.
					record_time=formatter.format(mediaPlayer.getDuration()-TimeZone.getDefault().getRawOffset());
					
					Message msg=new Message();
					msg.what=0;
					handler.sendMessage(msg);
					
					// Safe to release after sending, since the result was already copied into
					// record_time.
					mediaPlayer.release();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mediaPlayer.release();
			handler.sendEmptyMessage(2);
		} catch (SecurityException e) {
			e.printStackTrace();
			mediaPlayer.release();
			handler.sendEmptyMessage(2);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.release();
			handler.sendEmptyMessage(2);
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Built without an explicit looper, so it uses the thread that creates the activity, where
	 * updating the views is allowed.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				dia.dismissDialog();
				recordlist2_duration.setText(record_time);
				break;
			case 2: // 无内容或取时长失败
				dia.dismissDialog();
				break;
				default:break;
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
