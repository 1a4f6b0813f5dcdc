/*
 * Signs the user in with WeChat through ShareSDK, then exchanges the WeChat profile for an account
 * on the app's server and signs in to the Hyphenate chat service. A button tap calls weiXinLogin,
 * and ShareSDK reports back through onComplete, onError or onCancel. Each of these wraps its
 * result in a Message that handleMessage then handles. On success, httpTask posts the profile
 * fields stored by onComplete. The server reply either sends the user to bind a phone number, or
 * saves the credentials to the "User" preferences and calls loginChat, which opens MainActivity
 * once the chat login succeeds.
 */
package com.renronix.rufenggroup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback{
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static LoginActivity _LoginActivity;
	
	private Button login_submit;
	private static final int MSG_ACTION_CALLBACK = 2;
	
	/**
	 * Filled by onComplete from the platform database before the success message is sent, and read
	 * afterwards by httpTask.
	 */
	private String openid;
	private String nickname;
	private String headimgurl;
	private String sex;
	private String unionid;
	private ShareUtils share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		_LoginActivity = this;
		
		login_submit = (Button) findViewById(R.id.login_submit);
		
		login_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiXinLogin();
			}
		});
	
	}
	
	private void weiXinLogin()
	{
		System.out.println("------weiXinLogin------");
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
		// Removing a still-valid authorization first means every tap goes through WeChat
		// authorization again instead of reusing stored credentials.
		if (weixin.isAuthValid()) {
			weixin.removeAccount(true);
		}
		weixin.setPlatformActionListener(this);
		// Requests the authorized user's profile; the outcome arrives in onComplete, onError or
		// onCancel.
		weixin.showUser(null);
	
	}

	
	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches on arg1 only: 1 is set by onComplete, 2 by onError and 3 by onCancel. The
		// what field is set but not read here.
		switch (msg.arg1) {
		case 1: {
			Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
			 httpTask();			
		}
			break;
		case 2: {
			// In the error case, obj holds the Throwable from onError, so its simple class name
			// tells whether the WeChat client itself is unavailable.
			String throwInfo = msg.obj.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(throwInfo)
					|| "WechatTimelineNotSupportedException".equals(throwInfo)
					|| "WechatFavoriteNotSupportedException".equals(throwInfo)
					|| "onErrorWechatClientNotExistException".equals(throwInfo)) {
				Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
			}
		}
		break;
		case 3: {
			Toast.makeText(this, "取消····", Toast.LENGTH_SHORT).show();
		}
			
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		if (platform.getName().equals(Wechat.NAME)) {
			System.out.println("onComplete--------------" + platform.getName());
			// The profile values must be stored before sendMessage below, because handleMessage
			// calls httpTask, which reads these fields.
			openid= platform.getDb().get("openid");
			nickname = platform.getDb().get("nickname");
			headimgurl= platform.getDb().get("icon");
			sex = platform.getDb().get("gender");
			unionid = platform.getDb().get("unionid");
		}
		UIHandler.sendMessage(msg, this);
	
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		System.out.println(t.toString()+"-------"+t.getClass().getSimpleName());
				Message msg = new Message();
				msg.what = MSG_ACTION_CALLBACK;
				msg.arg1 = 2;
				msg.arg2 = action;
				msg.obj = t;
				UIHandler.sendMessage(msg, this);
				ShareSDK.logDemoEvent(4, platform);
		
	}

	
	/**
	 * Posts the WeChat profile to the login endpoint. A status of 1 carries a result object with
	 * uid, token and mobile; any other status shows the server's msg. A JSON parse error is only
	 * printed, after the dialog has already been dismissed.
	 */
	private void httpTask() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("跳转中...");
		dialog.show();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("openid", openid);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("headimgurl", headimgurl);
		params.addBodyParameter("sex", sex);
        params.addBodyParameter("unionid", unionid);
		System.out.println(openid+"--"+nickname+"--"+headimgurl+"--"+sex+"--"+unionid);
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.LoginUrl, params, new RequestCallBack<String>() {
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "onFailure---"+msg, Toast.LENGTH_SHORT).show();
			}
			public void onSuccess(ResponseInfo<String> res) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(res.result);
					System.out.println("LoginActivity-------------"
							+ obj.optInt("status"));
					int status = obj.optInt("status");
					String msg = obj.optString("msg");
					if (status == 1)
					{
						JSONObject result = obj.optJSONObject("result");
						String uid = result.optString("uid");
						String token = result.optString("token");
						String mobile = result.optString("mobile");
						// "0" means no phone number is bound to the account yet
						if ("0".equals(mobile)) {
							startActivity(new Intent(LoginActivity.this, BDPhoneActivity.class).putExtra("uid", uid).putExtra("token", token).putExtra("uname", nickname).putExtra("uicon", headimgurl));
						} else {
							share = new ShareUtils(LoginActivity.this);
							share.addShared("uid_rfxs", uid, "User");
							share.addShared("token_rfxs", token, "User");
							// The sign is the MD5 of uid plus token, lowercased first; for
							// example, uid "12" and token "AbC" hash the string "12abc".
							share.addShared("sign_rfxs", new GetMD5().getMD5((uid + token).toLowerCase()), "User");
							share.addShared("uname_rfxs", nickname, "User");
							share.addShared("uicon_rfxs", headimgurl, "User");
							share.addShared("mobile_rfxs", mobile, "User");
							// chat account password is derived from the login token
							String pwd = new GetMD5().getMD5(token).substring(8, 24);
							// For uid "12" the chat account name is "rfxs12".
							String AccountName = "rfxs"+uid;
							share.addShared("hxname_rfxs", AccountName, "User");
							share.addShared("hxpwd_rfxs", pwd, "User");
							loginChat(AccountName,pwd);
						}
					} else {
						System.out.println("msg--------------" + msg);
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	/**
	 * On success, loads the stored conversations, opens MainActivity and closes this screen so
	 * Back does not return here. Failure only shows a toast, and the user stays on the login
	 * screen.
	 */
	private void loginChat(String hxname,String hxpwd) {

		EMClient.getInstance().login(hxname, hxpwd,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						System.out.println("登录聊天服务器成功！");
						EMClient.getInstance().chatManager()
								.loadAllConversations();
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {
						System.out.println("登录聊天服务器...");
					}

					@Override
					public void onError(int code, String message) {
						System.out.println("登录聊天服务器失败！");
						// The toast is posted through runOnUiThread so it is shown on the main
						// thread whatever thread delivers this callback.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LoginActivity.this, "登录聊天服务器失败！", Toast.LENGTH_SHORT).show();
							}
						});
					}

				});
		
		
	}


	/**
	 * Time of the last Back press that showed the exit hint; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
	    // Back is consumed entirely, on both down and up, so super never sees it. Only the first
	    // down event without repeats counts as a press, so holding the key does not count twice.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) { 
	        	exitApp();
	        }
	    } else {
	    	handled = super.dispatchKeyEvent(event);
	    }
	    return handled;
	}
	private void exitApp()
	{
		// A second press within 2000 ms of the hint closes the screen. For example, presses at
		// 5000 ms and 6500 ms are 1500 apart, so the second calls finish; a press at 8000 ms
		// instead shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}		

}
