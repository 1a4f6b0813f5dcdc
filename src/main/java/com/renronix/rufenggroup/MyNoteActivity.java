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
 * 我的笔记（GetNote 不带课程，返回本人全部笔记）
 */
public class MyNoteActivity extends Activity {
	private ShareUtils share;
	private String uid, sign;
	private SimpleAdapter adapter;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynote);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		((ImageView) findViewById(R.id.mynote_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SimpleAdapter(this, list, R.layout.item_mynote, new String[] { "mynote_content", "mynote_cname", "mynote_date" }, new int[] { R.id.item_mynote_content, R.id.item_mynote_cname, R.id.item_mynote_date });
		((ListView) findViewById(R.id.mynote_listview)).setAdapter(adapter);
		getContent();
	}

	private void getContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		new XutilsPost(this, params, HttpModel.GetNote, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("我的笔记--------" + obj.toString());
					JSONObject json = obj.optJSONObject("result");
					JSONArray res = json == null ? null : json.optJSONArray("mynote");
					if (obj.optInt("status") == 1 && res != null && res.length() > 0) {
						for (int i = 0; i < res.length(); i++) {
							JSONObject item = (JSONObject) res.opt(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("mynote_content", item.optString("content"));
							map.put("mynote_cname", item.optString("title"));
							map.put("mynote_date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(new Long(item.optString("addtime")) * 1000)));
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyNoteActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
