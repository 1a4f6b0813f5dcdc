/*
 * Shows the user's certificate applications as rows of string maps built from the server reply.
 * initView binds the adapter to the shared list once. Each onResume re-reads the stored uid and
 * sign, clears the list and calls getContent, so rows are reloaded rather than appended to old
 * ones. getContent posts the credentials through XutilsPost to HttpModel.getApplyList and fills
 * list from the "result" array.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renronix.rufenggroup.adapter.GraduationAdapter;
import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结业证申领
 */
public class GraduationActivity extends Activity{
	private ListView listView;
	private ImageView back;
	private ShareUtils share;
	private String uid,sign;
	private GraduationAdapter adapter;
	/**
	 * Shared with GraduationAdapter; the map keys written in getContent are the ones the adapter
	 * receives.
	 */
	private List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graduation);
		share=new ShareUtils(GraduationActivity.this);
		uid=share.getShared("uid_rfxs", "User");
		sign=share.getShared("sign_rfxs", "User");
		initView();
	}
	private void initView() {
		back=(ImageView) findViewById(R.id.graduation_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=(ListView) findViewById(R.id.graduation_listview);
		adapter=new GraduationAdapter(GraduationActivity.this, list);
		listView.setAdapter(adapter);
	}
	
	private void getContent(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		new XutilsPost(GraduationActivity.this, params, HttpModel.getApplyList,new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj=new JSONObject(result);
					System.out.println("结业证申领--------"+obj.toString());
					int status=obj.optInt("status");
					if(1==status){
						// A reply whose status is not 1 leaves the list empty with no message;
						// only a missing "result" array shows the empty-content toast.
						JSONArray res=obj.optJSONArray("result");
						if(res!=null){
							for(int i=0;i<res.length();i++){
								JSONObject item=(JSONObject) res.opt(i);
								Map<String, String> map=new HashMap<String, String>();
								map.put("cid", item.optString("cid"));
								map.put("graduation_cname", item.optString("title"));
								map.put("graduation_tname", item.optString("jiangshi_name"));
								// The int is turned into a string, so a missing credential_status
								// becomes "0".
								map.put("graduation_status", item.optInt("credential_status")+"");
								list.add(map);
							}
							// One notifyDataSetChanged after the loop refreshes the view once for
							// all added rows.
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(GraduationActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		share=new ShareUtils(GraduationActivity.this);
		uid=share.getShared("uid_rfxs", "User");
		sign=share.getShared("sign_rfxs", "User");
		// Clearing before getContent keeps rows from piling up each time the screen resumes, for
		// example after returning from another activity.
		list.clear();
		adapter.notifyDataSetChanged();
		getContent();
	}
}
