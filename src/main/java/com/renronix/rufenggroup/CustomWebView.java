/*
 * Shows one web page, taken from the "webUrl" extra, under a header whose title comes from the
 * "title" extra. The header button, the hardware back key, and page script calling back() through
 * the "goback" interface all step back through the WebView's history. The button and the key close
 * the activity when there is no history left. Every link loads inside the same WebView.
 */
package com.renronix.rufenggroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 自定义Webview
 */
public class CustomWebView extends Activity {
	private WebView webView;
	private String url;
	private String title;
	private ImageView cuswebview_back;
	private TextView cuswebview_title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuswebview);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("webUrl");
		initView();
	}
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		cuswebview_back = (ImageView) findViewById(R.id.cuswebview_back);
		cuswebview_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back one page when possible; otherwise closes the activity.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
		});
		cuswebview_title = (TextView) findViewById(R.id.cuswebview_title);
		cuswebview_title.setText(title);
		webView = (WebView) findViewById(R.id.cuswebview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setFitsSystemWindows(true);
		webView.setWebViewClient(new webViewClient());
		// Page script can call back() as goback.back().
		webView.addJavascriptInterface(this, "goback");
		webView.loadUrl(url);
		webView.setWebViewClient(new webViewClient());
	}
	
	/**
	 * Only steps back through the history; unlike the button, it never closes the activity.
	 */
	@JavascriptInterface
    public void back(){
		// 页面脚本在接口线程调用，回到主线程操作 WebView
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.goBack();
			}
		});
    }
	
	private long exitTime = 0;
	/** 返回键：网页可后退时后退，否则关闭页面 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Acting only on the first ACTION_DOWN keeps a held key from going back through
			// several pages.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
			// Consumes every back event, both down and up, so the default finish on back never
			// runs.
			return true;
		}
		return super.dispatchKeyEvent(event);

	}
	
	class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself.
			return false;
		}
	}
}
