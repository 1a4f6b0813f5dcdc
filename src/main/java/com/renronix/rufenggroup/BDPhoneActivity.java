/*
 * Binds a phone number to an account whose uid and token arrive as Intent extras, then finishes
 * the login. Pressing submit POSTs the uid, a sign and the entered mobile number. On a status of
 * 1, the returned uid, token and mobile, a recomputed sign, the name and icon from the extras, and
 * the chat credentials are all written to the "User" shared store. It then logs into the chat
 * server with those credentials. Only a successful chat login opens MainActivity and closes both
 * this screen and the login screen.
 */
package com.renronix.rufenggroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.GetMD5;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BDPhoneActivity extends BaseActivity {
	
	private ImageView bdphone_back;
	
	private EditText bdphone_et;
	
	private Button bdphone_sub;
	
	private ShareUtils share;
	
	private String uid;
	
	private String token;
	
	private String sign;
	
	private String uname;
	
	private String uicon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bd_phone);
		
		share = new ShareUtils(this);
		
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		token = intent.getStringExtra("token");
		uname = intent.getStringExtra("uname");
		uicon = intent.getStringExtra("uicon");
		
		// The sign is the hash of uid and token joined and lower-cased. It is computed once here,
		// so it matches the extras this screen was started with.
		sign = new GetMD5().getMD5((uid + token).toLowerCase());
		
		initView();
	}
	

	private void initView() {
		bdphone_back = (ImageView)findViewById(R.id.bdphone_back);
		bdphone_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bdphone_et = (EditText)findViewById(R.id.bdphone_et);
		
		bdphone_sub = (Button)findViewById(R.id.bdphone_sub);
		bdphone_sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}


	
	private void doSubmit() {
		// The input is trimmed first, so input of only spaces counts as empty and nothing is sent.
		String mobile = bdphone_et.getText().toString().trim();
		if("".equals(mobile)){
			Toast.makeText(BDPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("mobile", mobile);
		System.out.println(uid+"--------------------");
		// The client times out after 10 seconds (10*1000 ms). On a timeout or network error,
		// onFailure shows the library's message text.
		HttpUtils http = new HttpUtils(10*1000);
		http.send(HttpRequest.HttpMethod.POST, HttpModel.BDPhone, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(BDPhoneActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					System.out.println("BiJiAc-getContent()------------"+obj.toString());
					
					JSONObject result = obj.optJSONObject("result");
					int status = obj.optInt("status");
					String msg = obj.optString("msg");
					
					if(status==1){
						// These locals shadow the fields, so everything stored below uses the uid
						// and token the server returned, not the ones from the Intent. Only uname
						// and uicon still come from the extras.
						String uid = result.optString("uid");
						String token = result.optString("token");
						String mobile = result.optString("mobile");
						
						share = new ShareUtils(BDPhoneActivity.this);
						share.addShared("uid_rfxs", uid, "User");
						share.addShared("token_rfxs", token, "User");
						// Recomputed from the returned values in the same way as in onCreate, so
						// later screens read a sign that fits the stored uid and token.
						String sign = new GetMD5().getMD5((uid+token).toLowerCase());
						share.addShared("sign_rfxs", sign, "User");
						share.addShared("uname_rfxs", uname, "User");
						share.addShared("uicon_rfxs", uicon, "User");
						share.addShared("mobile_rfxs", mobile, "User");
						// chat server password is derived from the token hash
						String hxPwd = new GetMD5().getMD5(token).substring(8, 24);
						// The chat user name is "rfxs" followed by the uid, e.g. uid 42 gives
						// "rfxs42". The same string is stored as hxname_rfxs.
						String hxName = "rfxs"+uid;
						share.addShared("hxname_rfxs","rfxs"+uid, "User");
						share.addShared("hxpwd_rfxs", hxPwd, "User");
						
						loginChat(hxName,hxPwd);
					}else{
						Toast.makeText(BDPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A reply that is not valid JSON is only printed, and the user sees no
					// message.
					e.printStackTrace();
				}	
			}
		});
	}
	
	
	private void loginChat(String hxname,String hxpwd) {
		EMClient.getInstance().login(hxname,hxpwd, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				System.out.println("登录聊天服务器成功！");
				// Conversations are loaded into the chat manager before MainActivity starts.
				EMClient.getInstance().chatManager().loadAllConversations();
				startActivity(new Intent(BDPhoneActivity.this,MainActivity.class));
				finish();
				// Also closes the login screen through its static reference, so going back from
				// MainActivity does not land on either login step.
				LoginActivity._LoginActivity.finish();
			}
			
			@Override
			public void onProgress(int progress, String status) {
				System.out.println("登录聊天服务器...");
			}
			
			@Override
			public void onError(int code, String message) {
				System.out.println("登录聊天服务器失败！");
				// The toast is posted through runOnUiThread, so it is shown on the main thread
				// whichever thread calls onError. The user stays on this screen and can submit
				// again.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BDPhoneActivity.this, "登录聊天服务器失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});	
	}
}
