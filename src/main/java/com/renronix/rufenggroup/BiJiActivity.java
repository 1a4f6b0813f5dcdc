/*
 * Lists the notes for one course. courseName, courseId and type come from the Intent, and uid and
 * sign come from the "User" store written at login. initView builds the adapter over the list that
 * getContent returns. That list is still empty when returned and is filled later by the POST
 * callback, which then notifies the adapter. Each note becomes a row of content, nickname and
 * formatted time.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class BiJiActivity extends Activity {

	private ImageView back;

	private TextView record_course_name;

	private TextView record_upload;

	private ListView listView;

	private SimpleAdapter adapter;

	private List<Map<String, String>> list;

	private ShareUtils share;

	private String uid, sign, courseName, courseId, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biji);

		Intent intent = getIntent();
		courseName = intent.getStringExtra("courseName");
		courseId = intent.getStringExtra("courseId");
		type = intent.getStringExtra("type");

		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");

		System.out.println("courseId-" + courseId + "---" + courseName);

		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.biji_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.biji_listview);
		list = new ArrayList<Map<String, String>>();
		// getContent starts the request and hands back the list field, so the adapter and the
		// callback share one list object. The list must therefore be created before this call.
		adapter = new SimpleAdapter(BiJiActivity.this, getContent(), R.layout.item_biji, new String[] { "biji_content", "biji_uname", "biji_time" }, new int[] { R.id.item_biji_content, R.id.item_biji_uname, R.id.item_biji_time });
		listView.setAdapter(adapter);
	}

	private List<Map<String, String>> getContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		// The course id is sent under the key ccid, together with the type from the Intent.
		params.addBodyParameter("ccid", courseId);
		params.addBodyParameter("type", type);

		new XutilsPost(BiJiActivity.this, params, HttpModel.GetNote, new NetCallBack() {

			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("BiJiAc-getContent()------------" + obj.toString());

					String msg = obj.optString("msg");

					int status = obj.optInt("status");

					if (status == 1) {
						JSONObject json = obj.optJSONObject("result");
						JSONArray mynote = json.optJSONArray("mynote");
						// A missing mynote array shows the no-content toast. An empty array adds
						// nothing and shows no toast.
						if (mynote != null) {
							for (int i = 0; i < mynote.length(); i++) {
								JSONObject json0 = (JSONObject) mynote.opt(i);
								Map<String, String> map = new HashMap<String, String>();

								SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								String content = json0.optString("content");
								String uname = json0.optString("wx_nickname");
								// addtime is read as seconds and multiplied by 1000 to get
								// milliseconds for Date, e.g. 60 becomes 60000 ms.
								String date = format.format(new Date(new Long(json0.optString("addtime")) * 1000));

								map.put("biji_content", content);
								map.put("biji_uname", uname);
								map.put("biji_time", date);

								list.add(map);
							}
							// A single notify after the loop redraws all added rows at once.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(BiJiActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BiJiActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Returns before the response arrives, so the caller gets the list object, not its final
		// contents.
		return list;
	}

}
