/*
 * Shares one prepared ShareParams through ShareSDK to WeChat friends (Wechat) or Moments
 * (WechatMoments) and reports the result as text. Each share looks up the platform by name, makes
 * this object its listener and sends the params. The platform then calls onComplete, onError or
 * onCancel, and each of these posts one fixed message so that callBackResult runs on the main
 * thread.
 */
package com.renronix.rufenggroup.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renronix.rufenggroup.callback.shareResultCallBack;

import java.util.HashMap;

/**
 * 微信好友、朋友圈分享，结果文字交给 shareResultCallBack
 */
public class MobShareUtils implements PlatformActionListener {

	private Platform.ShareParams mParams;
	private shareResultCallBack mCallBack;

	/**
	 * The context is not kept; params and callback stay fixed, so repeated shares send the same
	 * content to the same callback.
	 */
	public MobShareUtils(Context context, Platform.ShareParams params, shareResultCallBack callBack) {
		mParams = params;
		mCallBack = callBack;
	}

	/** 分享给微信好友 */
	public void ShareToWeixin() {
		share(Wechat.NAME);
	}

	/** 分享到微信朋友圈 */
	public void ShareToWeinxinFriend() {
		share(WechatMoments.NAME);
	}

	private void share(String name) {
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(this);
		platform.share(mParams);
	}

	private void result(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallBack.callBackResult(text);
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		result("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		result("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		result("分享取消");
	}
}
