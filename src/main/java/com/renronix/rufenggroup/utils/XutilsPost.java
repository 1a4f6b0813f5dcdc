/*
 * Sends one POST as soon as it is constructed, with a 10 second timeout, and passes the response
 * body to callBack.httpCallback.
 */
package com.renronix.rufenggroup.utils;

import android.content.Context;
import android.widget.Toast;

import com.renronix.rufenggroup.callback.NetCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * POST 请求，返回内容交给 NetCallBack
 */
public class XutilsPost {

	public XutilsPost(final Context context, RequestParams params, String url, final NetCallBack callBack) {
		HttpUtils utils = new HttpUtils(10 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only shows a toast with the message; callBack is never called, so code
				// waiting on it gets no reply.
				Toast.makeText(context, "onFailure---" + msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callBack.httpCallback(responseInfo.result);
			}
		});
	}
}
