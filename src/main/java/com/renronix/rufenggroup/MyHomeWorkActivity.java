package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
 * 我的作业
 */
public class MyHomeWorkActivity extends Activity {
	private ShareUtils share;
	private String uid, sign;
	private SimpleAdapter adapter;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhomework);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		((ImageView) findViewById(R.id.myhomework_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SimpleAdapter(this, list, R.layout.item_myhomework, new String[] { "courseName", "score", "content", "date" }, new int[] { R.id.item_homework_cname, R.id.item_homework_score, R.id.item_homework_content, R.id.item_homework_date });
		ListView listView = (ListView) findViewById(R.id.myhomework_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyHomeWorkActivity.this, WorkStuActivity.class);
				for (String key : new String[] { "courseId", "courseName", "teacher_name", "teacher_path", "teacher_homework" }) {
					intent.putExtra(key, list.get(position).get(key));
				}
				startActivity(intent);
			}
		});
		getContent();
	}

	private void getContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		new XutilsPost(this, params, HttpModel.getMyWorkList, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("我的作业--------" + obj.toString());
					JSONArray res = obj.optJSONArray("result");
					if (obj.optInt("status") == 1 && res != null && res.length() > 0) {
						for (int i = 0; i < res.length(); i++) {
							JSONObject item = (JSONObject) res.opt(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("courseId", item.optString("ccid"));
							map.put("courseName", item.optString("title"));
							map.put("score", item.optString("score"));
							map.put("content", item.optString("content"));
							map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Long(item.optString("addtime")) * 1000)));
							map.put("teacher_name", item.optString("teacher_name"));
							map.put("teacher_path", item.optString("teacher_path"));
							map.put("teacher_homework", item.optString("homework"));
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyHomeWorkActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
