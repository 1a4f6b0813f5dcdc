/*
 * Base class for the user center list screens. A subclass calls initList from onCreate, which sets
 * the layout, makes the back view finish the screen, binds a SimpleAdapter to list and posts to
 * the given url with the stored uid and sign. rows picks the row array from the reply, and putRow
 * turns each row into a map that the adapter shows through the from/to pairs. A status other than
 * 1, a null array or an empty array shows a no content toast.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心的列表页（我的作业、荣誉、笔记、报名记录）：返回键、列表、取数据，没有内容时提示
 */
public abstract class UcenterListActivity extends Activity {
	/**
	 * Backs the adapter directly; rows are appended in place and shown by notifyDataSetChanged.
	 */
	protected List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Null until initList runs; subclasses attach click listeners to it afterwards.
	 */
	protected ListView listView;
	private SimpleAdapter adapter;

	/**
	 * Must be called once, from the subclass's onCreate; each from[i] is the map key shown in view
	 * to[i].
	 */
	protected void initList(int layout, int backId, int listId, int itemLayout, String[] from, int[] to, String url) {
		setContentView(layout);
		findViewById(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SimpleAdapter(this, list, itemLayout, from, to);
		listView = (ListView) findViewById(listId);
		listView.setAdapter(adapter);
		getContent(url);
	}

	/** 结果中的各行，没有时为 null */
	protected abstract JSONArray rows(JSONObject obj);

	/** 一行数据放进 map */
	protected abstract void putRow(JSONObject item, Map<String, String> map);

	/**
	 * seconds is a Unix time in whole seconds, given as a string; it is multiplied by 1000 for
	 * Date, so "60" becomes 60000 ms, then formatted with pattern.
	 */
	protected static String date(String pattern, String seconds) {
		return new SimpleDateFormat(pattern).format(new Date(new Long(seconds) * 1000));
	}

	private void getContent(String url) {
		ShareUtils share = new ShareUtils(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", share.getShared("uid_rfxs", "User"));
		params.addBodyParameter("sign", share.getShared("sign_rfxs", "User"));
		new XutilsPost(this, params, url, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println(getClass().getName() + "--------" + obj.toString());
					JSONArray res = rows(obj);
					// All three checks must pass: status 1, an array present, and at least one
					// row; otherwise the list is left unchanged.
					if (obj.optInt("status") == 1 && res != null && res.length() > 0) {
						for (int i = 0; i < res.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							// Each row is cast to JSONObject, so the array must hold objects.
							putRow((JSONObject) res.opt(i), map);
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(UcenterListActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
