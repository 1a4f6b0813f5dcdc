/*
 * Shows a student one course's homework: the teacher's header and assignment, the student's own
 * submission, and the classmates' submissions. onCreate reads the login and profile values from
 * preferences and the course and teacher details from the intent extras. initView then builds two
 * header views and fixes hid to a sentinel based on whether an assignment exists. Each onResume
 * reloads from the server; if the student has submitted, the load fills the second header and
 * replaces hid with the submission id. That hid value then decides whether the share button
 * fetches a share link and opens the WeChat share popup.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WechatHelper;

import com.renronix.rufenggroup.adapter.HomeWorkAdapter;
import com.renronix.rufenggroup.callback.shareResultCallBack;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.renronix.rufenggroup.customview.CusProgressDialog;
import com.renronix.rufenggroup.customview.ShareBottomPopWindow;
import com.renronix.rufenggroup.model.HomeWork;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.MobShareUtils;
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

public class WorkStuActivity extends Activity implements View.OnClickListener {
	private ShareUtils share;
	/**
	 * uphoto and username are the logged-in student's own avatar and name from preferences, shown
	 * in the student's own submission header.
	 */
	private String uid, sign,uphoto,username;
	private ImageView back,work_stu_share;
	private ListView listView;
	/**
	 * hid is "-1" when the teacher set no assignment and "0" when one exists but the student has
	 * not submitted. After a load that finds a submission it is that submission's server id.
	 * getShareUrl and the second header's click handler both read it.
	 */
	private String courseId,courseName, hid,teacher_name,teacher_path,teacher_homework;
	private HomeWorkAdapter adapter;
	private List<HomeWork> list;
	/**
	 * headview01 shows the teacher and headview02 shows the assignment plus the student's own
	 * submission; both sit above the classmates' rows.
	 */
	private View headview01,headview02;
	private TextView cname,uname;
	private CircleImageView ucenter_uphoto;
	private TextView work_stu_cname,work_stu_content;
	private Button work_stu_btn;
	private CircleImageView head2_uphoto;
	private TextView head2_cname,head2_content,head2_time,head02_uname;
	private TextView head2_score,head2_commentnum;
	/**
	 * head02_ll1 and head02_ll2 are swapped by getContent: ll1 is visible while there is no own
	 * submission, ll2 once one exists.
	 */
	private LinearLayout head02_ll1,head02_ll2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_stu);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		uphoto = share.getShared("uicon_rfxs", "User");
		username = share.getShared("uname_rfxs", "User");
		Bundle bundle = getIntent().getExtras();
		courseId = bundle.getString("courseId");
		courseName = bundle.getString("courseName");
		teacher_name = bundle.getString("teacher_name");
		teacher_path = bundle.getString("teacher_path");
		teacher_homework = bundle.getString("teacher_homework");
		System.out.println("teacher_path----"+teacher_path+"teacher_homework---"+teacher_homework);
		initView();
		
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.work_stu_back);
		back.setOnClickListener(this);
		work_stu_share = (ImageView) findViewById(R.id.work_stu_share);
		work_stu_share.setOnClickListener(this);
		cname = (TextView) findViewById(R.id.work_stu_name);
		cname.setText(courseName);
		listView = (ListView) findViewById(R.id.work_stu_listview);
		list = new ArrayList<HomeWork>();
		adapter = new HomeWorkAdapter(this, list);
		
		// Inflated with a null parent because the ListView attaches it as a header.
		headview01 =  View.inflate(this, R.layout.work_stu_header1, null);
		uname = (TextView) headview01.findViewById(R.id.work_stu_uname);
		uname.setText(teacher_name);
		ucenter_uphoto = (CircleImageView) headview01.findViewById(R.id.work_stu_uphoto);
		Glide.with(this).load(teacher_path).centerCrop().into(ucenter_uphoto);
		
		headview02 =  View.inflate(this, R.layout.work_stu_header2, null);
		
		head02_ll1 = (LinearLayout) headview02.findViewById(R.id.head2_ll1);
		head02_ll2 = (LinearLayout) headview02.findViewById(R.id.head2_ll2);
		work_stu_cname = (TextView) headview02.findViewById(R.id.work_stu_cname);
		work_stu_content = (TextView) headview02.findViewById(R.id.work_stu_content);
		work_stu_cname.setText(courseName);
		work_stu_content.setText(teacher_homework);
		work_stu_btn = (Button) headview02.findViewById(R.id.work_stu_btn);
		work_stu_btn.setOnClickListener(this);
		
		head2_uphoto = (CircleImageView) headview02.findViewById(R.id.head2_uphoto);
		head2_cname = (TextView) headview02.findViewById(R.id.head2_cname);
		head02_uname = (TextView) headview02.findViewById(R.id.head2_uname);
		head2_content = (TextView) headview02.findViewById(R.id.head2_content);
		head2_time = (TextView) headview02.findViewById(R.id.head2_time);
		head2_score = (TextView) headview02.findViewById(R.id.head2_score);
		head2_commentnum = (TextView) headview02.findViewById(R.id.comment_number);
		
		// An empty assignment text means nothing is assigned: the button is made unclickable and
		// hid becomes "-1". Otherwise the button opens DoWorkStuActivity and hid starts at "0".
		if ("".equals(teacher_homework)) {//老师没有布置作业
			work_stu_btn.setText("老师还没布置作业");
			work_stu_btn.setClickable(false);
			headview02.setEnabled(false);
			hid = "-1";
		}else{
			work_stu_btn.setText("立即完成");
			work_stu_btn.setClickable(true);
			// The header stays disabled in both branches; only getContent enables it, after it
			// finds an own submission.
			headview02.setEnabled(false);
			hid = "0";
		}
		
		
		listView.setAdapter(adapter);
		// Two headers are added in this order, so adapter row 0 is at ListView position 2.
		listView.addHeaderView(headview01);
		listView.addHeaderView(headview02);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 前两项是头部视图
				if (position < 2) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("hid", list.get(position-2).getWork_id());
				bundle.putString("type", "1");
				bundle.putString("comm_uname", list.get(position-2).getWork_uname());
				bundle.putString("comm_photo", list.get(position-2).getWork_uphoto());
				bundle.putString("comm_content", list.get(position-2).getWork_content());
				bundle.putString("comm_date", list.get(position-2).getWork_time());
				// The comment count is given the same label prefix getContent puts on the header's
				// count, so CommentListActivity gets the same format from either entry point.
				bundle.putString("comm_commnum", "评论："+list.get(position-2).getWork_commentnum());
				bundle.putString("comm_score", list.get(position-2).getWork_score());
				startActivity(new Intent(WorkStuActivity.this,CommentListActivity.class).putExtras(bundle));
			}
		});

		// Sends the student's own submission, read back from the header's text views, with the
		// current hid.
		headview02.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("hid", hid);
				bundle.putString("type", "1");
				bundle.putString("comm_uname", head2_cname.getText().toString());
				bundle.putString("comm_photo", uphoto);
				bundle.putString("comm_content", head2_content.getText().toString());
				bundle.putString("comm_date", head2_time.getText().toString());
				bundle.putString("comm_commnum", head2_commentnum.getText().toString());
				bundle.putString("comm_score", head2_score.getText().toString());
				startActivity(new Intent(WorkStuActivity.this,CommentListActivity.class).putExtras(bundle));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before getContent stops rows from being appended twice when the screen returns,
		// e.g. after submitting in DoWorkStuActivity.
		list.clear();
		adapter.notifyDataSetChanged();
		getContent();
	}
	
	//获取内容
	private void getContent(){
		final CusProgressDialog dia = new CusProgressDialog(this, "加载中...");
		dia.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		// The course id is sent under the key "id" here.
		params.addBodyParameter("id", courseId);
		System.out.println("uid:"+uid+"ccid:"+courseId);
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.HomeWorkContent, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						dia.dismissDialog();
						Toast.makeText(WorkStuActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dia.dismissDialog();
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							System.out.println("WorkStuActivity-getContent()-----------"+ obj.toString());
							int status = obj.optInt("status");
							String msg = obj.optString("msg");
							if (status == 1) {
								//我自己的回复
								JSONObject result = obj.optJSONObject("result");
								// result.myHomeWork.myworke holds the student's own submission; if
								// it is absent, ll1 stays visible and hid keeps its sentinel.
								JSONObject homework = result.optJSONObject("myHomeWork");
								JSONObject myworke = homework.optJSONObject("myworke");
								if (myworke == null) {
									head02_ll1.setVisibility(View.VISIBLE);
									head02_ll2.setVisibility(View.GONE);
								}else{
									head02_ll1.setVisibility(View.GONE);
									head02_ll2.setVisibility(View.VISIBLE);
									Glide.with(WorkStuActivity.this).load(uphoto).crossFade().into(head2_uphoto);
									head2_cname.setText(username);
									head2_content.setText(myworke.optString("content"));
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									// addtime is in seconds; multiplying by 1000 gives the
									// milliseconds Date expects, e.g. 1500000000 becomes
									// 1500000000000.
									String str = sdf.format(new Date(new Long(myworke.optString("addtime"))*1000));
									head2_time.setText(str);
									head2_score.setText(myworke.optString("score"));
									head2_commentnum.setText("评论："+myworke.optString("comment_number"));
									// The real submission id replaces the "-1"/"0" sentinel, so
									// sharing and the header click now target this submission.
									hid = myworke.optString("id");
									headview02.setEnabled(true);
								}
								// classmate entries are appended after the own-submission header
								// is filled; a missing array leaves the list as cleared by
								// onResume.
								JSONArray array = result.optJSONArray("classmate");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject childObj = (JSONObject) array.opt(i);
										HomeWork model = new HomeWork();
										model.setWork_id(childObj.optString("id"));
										// Each classmate row gets the assignment text as its
										// course-name field.
										model.setWork_cname(teacher_homework);
										JSONObject userobj = childObj.optJSONObject("userInfo");
										// Name and avatar come from the nested userInfo object,
										// not from the entry itself.
										model.setWork_uname(userobj.optString("wx_nickname"));
										model.setWork_content(childObj.optString("content"));
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String str = sdf.format(new Date(new Long(childObj.optString("addtime"))*1000));
										model.setWork_time(str);
										model.setWork_uphoto(userobj.optString("headimgurl"));
										model.setWork_score(childObj.optString("score"));
										model.setWork_commentnum(childObj.optString("comment_number"));
										list.add(model);
									}
									adapter.notifyDataSetChanged();
								}
							}else{
								Toast.makeText(WorkStuActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
		
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shares only when hid holds a real submission id; see getShareUrl.
		case R.id.work_stu_share:
			getShareUrl();
			break;

		case R.id.work_stu_back:
			finish();
			break;
		// Only the course id and name are passed; the assignment text is not forwarded.
		case R.id.work_stu_btn://点击做作业内容
			startActivity(new Intent(WorkStuActivity.this, DoWorkStuActivity.class)
					.putExtra("courseId", courseId)
					.putExtra("courseName", courseName));
			break;
		default:
			break;
		}
	}
	
	private void getShareUrl() {
		// Both sentinels are checked before any network call, so only a real submission id is ever
		// sent as sid.
		if ("-1".equals(hid)) {
			Toast.makeText(this, "老师还没布置作业", Toast.LENGTH_SHORT).show();
		}else if("0".equals(hid)){
			Toast.makeText(this, "请完成作业后再分享", Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("sign", sign);
			// type "3" with sid set to the submission id asks the server for this submission's
			// share link.
			params.addBodyParameter("type", "3");
			params.addBodyParameter("sid", hid);
			HttpUtils utils = new HttpUtils(10000);
			utils.send(HttpRequest.HttpMethod.POST, HttpModel.ShareUrl, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String errorMsg) {
							Toast.makeText(WorkStuActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject obj;
							try {
								obj = new JSONObject(responseInfo.result);
								System.out.println("WorkStuAc-getShareUrl()------------------" + obj.toString());
								String msg = obj.optString("msg");
								int status = obj.optInt("status");
								if (status == 1) {
									String result = obj.optString("result");
									String Url = HttpModel.Url;
									// The link is HttpModel.Url, a dot, and the returned result
									// string, joined with no other change.
									String shareUrl = Url+"."+result;
									showShare(shareUrl);
								} else {
									Toast.makeText(WorkStuActivity.this, msg,Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	/**
	 * Builds a bottom popup with two share targets; both send the same title, text, image and
	 * link, and differ only in the MobShareUtils method called.
	 */
	private void showShare(final String shareUrl) {
		final ShareBottomPopWindow shareBottomPopWindow = new ShareBottomPopWindow(
				this);
		shareBottomPopWindow.initPopWindow();
		shareBottomPopWindow
				.setItemClickListener(new ShareBottomPopWindow.onPopupWindowItemClickListener() {
					@Override
					public void onItemClick(int id) {
						WechatHelper.ShareParams shareParams;
						MobShareUtils mob;
						// The share thumbnail is a fixed path under the server base URL, not the
						// student's avatar.
						String ShareImageUrl = HttpModel.Url
								+ "Public/Home/images/ic_launcher.png";
						String ShareText = "儒风学社向您发出邀请";
						String ShareTitle = "儒风学社";
						switch (id) {
						// This option calls ShareToWeixin; the popup is closed after the call, and
						// the share result arrives later through the callback toast.
						case R.id.dialog_share_rl1:
							shareParams = new WechatHelper.ShareParams();
							shareParams.setTitle(ShareTitle);
							shareParams.setImageUrl(ShareImageUrl);
							shareParams.setText(ShareText);
							shareParams.setUrl(shareUrl);
							shareParams.setShareType(4);

							mob = new MobShareUtils(
									WorkStuActivity.this,
									shareParams, new shareResultCallBack() {
										@Override
										public void callBackResult(String result) {
											System.out.println("RecordPlay-showShare------"+ result);
											Toast.makeText(
													WorkStuActivity.this,
													result, Toast.LENGTH_SHORT)
													.show();
										}
									});
							mob.ShareToWeixin();
							shareBottomPopWindow.dissPopWindow();
							break;
						// Same parameters as the case above; only the MobShareUtils call differs
						// (ShareToWeinxinFriend), and this callback only shows the toast.
						case R.id.dialog_share_rl2:
							shareParams = new WechatHelper.ShareParams();
							shareParams.setTitle(ShareTitle);
							shareParams.setImageUrl(ShareImageUrl);
							shareParams.setText(ShareText);
							shareParams.setUrl(shareUrl);
							shareParams.setShareType(4);

							mob = new MobShareUtils(
									WorkStuActivity.this,
									shareParams, new shareResultCallBack() {
										@Override
										public void callBackResult(String result) {
											Toast.makeText(
													WorkStuActivity.this,
													result, Toast.LENGTH_SHORT)
													.show();
										}
									});
							mob.ShareToWeinxinFriend();

							shareBottomPopWindow.dissPopWindow();
							break;
						}
					}
				});

	}

	
}
