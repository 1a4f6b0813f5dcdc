/*
 * Shows a header built from Intent extras (photo, name, content, date, score) above a paged list
 * of comments fetched for the hid extra. Loading restarts at page 1 from onResume and from
 * pull-to-refresh, and scrolling to the end while idle asks for page p. Each getContent call takes
 * a new number in lastRequest, and a callback whose number is no longer the latest returns at
 * once. As a result, only the newest request touches the spinner, the list and the page counter.
 * When type is "1", a button opens DoCommentActivity for the same hid.
 */
package com.renronix.rufenggroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.customview.CircleImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends Activity {
	
	private ImageView back;
	
	private TextView commentlist_sub;
	
	private ListView listView;

	private List<Map<String, String>> list;

	private SimpleAdapter adapter;

	private ShareUtils share;

	private String hid,type,uid,sign;
	
	/**
	 * The next page to request. It is reset to 1 on each reload and advanced only after a page's
	 * comments have been added.
	 */
	private int p=1;
	/**
	 * Counts getContent calls. Callbacks compare against it to drop replies to requests that a
	 * newer one has replaced.
	 */
	private int lastRequest;
	
	private Bundle bundle;
	
	private TextView commentlist_comment;
	
	private SwipeRefreshLayout refresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);

		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		
		bundle=getIntent().getExtras();
		hid = bundle.getString("hid");
		type = bundle.getString("type");
		
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		back = (ImageView) findViewById(R.id.commentlist_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View view = View.inflate(CommentListActivity.this, R.layout.header_comment, null);
		CircleImageView commentlist_uphoto = (CircleImageView) view.findViewById(R.id.commentlist_uphoto);
		TextView commentlist_cname = (TextView) view.findViewById(R.id.commentlist_cname);
		TextView commentlist_content = (TextView) view.findViewById(R.id.commentlist_content);
		TextView commentlist_time = (TextView) view.findViewById(R.id.commentlist_time);
		commentlist_comment = (TextView) view.findViewById(R.id.commentlist_comment);
		TextView commentlist_score = (TextView) view.findViewById(R.id.commentlist_score);
		
		Glide.with(this).load(bundle.getString("comm_photo")).centerCrop().into(commentlist_uphoto);
		commentlist_cname.setText(bundle.getString("comm_uname"));
		commentlist_content.setText(bundle.getString("comm_content"));
		commentlist_time.setText(bundle.getString("comm_date"));
		commentlist_score.setText(bundle.getString("comm_score"));

		refresh = (SwipeRefreshLayout)findViewById(R.id.commentlist_swipe);
		refresh.setColorScheme(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Clearing and notifying before the fetch empties the screen at once, so old rows
				// are not shown while page 1 loads.
				list.clear();
				adapter.notifyDataSetChanged();
				p=1;
				getContent();		
			}
		});
		
		commentlist_sub = (TextView) findViewById(R.id.commentlist_sub);
		if("1".equals(type)){
			commentlist_sub.setVisibility(View.VISIBLE);
		}else{
			commentlist_sub.setVisibility(View.GONE);
		}
		commentlist_sub.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CommentListActivity.this.startActivity(new Intent(CommentListActivity.this, DoCommentActivity.class).putExtra("hid", hid));
			}
			
		});
		listView = (ListView) findViewById(R.id.commentlist_listview);
		list = new ArrayList<Map<String, String>>();
		adapter = new SimpleAdapter(CommentListActivity.this, list, R.layout.item_commentlist, new String[] { "item_commentlist_uname", "item_commentlist_content", "item_commentlist_time" }, new int[] { R.id.item_commentlist_uname, R.id.item_commentlist_content, R.id.item_commentlist_time });
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The header is adapter position 0, so the last visible position plus one counts
				// the header. For example, with 10 comments and the last row visible, 10+1=11 >
				// 10, which requests the next page. scrollState 0 is the idle state.
				int lastPosition = listView.getLastVisiblePosition() + 1;
				if(scrollState==0 && lastPosition>list.size()){
					getContent();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		listView.addHeaderView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		list.clear();
		adapter.notifyDataSetChanged();
		p=1;
		getContent();
	}
	
	private List<Map<String, String>> getContent() {
		// Incremented before sending, so each reply checks its own number against the latest. For
		// example, with requests 1 and 2 in flight, reply 1 returns early and leaves the spinner
		// to reply 2.
		final int request = ++lastRequest; // 只取最后一次请求的结果
		refresh.setRefreshing(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("hid", hid);
		params.addBodyParameter("p",p+"");
		HttpUtils http = new HttpUtils(10*1000);
		http.send(HttpRequest.HttpMethod.POST, HttpModel.CommentList, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (request != lastRequest) return;
				refresh.setRefreshing(false);
				Toast.makeText(CommentListActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (request != lastRequest) return;
				refresh.setRefreshing(false);
				try {
					JSONObject obj = new JSONObject(arg0.result);
					System.out.println("CommentListAC-getContent()-----------"+obj.toString());
					int status = obj.optInt("status");
					String msg = obj.optString("msg");
					if (status == 1) {
						JSONObject res = obj.optJSONObject("result");
						int pageTotal = res.optInt("pageTotal");
						// Example: with pageTotal 3 and pages 1 to 3 loaded, p is 4. The next
						// request gets this toast and p stays at 4, so each further scroll to the
						// end shows it again.
						if(p>pageTotal){
							Toast.makeText(CommentListActivity.this, "已加载全部内容", Toast.LENGTH_SHORT).show();
						}else{
							JSONArray commentList = res.optJSONArray("commentList");
							if (commentList != null) {
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								for (int i = 0; i < commentList.length(); i++) {
									JSONObject comment = (JSONObject) commentList.opt(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("item_commentlist_content", comment.optString("content"));
									// The nickname sits inside a nested userInfo object of each
									// comment.
									map.put("item_commentlist_uname", comment.optJSONObject("userInfo").optString("wx_nickname"));
									// addtime is in seconds and is multiplied by 1000 to get
									// milliseconds for Date.
									String date = format.format(new Date(new Long(comment.optString("addtime")) * 1000));
									map.put("item_commentlist_time", date);
									list.add(map);
								}
								// Shows the number of rows loaded so far, so it grows page by page
								// rather than giving a server total.
								commentlist_comment.setText("评论："+list.size());
								// p advances only when commentList was present. A page without it
								// is requested again on the next scroll to the end.
								p++;
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						Toast.makeText(CommentListActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		return list;
	}

}
