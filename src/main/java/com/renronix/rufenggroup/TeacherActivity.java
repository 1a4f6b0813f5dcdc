/*
 * Shows one teacher's profile and three lists of that teacher's items, all filled from a single
 * POST request. onCreate reads the stored uid and sign and the member_id extra, then initView
 * binds the views, attaches empty lists to adapters and calls getContent. getContent's success
 * callback fills the header views, appends parsed items to the lists and notifies each adapter.
 * Tapping a row in any list opens CourseActivity, with extras that depend on which list was
 * tapped.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.adapter.TeacherAdapter;
import com.renronix.rufenggroup.adapter.TuiJianAdapter2;
import com.renronix.rufenggroup.customview.ListViewForScrollView;
import com.renronix.rufenggroup.model.CourseModel;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.bumptech.glide.Glide;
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

public class TeacherActivity extends Activity implements AdapterView.OnItemClickListener {
	private ImageView back, headimg, level;
	private TextView teacher_tname, teacher_name, teacher_introduce;
	private ListViewForScrollView teacher_list1, teacher_list2, teacher_list3;
	private TeacherAdapter adapter1;
	private TuiJianAdapter2 adapter2;
	private TeacherAdapter adapter3;
	/**
	 * Each list is handed to its adapter in initView and only appended to in the callback, so the
	 * adapter sees new rows after notifyDataSetChanged; onItemClick also reads list2 directly.
	 */
	private List<CourseModel> list1, list2, list3;
	private ShareUtils share;
	/**
	 * uid and sign come from storage under the "User" name and member_id from the launching
	 * intent; all three are sent unchanged as request body parameters.
	 */
	private String uid, sign, member_id;
	private ScrollView teacher_sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		member_id = getIntent().getStringExtra("member_id");
		// Must run after setContentView, since initView looks up every view by id in that layout.
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.teacher_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headimg = (ImageView) findViewById(R.id.teacher_img);
		level = (ImageView) findViewById(R.id.teacher_level);
		
		teacher_sv = (ScrollView) findViewById(R.id.teacher_sv);
		teacher_sv.smoothScrollTo(0, 0);
		
		teacher_tname = (TextView) findViewById(R.id.teacher_tname);
		teacher_name = (TextView) findViewById(R.id.teacher_name);
		teacher_introduce = (TextView) findViewById(R.id.teacher_introduce);
		
		// The lists are created before the adapters because each adapter is given these exact
		// instances to display.
		list1 = new ArrayList<CourseModel>();
		list2 = new ArrayList<CourseModel>();
		list3 = new ArrayList<CourseModel>();
		teacher_list1 = (ListViewForScrollView) findViewById(R.id.teacher_listview1);
		adapter1 = new TeacherAdapter(this, list1);
		teacher_list1.setAdapter(adapter1);
		// All three lists share this activity as their click listener; onItemClick tells them
		// apart by the parent view's id.
		teacher_list1.setOnItemClickListener(this);
		
		teacher_list2 = (ListViewForScrollView) findViewById(R.id.teacher_listview2);
		adapter2 = new TuiJianAdapter2(this, list2);
		teacher_list2.setAdapter(adapter2);
		teacher_list2.setOnItemClickListener(this);
		
		teacher_list3 = (ListViewForScrollView) findViewById(R.id.teacher_listview3);
		adapter3 = new TeacherAdapter(this, list3);
		teacher_list3.setAdapter(adapter3);
		teacher_list3.setOnItemClickListener(this);
		
		// The request runs once per onCreate; results are appended without clearing, so calling
		// this again would duplicate rows.
		getContent();
	}
	
	private void getContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("member_id", member_id);
		System.out.println(uid+"---"+"***"+"---"+member_id);
		// The 10000 passed here is the connection timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpModel.GetTeacherInfo, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				// On failure only the exception message is shown, and all three lists stay empty.
				Toast.makeText(TeacherActivity.this, arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				try {
					
					JSONObject response = new JSONObject(arg0.result);
					System.out.println("TeacherAc-----getContent()--"+response.toString());
					// optInt gives 0 when status is missing, so only an explicit 1 is treated as
					// success; any other value shows msg instead.
					int status = response.optInt("status");
					String msg = response.optString("msg");
						if (status == 1) {
						JSONObject obj = response.optJSONObject("result");
						JSONObject userInfo = obj.optJSONObject("userInfo");
						teacher_tname.setText(userInfo.optString("teacher_name")+"的专栏");
						teacher_name.setText(userInfo.optString("teacher_name"));
						teacher_introduce.setText(userInfo.optString("teacher_intro"));
						
						String teacher_pic_path = userInfo.optString("teacher_pic_path");
						// Glide loads the picture URL, shows icon_noimg if loading fails, and
						// center-crops the result into headimg.
						Glide.with(TeacherActivity.this).load(teacher_pic_path).error(R.drawable.icon_noimg).centerCrop().into(headimg);
						
						String teacher_level = userInfo.optString("teacher_level");
						// Only "1" to "5" change the level icon; any other value, including an
						// empty one, leaves the layout's image as it is.
						switch (teacher_level) {
						case "1":
							level.setImageResource(R.drawable.icon_level01);
							break;
						case "2":
							level.setImageResource(R.drawable.icon_level02);
							break;
						case "3":
							level.setImageResource(R.drawable.icon_level03);
							break;
						case "4":
							level.setImageResource(R.drawable.icon_level04);
							break;
						case "5":
							level.setImageResource(R.drawable.icon_level05);
							break;
						}
						
						// optJSONArray returns null when the key is absent, in which case this
						// section is skipped and list1 stays empty.
						JSONArray Course_list = obj.optJSONArray("Course_list");
						if (Course_list != null) {
							
							for (int i = 0; i < Course_list.length(); i++) {
								JSONObject cObj = (JSONObject) Course_list.opt(i);
								String course_cid = cObj.optString("id");
								String course_title = cObj.optString("title");
								String start_time = cObj.optString("start_time");
								// start_time holds seconds since the epoch, so it is multiplied by
								// 1000 for Date's milliseconds and formatted in the default time
								// zone; for example "86400" becomes 86400000 ms, which is
								// 1970/01/02 in UTC.
								String sTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(new Long(start_time) * 1000));
								String end_time = cObj.optString("end_time");
								String eTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(new Long(end_time) * 1000));
								// Joins the two dates with a hyphen, for example
								// 1970/01/02-1970/01/03.
								String course_date = sTime+"-"+eTime;
								int is_buy = cObj.optInt("is_goumai");
								String course_looktime = cObj.optString("view");
								CourseModel course = new CourseModel();
								// Items in this list keep their id through setCid, which the first
								// onItemClick branch later reads back.
								course.setCid(course_cid);
								course.setTitle(course_title);
								course.setDate(course_date);
								course.setLooked(course_looktime);
								course.setIsbuy(is_buy);
								course.setIszhuanLan(1);
								list1.add(course);
							}
							
							adapter1.notifyDataSetChanged();
						}
						
						JSONArray wenzhang = obj.optJSONArray("wenzhang");
						if (wenzhang != null) {
							
							for (int i = 0; i < wenzhang.length(); i++) {
								JSONObject cObj = (JSONObject) wenzhang.opt(i);
								String course_cid = cObj.optString("id");
								String course_title = cObj.optString("title");
								String start_time = cObj.optString("addtime");
								String sTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(new Long(start_time) * 1000));
								String course_looktime = cObj.optString("view");
								CourseModel course = new CourseModel();
								// Unlike the other two lists, this one stores the id through setId
								// and a single addtime date, because onItemClick reads getId for
								// list2.
								course.setId(course_cid);
								course.setTitle(course_title);
								course.setDate(sTime);
								course.setLooked(course_looktime);
								course.setIszhuanLan(1);
								list2.add(course);
							}
							
							adapter2.notifyDataSetChanged();
						}
						
						// The third list comes from the Course_list array nested in the wei_info
						// object, not from the top-level one used for list1.
						JSONArray Courselist = obj.optJSONObject("wei_info").optJSONArray("Course_list");
						if (Courselist != null) {
							
							for (int i = 0; i < Courselist.length(); i++) {
								JSONObject cObj = (JSONObject) Courselist.opt(i);
								String course_cid = cObj.optString("id");
								String course_title = cObj.optString("title");
								String start_time = cObj.optString("start_time");
								String sTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(new Long(start_time) * 1000));
								String end_time = cObj.optString("end_time");
								String eTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(new Long(end_time) * 1000));
								String course_date = sTime+"-"+eTime;
								String course_looktime = cObj.optString("view");
								CourseModel course = new CourseModel();
								course.setCid(course_cid);
								course.setTitle(course_title);
								course.setDate(course_date);
								course.setLooked(course_looktime);
								// isbuy is set to a fixed -1 here instead of a value from the
								// response, although list3 uses the same adapter class as list1.
								course.setIsbuy(-1);
								course.setIszhuanLan(1);
								list3.add(course);
							}
							
							adapter3.notifyDataSetChanged();
						}
					} else {
						
						Toast.makeText(TeacherActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse errors are only printed; no toast is shown for them.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// url stays empty when the chosen item's id is "0".
		String url = "";
		switch (parent.getId()) {
		case R.id.teacher_listview1:
		case R.id.teacher_listview3:
			// list1 and list3 share this branch, since both hold CourseModel items keyed by cid;
			// the item comes from the tapped list's adapter.
			CourseModel course = (CourseModel) parent.getItemAtPosition(position);
			if (!"0".equals(course.getCid())) {
				// For example, cid "12" and uid "5" give HttpModel.Url followed by
				// "index.php?s=/Home/Public/bm/id/12/uid/5.html".
				url = HttpModel.Url + "index.php?s=/Home/Public/bm/id/" + course.getCid() + "/uid/" + uid + ".html";
			}
			startActivity(new Intent(this, CourseActivity.class).putExtra("id", "0").putExtra("cid", course.getCid()).putExtra("newcid", "0").putExtra("url", url).putExtra("is_zl", course.getIszhuanLan()));
			break;
		case R.id.teacher_listview2:
			// This branch indexes list2 by the click position, so each position must match a list2
			// index.
			if (!"0".equals(list2.get(position).getId())) {
				url = HttpModel.Url + "index.php?s=/Home/Public/bm/id/" + list2.get(position).getId() + "/uid/" + uid + ".html";
			}
			// This mirrors the other branch: the item's id goes into "id" and cid is sent as "0".
			startActivity(new Intent(this, CourseActivity.class).putExtra("id", list2.get(position).getId()).putExtra("cid", "0").putExtra("newcid", "0").putExtra("url", url).putExtra("is_zl", list2.get(position).getIszhuanLan()));
			break;
		}
	}

	@Override
	protected void onResume() {
		// Nothing is reloaded on resume, so returning from CourseActivity shows the rows loaded in
		// onCreate.
		super.onResume();
	}
}
