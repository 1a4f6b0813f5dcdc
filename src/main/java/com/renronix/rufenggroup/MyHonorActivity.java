package com.renronix.rufenggroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.model.HttpModel;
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
 * 我的荣誉
 */
public class MyHonorActivity extends Activity {
	private ShareUtils share;
	private String uid, sign;
	private SimpleAdapter adapter;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhonor);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		((ImageView) findViewById(R.id.honor_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SimpleAdapter(this, list, R.layout.item_honor, new String[] { "honor_coursename", "honor_date", "honor_chenghao" }, new int[] { R.id.honor_coursename, R.id.honor_date, R.id.honor_chenghao });
		((ListView) findViewById(R.id.honor_listview)).setAdapter(adapter);
		getContent();
	}

	private void getContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		new XutilsPost(this, params, HttpModel.getHonorList, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("我的荣誉--------" + obj.toString());
					JSONArray res = obj.optJSONArray("result");
					if (obj.optInt("status") == 1 && res != null && res.length() > 0) {
						for (int i = 0; i < res.length(); i++) {
							JSONObject item = (JSONObject) res.opt(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("honor_coursename", item.optString("title"));
							map.put("honor_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Long(item.optString("addtime")) * 1000)));
							map.put("honor_chenghao", item.optString("honor"));
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyHonorActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
