/*
 * Submits a student's written homework for one course, identified by the courseId and courseName
 * intent extras. onCreate loads the stored uid and sign, reads the course extras and calls
 * initView. initView shows the course name and routes both clickable views through the single
 * onClick switch. doSubmit posts the trimmed answer text to HttpModel.DoHomeWork behind a progress
 * dialog. A status of 1 shows the server message and finishes the activity after two seconds; any
 * other status only shows the message.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DoWorkStuActivity extends Activity implements View.OnClickListener{
	private ImageView dowork_back;
	private TextView dowork_name;
	private EditText dowork_et;
	private TextView dowork_submit;
	private String courseId, courseName;
	private ShareUtils share;
	private String uid, sign;
	/**
	 * Cleared in onDestroy, so a reply that arrives afterwards skips scheduling the delayed
	 * finish.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_stu_dowork);
		share=new ShareUtils(this);
		uid=share.getShared("uid_rfxs", "User");
		sign=share.getShared("sign_rfxs", "User");
		Intent intent=getIntent();
		courseId=intent.getStringExtra("courseId");
		courseName=intent.getStringExtra("courseName");
		initView();
	}
	private void initView(){
		handler=new Handler();
		dowork_back=(ImageView) findViewById(R.id.dowork_back);
		dowork_back.setOnClickListener(this);
		dowork_name=(TextView) findViewById(R.id.dowork_name);
		dowork_name.setText(courseName);
		dowork_et=(EditText) findViewById(R.id.dowork_et);
		dowork_submit=(TextView) findViewById(R.id.dowork_submit);
		dowork_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The activity itself is the listener for both the back and submit views, so the clicked
		// view's id picks the action.
		switch (v.getId()) {
		case R.id.dowork_submit:
			doSubmit();
			break;
		case R.id.dowork_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void doSubmit() {
		// Input of only whitespace trims to "" and is rejected with a toast before any request is
		// built.
		String content=dowork_et.getText().toString().trim();
		if("".equals(content)){
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			final CusProgressDialog dia=new CusProgressDialog(this, "正在提交...");
			dia.showDialog();
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("sign", sign);
			// The course id travels under the key "ccid", not "courseId".
			params.addBodyParameter("ccid", courseId);
			params.addBodyParameter("content", content);
			HttpUtils utils=new HttpUtils(10000);
			utils.send(HttpRequest.HttpMethod.POST, HttpModel.DoHomeWork, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String message) {
					dia.dismissDialog();
					// The toast joins xUtils' failure message and the exception's own message with
					// a colon.
					Toast.makeText(DoWorkStuActivity.this,message+":"+error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dia.dismissDialog();
					try {
						// responseInfo.result is the raw reply body; text that is not JSON lands
						// in the catch and only prints a stack trace, with no toast.
						JSONObject obj=new JSONObject(responseInfo.result);
						System.out.println("DoWorkStuActivity-doSubmit()-----------"+obj.toString());
						// A missing or non-numeric status becomes 0 through optInt and is handled
						// as a failure.
						int status=obj.optInt("status");
						String msg=obj.optString("msg");
						if(1==status){
							Toast.makeText(DoWorkStuActivity.this, msg, Toast.LENGTH_SHORT).show();
							// Closes the screen 2*1000 = 2000 ms after the success toast appears.
							if(handler!=null) handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									finish();
								}
							}, 2*1000);
						}else{
							Toast.makeText(DoWorkStuActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler=null;
	}
}
