/*
 * Shows one course or article page in a WebView, with header buttons for closing and sharing.
 * Login values come from the "User" shared preferences and page identifiers come from intent
 * extras. When cid or newcid is positive, a remote page is loaded with uid appended, and this
 * activity is exposed to its script as "rufeng" so the page can start dowxPay. Otherwise
 * getContent posts the article id and loads the returned HTML directly. Sharing first asks the
 * server for a link, then shows a bottom popup that passes that link to MobShareUtils.
 */
package com.renronix.rufenggroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.renronix.rufenggroup.callback.shareResultCallBack;
import com.renronix.rufenggroup.customview.ShareBottomPopWindow;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.MobShareUtils;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程页
 */
public class CourseActivity extends Activity {
	/**
	 * course_name only gets text on the getContent path, from the server's title.
	 */
	private ImageView back;
	private ImageView course_share;
	private TextView course_name;
	private WebView webView;
	/**
	 * id, cid, newcid and from are set from intent extras in onCreate; cid and newcid must be
	 * numeric strings because initView and getShareUrl parse them with Integer.parseInt.
	 */
	private String id;
	private String cid;
	private String newcid;
	private String from;
	private String url;
	/**
	 * uid and sign come from the "User" preferences and go with every POST; uid is also appended
	 * to the remote course URL.
	 */
	private String uid;
	private String sign;
	private String mobile;
	private int is_zl;
	private IWXAPI api;
	/**
	 * Rebuilt on each successful payment response and handed to api.
	 */
	private PayReq request;
	private ShareUtils share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		mobile = share.getShared("mobile_rfxs", "User");
		id = getIntent().getStringExtra("id");
		cid = getIntent().getStringExtra("cid");
		newcid = getIntent().getStringExtra("newcid");
		from = getIntent().getStringExtra("from");
		is_zl = getIntent().getIntExtra("is_zl", 0);
		// Created and registered once here; dowxPay reuses this object to send its payment
		// request.
		api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Runs last because initView reads from, cid, newcid and id and starts the first load.
		initView();
	}

	@SuppressLint("JavascriptInterface")
	private void initView() {
		back = (ImageView) findViewById(R.id.course_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		course_share = (ImageView) findViewById(R.id.course_share);
		course_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareUrl();
			}
		});
		// Pages opened from a banner get no share button.
		if("banner".equals(from)){
			course_share.setVisibility(View.GONE);
		}
		course_name = (TextView) findViewById(R.id.course_name);
		webView = (WebView) findViewById(R.id.course_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置可访问文件
		webSettings.setAllowFileAccess(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 开启DOM存储功能
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// A single "/webcache" folder under the app files directory serves as both the database
		// path and the app cache path.
		String appCacheDir = this.getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		// 设置数据库路径
		webSettings.setDatabasePath(appCacheDir);
		// 设置 Application Caches 缓存目录
		webSettings.setAppCachePath(appCacheDir);
		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);
		// 开启 database storage 功能
		webSettings.setDatabaseEnabled(true);

		webSettings.setGeolocationEnabled(true);
		// 设置缓存模式（default）
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

		// Only low, medium and high densities are mapped; any other density value keeps the MEDIUM
		// default.
		final int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		webView.setWebViewClient(new webViewClient()); 
		// Selects the load path: cid "0" with newcid "12" loads the remote url extra, while cid
		// "0" with newcid "0" fetches HTML by id.
		if(Integer.parseInt(cid) > 0 || Integer.parseInt(newcid)> 0){
			url = getIntent().getStringExtra("url");
			invokeAsyncRegister();
		}else{
			getContent();
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
			 
			//覆写alert方法
			@Override
			public boolean onJsAlert(WebView view, String url, String message,  
			        final JsResult result) {
				// Replaces the page's alert with a dialog that cannot be cancelled, so the script
				// stays blocked until OK calls result.confirm().
				AlertDialog.Builder builder = new AlertDialog.Builder(CourseActivity.this,
						android.R.style.Theme_Holo_Light_Dialog_MinWidth);
				builder.setTitle("Alert"); // 弹框标题
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create().show();
				// Returning true marks the alert as handled, so WebView does not show its own
				// dialog.
				return true;
			}  
		});
	}
	
	/**
	 * 调用微信支付
	 */
	@JavascriptInterface
	public void dowxPay() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		// The course id is newcid when cid is "0", else cid: cid "0" with newcid "7" sends "7",
		// and cid "5" sends "5".
		params.addBodyParameter("course_id", "0".equals(cid)?newcid:cid);
		params.addBodyParameter("pay_type", "1");
		System.out.println(uid+"---"+id+"cid--"+cid+"newcid---"+newcid);
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.DoWXPay, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CourseActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					System.out.println("CustomAc-dowxPay()------------------"+obj.toString());
					String msg = obj.optString("msg");
					int status = obj.optInt("status");
					// A "报名成功" message is only shown as a toast, and no WeChat payment request is
					// built.
					if("报名成功".equals(msg)){
						Toast.makeText(CourseActivity.this, msg, Toast.LENGTH_SHORT).show();
					}else{
						JSONObject result = obj.optJSONObject("result");
						// When status is 1, the result object's fields are copied into a PayReq
						// that is sent through the registered api.
						if(status == 1){
							request=new PayReq();
							request.appId = result.optString("appid");
							request.partnerId = result.optString("partnerid");
							request.prepayId = result.optString("prepayid");
							request.packageValue = result.optString("package");
							request.nonceStr = result.optString("noncestr");
							// timestamp is read as an int and turned back into a string for
							// PayReq.
							request.timeStamp = result.optInt("timestamp")+"";
							request.sign= result.optString("sign");
							api.sendReq(request);
						}else{
							Toast.makeText(CourseActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
	}
	
	/**
	 * Appended to getFilesDir() to form the WebView cache and database folder.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";


	/**
	 * 获取网页内容
	 */
	private void getContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("id", id);
		// is_zl defaults to 0 when the extra is missing, so "0" is sent.
		params.addBodyParameter("is_zl", is_zl+"");
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.ArticleInfo, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CourseActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					System.out.println("CustomAc-getContent()------------------"+obj.toString());
					String msg = obj.optString("msg");
					int status = obj.optInt("status");
					JSONObject result = obj.optJSONObject("result");
					// When status is 1, the title fills the header and the content is loaded as
					// HTML.
					if(status == 1){
						String title = result.optString("title");
						course_name.setText(title);
						String content = result.optString("content");
						// The null base URL leaves the field url unset on this path, so
						// webViewClient never sends links to the browser here.
						webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
					}else{
						Toast.makeText(CourseActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	
	/**
	 * 获取分享地址
	 */
	private void getShareUrl() {
		RequestParams params = new RequestParams();
		// This local url shadows the field and only selects the endpoint.
		String url = null;
		// cid "0" with no positive newcid is treated as an article, shared by sid with type "2"
		// and is_zl "1"; any other case uses the course share endpoint.
		if("0".equals(cid) && !(Integer.parseInt(newcid) > 0)){
			System.out.println("if--id------"+id);
			url = HttpModel.ShareUrl;
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("sign", sign);
			params.addBodyParameter("type", "2");
			params.addBodyParameter("sid", id);
			params.addBodyParameter("is_zl", "1");
		}else{
			System.out.println("else--cid----"+cid);
			url = HttpModel.CourseShareUrl;
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("sign", sign);
			// The parameter name "coures_id" is sent exactly as written.
			params.addBodyParameter("coures_id", "0".equals(cid)?newcid:cid);
		}
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CourseActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					System.out.println("CourseAc-getShareUrl()------------------"+obj.toString());
					// In this response the error text is under "info", not "msg".
					String msg = obj.optString("info");
					int status = obj.optInt("status");
					if(status == 1){
						String url = obj.optString("url");
						String shareUrl;
						// Course links are used as returned; article links are appended to
						// HttpModel.Url after a ".".
						if(Integer.parseInt(cid) >0 || Integer.parseInt(newcid) > 0){
							shareUrl = url;
						}else{
							shareUrl = HttpModel.Url+"."+url;
						}
						showShare(shareUrl);
					}else{
						Toast.makeText(CourseActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	/**
	 * 添加注册js
	 */
	private void invokeAsyncRegister() {
		// The interface is registered only on the remote-page path, so only that page can call
		// dowxPay.
		webView.addJavascriptInterface(this, "rufeng");
		// Appending with "&" assumes the url extra already carries a query string.
		webView.loadUrl(url+"&uid="+uid);
	}
	
	/**
	 * Keeps links on the same host as the course URL inside the WebView and opens links on other
	 * hosts in an external app.
	 */
	class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 站外链接交给浏览器打开，不带 rufeng 接口
			if (CourseActivity.this.url != null && !TextUtils.equals(Uri.parse(CourseActivity.this.url).getHost(), Uri.parse(url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Also reached when the field url is null, as on the getContent path, so every link
			// then loads in place.
			return false;
		}
	}
	/**
	 * 显示分享
	 * @param URL
	 */
	private void showShare(final String URL) {
		// Both share items use the same title, text and icon; only the link passed in differs.
		final ShareBottomPopWindow shareBottomPopWindow = new ShareBottomPopWindow(this);
		shareBottomPopWindow.initPopWindow();
		shareBottomPopWindow.setItemClickListener(new ShareBottomPopWindow.onPopupWindowItemClickListener() {
			
			@Override
			public void onItemClick(int id) {
				// The thumbnail is the launcher image under HttpModel.Url.
				String ShareImageUrl = HttpModel.Url+"Public/Home/images/ic_launcher.png";
				String ShareText = "儒风学社向您发出邀请";
				String ShareTitle ="儒风学社";
				switch (id) {
				case R.id.dialog_share_rl1:
					Platform.ShareParams sc = new Platform.ShareParams();
					/** 分享内容标题 **/
					sc.setTitle(ShareTitle);
					/** 缩略图URL */
					sc.setImageUrl(ShareImageUrl);
					/** 分享文本 */
					sc.setText(ShareText);
					/** 跳转URL */
					sc.setUrl(URL);
					/** 分享类型：网页 */
					sc.setShareType(4);
					MobShareUtils mob = new MobShareUtils(CourseActivity.this, sc, new shareResultCallBack() {
						@Override
						public void callBackResult(String msg) {
							System.out.println("UcenterFG-showShare------"+msg);
							Toast.makeText(CourseActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
					mob.ShareToWeixin();
					// The popup closes after the share call is started; the result is reported
					// later through callBackResult as a toast.
					shareBottomPopWindow.dissPopWindow();
					break;
				case R.id.dialog_share_rl2:
					Platform.ShareParams sc2 = new Platform.ShareParams();
					/** 分享内容标题 **/
					sc2.setTitle(ShareTitle);
					/** 缩略图URL */
					sc2.setImageUrl(ShareImageUrl);
					/** 分享文本 */
					sc2.setText(ShareText);
					/** 跳转URL */
					sc2.setUrl(URL);
					/** 分享类型：网页 */
					sc2.setShareType(4);
					MobShareUtils mob2 = new MobShareUtils(CourseActivity.this, sc2, new shareResultCallBack() {
						@Override
						public void callBackResult(String msg) {
							Toast.makeText(CourseActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
					mob2.ShareToWeinxinFriend();
					shareBottomPopWindow.dissPopWindow();
					break;

				// Clicks on any other item id are ignored, and the popup stays open.
				default:
					break;
				}
			}
		});
	}
}
