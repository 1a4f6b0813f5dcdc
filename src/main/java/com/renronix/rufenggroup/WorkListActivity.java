/*
 * Shows the homework submissions for one teacher's course and lets the teacher score them.
 * onCreate reads the stored login pair and the course details from the launching intent. onResume
 * empties the list and posts a request that fills it again. Tapping a row opens
 * CommentListActivity for that submission. getScore sends a score and then redraws only the
 * affected row if it is on screen. The shared list is filled only by the success callback of
 * getContent. It is read by the row click handler and, by position, in getScore.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renronix.rufenggroup.adapter.HomeWorkTeacherAdapter;
import com.renronix.rufenggroup.callback.DoScoreCallBack;
import com.renronix.rufenggroup.customview.CusProgressDialog;
import com.renronix.rufenggroup.model.HomeWork;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *作业列表
 */
public class WorkListActivity extends Activity implements View.OnClickListener,DoScoreCallBack {
	private ShareUtils share;
	/**
	 * Login credentials from the "User" shared preferences; every request in this class sends both
	 * as body parameters.
	 */
	private String uid,sign;
	private ImageView worklist_back;
	private ListView worklist_listview;
	/**
	 * Taken from the launching intent; homeworkName is never sent to the server and is copied into
	 * each row as its course name.
	 */
	private String teacherId,courseId,homeworkName;
	private HomeWorkTeacherAdapter adapter;
	/**
	 * Backs the adapter; getContent appends to it and the click handler indexes it by row
	 * position.
	 */
	private List<HomeWork> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worklist);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		Intent intent = getIntent();
		teacherId = intent.getStringExtra("teacherId");
		courseId = intent.getStringExtra("courseId");
		homeworkName = intent.getStringExtra("homeworkName");
		initView();
	}

	private void initView() {
		worklist_back = (ImageView) findViewById(R.id.worklist_back);
		worklist_back.setOnClickListener(this);
		worklist_listview = (ListView) findViewById(R.id.worklist_listview);
		list = new ArrayList<HomeWork>();
		// The activity is passed twice: once as the context and once as the DoScoreCallBack, so
		// the adapter can call getScore.
		adapter = new HomeWorkTeacherAdapter(this,list,this);
		worklist_listview.setAdapter(adapter);
		worklist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header views are added to this ListView, so the click position is the list
				// index itself; type "2" is sent with each submission id opened from here.
				startActivity(new Intent(WorkListActivity.this,CommentListActivity.class)
				.putExtra("hid",list.get(position).getWork_id())
				.putExtra("type","2"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.worklist_back:
			finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// getContent only appends, so clearing first keeps each return to the screen (for example
		// back from CommentListActivity) from doubling the rows.
		list.clear();
		adapter.notifyDataSetChanged();
		getContent();
	}

	// 获取内容
	private void getContent() {
		// The dialog is dismissed in both the failure and success callbacks, so it never outlives
		// the request.
		final CusProgressDialog dia = new CusProgressDialog(this, "加载中...");
		dia.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("ccid", courseId);
		params.addBodyParameter("teacher_id", teacherId);
		// 10000 is the timeout in milliseconds passed to the HTTP client.
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.HomeWorkList, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						dia.dismissDialog();
						Toast.makeText(WorkListActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dia.dismissDialog();
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							System.out.println("WorkListAC-getContent()-----------"+ obj.toString());
							// optInt returns 0 when "status" is missing, so only an explicit 1
							// counts as success; anything else shows the server's msg.
							int status = obj.optInt("status");
							String msg = obj.optString("msg");
							if (status == 1) {
								JSONObject result = obj.optJSONObject("result");
								JSONArray array = result.optJSONArray("works");
								// A missing "works" array shows the no-content toast, but an empty
								// array takes this branch and just leaves the list empty.
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject childObj = (JSONObject) array.opt(i);
										HomeWork model = new HomeWork();
										model.setWork_id(childObj.optString("id"));
										model.setWork_cname(homeworkName);
										model.setWork_uname(childObj.optString("wx_nickname"));
										model.setWork_content(childObj.optString("content"));
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										// addtime is in seconds and Date wants milliseconds, so
										// "1500000000" becomes 1500000000000 ms, formatted in the
										// device's time zone.
										String str = sdf.format(new Date(new Long(childObj.optString("addtime"))*1000));
										model.setWork_time(str);
										model.setWork_uphoto(childObj.optString("headimgurl"));
										model.setWork_score(childObj.optString("score"));
										model.setWork_commentnum(childObj.optString("comment_number"));
										list.add(model);
									}
									// One refresh after the whole loop redraws the list once
									// instead of once per row.
									adapter.notifyDataSetChanged();
								}else{
									Toast.makeText(WorkListActivity.this, "暂无内容",
											Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(WorkListActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void getScore(String id, String score,final int position) {
		final CusProgressDialog dia = new CusProgressDialog(this, "正在提交评价...");
		dia.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("id", id);
		params.addBodyParameter("score", score);
		
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.DoScore, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						dia.dismissDialog();
						Toast.makeText(WorkListActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dia.dismissDialog();
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							System.out.println("WorkListAC-getScore()-----------"+ obj.toString());
							
							int status = obj.optInt("status");
							String msg = obj.optString("msg");
							if (status == 1) {
								Toast.makeText(WorkListActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								//获取可视的第一个
				                int first = worklist_listview.getFirstVisiblePosition();
				                //检查你需要的view是否可见
				                if (position - first >= 0) {
				                    //获取指定位置view对象
				                    View view = worklist_listview.getChildAt(position - first);
									adapter.updateView(view, position);
				                }
							}else{
								Toast.makeText(WorkListActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
	}
	

}
