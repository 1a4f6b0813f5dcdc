/*
 * Shows either a course page or an article inside an embedded Youzan browser, chosen by the
 * numeric cid intent extra. A positive cid registers the stored mobile number with the Youzan SDK
 * and, once that succeeds, loads the passed url with the user id appended. A zero or negative cid
 * posts uid, sign and id to the article endpoint and renders the returned HTML. The share button
 * asks the server for a link, then opens a bottom popup whose two rows send that link through
 * MobShareUtils. Destroying the activity logs the Youzan user out.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

import com.renronix.rufenggroup.callback.shareResultCallBack;
import com.renronix.rufenggroup.customview.ShareBottomPopWindow;
import com.renronix.rufenggroup.customview.ShareBottomPopWindow.onPopupWindowItemClickListener;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.MobShareUtils;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.json.JSONException;
import org.json.JSONObject;

//优赞ac
public class YouZanWebActivity extends Activity {
	/**
	 * back closes the screen; youzanweb_share starts the share-link request and is hidden for
	 * banner launches.
	 */
	private ImageView back, youzanweb_share;
	private TextView customweb_name;
	/**
	 * uid, sign and mobile come from the "User" shared preferences; id, cid and from come from the
	 * launching intent, and url is read only on the course path.
	 */
	private String id, from, url, cid, uid, sign, mobile;
	/**
	 * Numeric form of cid; positive means course mode, zero or below means article mode, both when
	 * loading and when building the share link.
	 */
	private int cidd;
	private ShareUtils share;
	private YouzanBrowser webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youzanweb);
		share = new ShareUtils(YouZanWebActivity.this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		mobile = share.getShared("mobile_rfxs", "User");
		id = getIntent().getStringExtra("id");

		cid = getIntent().getStringExtra("cid");
		// cid must be a decimal integer string: a missing or non-numeric extra makes parseInt
		// throw before the view is built.
		cidd = Integer.parseInt(cid);
		from = getIntent().getStringExtra("from");
		
		System.out.println("cidd======" + cidd);

		// initView runs after every field is read because it branches on cidd and from.
		initView();

	}

	// 初始化控件
	private void initView() {
		// 返回
		back = (ImageView) findViewById(R.id.youzanweb_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				YouZanWebActivity.this.finish();
			}
		});

		youzanweb_share = (ImageView) findViewById(R.id.youzanweb_share);
		youzanweb_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getShareUrl();
			}
		});
		// Calling equals on the literal keeps a missing from extra (null) from throwing; only
		// banner launches lose the share button.
		if ("banner".equals(from)) {
			youzanweb_share.setVisibility(View.GONE);
		}
		customweb_name = (TextView) findViewById(R.id.youzanweb_name);

		webView = (YouzanBrowser) findViewById(R.id.customweb_webview);
		webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本

		
		
		// Webview中自定义的Webviewclient
		class webViewClient extends WebViewClient {
			// Webview被重定向时调用
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		}
		
		// Returning false from shouldOverrideUrlLoading lets the WebView follow redirects and link
		// taps itself, so navigation stays in this screen and onBackPressed can step back through
		// it.
		webView.setWebViewClient(new webViewClient());

		// 初始化加载文章
		if (cidd > 0) {
			// In course mode nothing loads here; the page waits for the asynchronous Youzan
			// registration to succeed.
			url = getIntent().getStringExtra("url");
			invokeAsyncRegister();
		} else {
			getContent();

		}
	}

	/**
	 * 获取内容
	 */
	private void getContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("id", id);
		// The 10000 argument is a 10000 ms connection timeout; the same value is used for the
		// share-link request.
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, HttpModel.ArticleInfo, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(YouZanWebActivity.this, arg1, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsobj = new JSONObject(arg0.result);
							System.out
									.println("CustomAc-getContent()------------------"
											+ jsobj.toString());
							String msg = jsobj.optString("msg");
							// optInt yields 0 when status is missing or not numeric, so anything
							// but an explicit 1 shows the msg toast.
							int status = jsobj.optInt("status");
							JSONObject object = jsobj.optJSONObject("result");
							if (status == 1) {

								String title = object.optString("title");
								customweb_name.setText(title); // 新闻标题
								String content = object.optString("content"); // 新闻内容

								// A null base URL makes the WebView treat the page as about:blank,
								// so the server HTML is rendered directly rather than fetched.
								webView.loadDataWithBaseURL(null, content,
										"text/html", "UTF-8", null);
							} else {
								Toast.makeText(YouZanWebActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 获取分享链接
	 */
	private void getShareUrl() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("sid", id);
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, HttpModel.ShareUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(YouZanWebActivity.this, arg1, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsobj = new JSONObject(arg0.result);
							System.out
									.println("YouZanAc-getShareUrl()------------------"
											+ jsobj.toString());
							String msg = jsobj.optString("msg");
							int status = jsobj.optInt("status");
							if (status == 1) {
								// result is only used for articles; course links are rebuilt from
								// cid whatever the server returns.
								String result = jsobj.optString("result");
								String shareUrl;
								if (cidd > 0) { // 课程的分享链接
									// For example, cid "12" gives HttpModel.Url +
									// "index.php?s=/Home/Public/bm/id/12.html".
									shareUrl = HttpModel.Url+ "index.php?s=/Home/Public/bm/id/"+ cid + ".html";
								} else { // 文章的分享链接
									// For articles a dot is placed between the base URL and the
									// returned result.
									shareUrl = HttpModel.Url+ "." + result;
								}
								// The popup opens only after a response with status 1; other
								// responses show msg, and HTTP failures show the error text.
								showShare(shareUrl);
							} else {
								Toast.makeText(YouZanWebActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 用户的注册
	 */
	private void invokeAsyncRegister() {
		YouzanUser youzanUser = new YouzanUser();
		// The stored mobile number serves as the Youzan user id; the callbacks below decide
		// whether anything loads.
		youzanUser.setUserId(mobile);

		YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {

			@Override
			public void onFailed(QueryError queryError) {
				Toast.makeText(YouZanWebActivity.this, queryError.getMsg(),
						Toast.LENGTH_SHORT).show();
			}

			// url must already carry a query string because uid is joined with &: a url ending in
			// ?a=1 becomes ?a=1&uid= plus the stored uid. On failure the page stays empty and only
			// the SDK message is shown.
			@Override
			public void onSuccess() {
				// 注册成功跳转url
				webView.loadUrl(url + "&uid=" + uid);
			}
		});
	}

	/**
	 * Back first walks the embedded browser history; only when pageGoBack reports no earlier page
	 * does the activity close.
	 */
	@Override
	public void onBackPressed() {
		// 返回键返回内嵌网页的上一页
		if (!webView.pageGoBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// userLogout runs on every destroy, including article mode where no registration took
		// place.
		System.out.println("YouZanWebActivity----onDestroy()");
		// 退出登录
		YouzanSDK.userLogout(this);
	}

	

	/**
	 * 底部弹出分享
	 */
	private void showShare(final String shareUrl) {
		ShareBottomPopWindow _ShareBottomPopWindow = new ShareBottomPopWindow(YouZanWebActivity.this);
		_ShareBottomPopWindow.initPopWindow();
		_ShareBottomPopWindow.setItemClickListener(new onPopupWindowItemClickListener() {
			@Override
			public void onItemClick(int id) {
				// Image, title and text are fixed for both rows; only shareUrl differs, captured
				// from the getShareUrl response.
				String ShareImageUrl = HttpModel.Url+ "Public/Home/images/ic_launcher.png";
				String ShareTitle = "儒风学社";
				String ShareText = "儒风学社向您发出邀请";
				// id is the clicked row's view id; any other id falls through and leaves the popup
				// open.
				switch (id) {
				case R.id.dialog_share_rl1:
					ShareParams sp = new ShareParams();
					sp.setTitle(ShareTitle);
					sp.setImageUrl(ShareImageUrl);
					sp.setText(ShareText);
					sp.setUrl(shareUrl);
					// SHARE_WEBPAGE sends a link card built from title, text, image and url.
					sp.setShareType(Platform.SHARE_WEBPAGE);
					MobShareUtils mob = new MobShareUtils(YouZanWebActivity.this,sp,
							new shareResultCallBack() {
								@Override
								public void callBackResult(String result) {
									System.out.println("UcenterFG-showShare------" + result);
									Toast.makeText(YouZanWebActivity.this, result,
											Toast.LENGTH_SHORT).show();
								}
							});
					mob.ShareToWeixin();
					// The popup closes right after the share call, without waiting for the result
					// callback, which reports by toast.
					_ShareBottomPopWindow.dissPopWindow();
					break;
				case R.id.dialog_share_rl2:
					ShareParams sp1 = new ShareParams();
					sp1.setTitle(ShareTitle);
					sp1.setImageUrl(ShareImageUrl);
					sp1.setText(ShareText);
					sp1.setUrl(shareUrl);
					sp1.setShareType(Platform.SHARE_WEBPAGE);
					MobShareUtils mob1 = new MobShareUtils(YouZanWebActivity.this,sp1,
							new shareResultCallBack() {
								@Override
								public void callBackResult(String result) {
									Toast.makeText(YouZanWebActivity.this, result,Toast.LENGTH_SHORT).show();
								}
							});
					// Same parameters as the first row, sent through the friend method instead.
					mob1.ShareToWeinxinFriend();
					_ShareBottomPopWindow.dissPopWindow();
					break;
				}
			}
		});
	}

}
