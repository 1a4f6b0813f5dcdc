/*
 * Lets a signed-in user post a text comment for the item whose id arrives in the "hid" intent
 * extra. onCreate reads the stored uid and sign and the hid. initView then wires the back button
 * to finish and the publish button to doSubmit. doSubmit posts the trimmed text to
 * HttpModel.DoComment behind a progress dialog. When the reply's status is 1 it shows the reply's
 * message and closes the screen two seconds later.
 */
package com.renronix.rufenggroup;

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

public class DoCommentActivity extends BaseActivity{
	private ImageView docomment_back;
	private TextView docomment_fabu;
	private EditText docomment_et;
	private ShareUtils share;
	/**
	 * Read once in onCreate and sent unchanged with every submit; hid is null if the starting
	 * intent carried no "hid" extra.
	 */
	private String uid, sign, hid;
	/**
	 * Created in initView and cleared in onDestroy; the success callback checks it for null before
	 * scheduling the delayed finish.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docomment);
		share=new ShareUtils(this);
		uid=share.getShared("uid_rfxs", "User");
		sign=share.getShared("sign_rfxs", "User");
		
		hid=getIntent().getStringExtra("hid");
		initView();
	}
	private void initView(){
		handler=new Handler();
		docomment_et=(EditText) findViewById(R.id.docomment_et);
		docomment_back=(ImageView) findViewById(R.id.docomment_back);
		docomment_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		docomment_fabu=(TextView) findViewById(R.id.docomment_fabu);
		docomment_fabu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}
	private void doSubmit() {
		// Trimming makes input of only spaces count as empty, so "   " becomes "" and is rejected
		// without sending a request.
		final String content=docomment_et.getText().toString().trim();
		if("".equals(content)){
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			final CusProgressDialog dia=new CusProgressDialog(this, "正在提交...");
			dia.showDialog();
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("sign", sign);
			params.addBodyParameter("hid", hid);
			params.addBodyParameter("content", content);
			// Sent as the fixed value "2" together with the user, item and text fields.
			params.addBodyParameter("type", "2");
			// The xUtils constructor argument is the connection timeout in milliseconds, here 10
			// seconds.
			HttpUtils utils=new HttpUtils(10000);
			utils.send(HttpRequest.HttpMethod.POST, HttpModel.DoComment, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String message) {
					// Both callbacks dismiss the dialog first, so it goes away whether the request
					// fails or returns.
					dia.dismissDialog();
					Toast.makeText(DoCommentActivity.this, message, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dia.dismissDialog();
					try {
						JSONObject obj=new JSONObject(responseInfo.result);
						System.out.println("ReloadActivity-upload()-----------"+obj.toString());
						// optInt yields 0 when status is missing or not numeric, so such replies
						// take the else branch and only show msg.
						int status=obj.optInt("status");
						String msg=obj.optString("msg");
						if(1==status){
							Toast.makeText(DoCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
							if(handler!=null) handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									finish();
								}
							}, 2*1000);
						}else{
							Toast.makeText(DoCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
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
