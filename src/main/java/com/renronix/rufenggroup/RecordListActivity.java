/*
 * Fetches the recording list of one course by POST, shows it in a list, and stores download
 * progress reported through the UpdateCallback in a local database. onCreate reads the saved uid
 * and sign, the course id and name from the intent, opens the database and shows a loading dialog,
 * then initView binds an empty list to the adapter and starts the request. Each returned item
 * becomes a RecordModel whose local path is a downloaded copy when the database has it at progress
 * 100 and the file exists, otherwise the server path. Tapping a row opens RecordPlayActivity with
 * the local file if it exists, else the network path.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.adapter.RecordListAdapter;
import com.renronix.rufenggroup.callback.UpdateCallback;
import com.renronix.rufenggroup.customview.CusProgressDialog;
import com.renronix.rufenggroup.db.DataDao;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.model.RecordModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListActivity extends Activity implements UpdateCallback {

	private CusProgressDialog dia;
	private RecordListAdapter adapter;
	private ListView listView;
	/**
	 * Shared by reference with the adapter and filled only in onSuccess; the positions given to
	 * onItemClick and startProgress index into it.
	 */
	private List<RecordModel> list;
	private ShareUtils share;
	private String uid;
	private String sign;
	private String courseid_parent;
	private String courseName;
	private TextView recordlist_name;
	private ImageView back;
	private DataDao dao;
    /**
     * Action of the local broadcast sent on each in-progress update, carrying the row position as
     * "itemId".
     */
    private static final String INTENT_BROADCAST = "android.intent.action.MEDICAL_BROADCAST";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordlist);
		
		share=new ShareUtils(this);
		// Credentials from the "User" store, sent as body parameters with the list request.
		uid=share.getShared("uid_rfxs", "User");
		sign=share.getShared("sign_rfxs", "User");
		
		courseid_parent=getIntent().getStringExtra("courseid_parent");
		courseName=getIntent().getStringExtra("courseName");
		
		dao=new DataDao(this);
		// Created before the request because onSuccess and startProgress both query it.
		dao.createDatabase();
		
		dia=new CusProgressDialog(this, "加载中");
		// Stays up until either callback of getContent dismisses it.
		dia.showDialog();
		
		initView();
	}
	
	private void initView(){
		back=(ImageView)findViewById(R.id.recordlist_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		recordlist_name=(TextView)findViewById(R.id.recordlist_name);
		recordlist_name.setText(courseName);
		
		list=new ArrayList<RecordModel>();
		// The adapter gets this same list instance, so adding models and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter=new RecordListAdapter(this, list,this);
		listView=(ListView)findViewById(R.id.recordlist_listview);
		listView.setAdapter(adapter);
	
		getContent();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                //判断本地是否存在下载的录音文件
				String fpath=list.get(position).getFilePath();
                // The stored path may be a server path, which never exists as a local File, so
                // such rows fall back to getFilePathNet.
                File file=new File(fpath);
                if(file.exists())
				    fpath=list.get(position).getFilePath();
				else
				    fpath=list.get(position).getFilePathNet();
				
				startActivity(new Intent(RecordListActivity.this,RecordPlayActivity.class)
				.putExtra("courseName", courseName).putExtra("coursePath", fpath)
				.putExtra("filePathNet", list.get(position).getFilePathNet())
				.putExtra("fileName", list.get(position).getFileName()).putExtra("courseId", list.get(position).getId()));
			}
		});
	}
	
	private void getContent(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("cid", courseid_parent);
		// Connection timeout of 10000 ms.
		HttpUtils utils=new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, HttpModel.Record, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dia.dismissDialog();
				Toast.makeText(RecordListActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dia.dismissDialog();
				try {
					JSONObject obj=new JSONObject(arg0.result);
					System.out.println("RecordListAC-获取录音列表------------"+obj.toString());
					int  status=obj.optInt("status");
					String msg=obj.optString("msg");
					// Only status 1 is treated as success; any other value shows the server's msg.
					if(status==1){
						JSONArray result=obj.optJSONArray("result");
						if(result!=null){
							for(int i=0;i<result.length();i++){
								RecordModel model=new RecordModel();
								JSONObject item=(JSONObject)result.opt(i);
								String id=item.optString("id");
								String record_name=item.optString("record_name");
								String  addtime=item.optString("addtime");
								// addtime is in seconds and Date takes milliseconds, hence the
								// factor 1000; the day is formatted in the device's default time
								// zone.
								String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Long(addtime)*1000));
								String  record_time=item.optString("record_time");
								String filepath=item.optString("record_path");
								
								model.setId(id);
								model.setFileName(record_name);
								model.setDate(date);
								model.setFilePathNet(item.optString("record_path"));
								//判断是否已经下载
								if(isDownLoaded(filepath)){
									//判断本地是否存在下载的录音文件
									File file=new File(dao.getDownLoadPathById(filepath));
									// The database row can outlive the file, so a deleted download
									// falls back to the server path.
									if(file.exists())
										model.setFilePath(dao.getDownLoadPathById(filepath));
									else
										model.setFilePath(filepath);
								}
								else{
									model.setFilePath(filepath);
								}
								
								list.add(model);
							}
							// Called once after all items are added rather than per item.
							adapter.notifyDataSetChanged();
						}
						else{
							Toast.makeText(RecordListActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
						}
					}
					else
						Toast.makeText(RecordListActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// Parse errors are only logged; the dialog was already dismissed above.
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 记录下载进度
	 */
	@Override
	public void startProgress(int progress, int position,String recordId,String recordPath) {
		System.out.println("recordId------"+recordId);
		// Only progress strictly between 0 and 100 counts as in progress; 0, 100 or any value
		// outside the range takes the else branch.
		if(progress>0&&progress<100){
			// The first in-progress report inserts a row keyed by recordId, with no broadcast;
			// later reports update by the row's network path and broadcast.
			if(dao.getDownLoadForExist(recordId)==0){
				System.out.println("开始写入录音："+recordId+"-"+list.get(position).getFileName()+"-"+recordPath+"-"+list.get(position).getId()+"-"+courseName+"-"+progress);
				dao.addDownLoad(recordId,list.get(position).getFileName(),recordPath,list.get(position).getId(),courseName,progress);
			}
			else{
				System.out.println("正在写入录音："+recordId+"-"+list.get(position).getFileName()+"-"+recordPath+"-"+list.get(position).getFilePathNet()+"-"+courseName+"-"+progress);
				dao.updateDownLoad(list.get(position).getFilePathNet(), progress);
				
	            //发送下载进度更新的广播
	            Intent intent2 = new Intent(INTENT_BROADCAST);
	            intent2.putExtra("itemId", position);
	            LocalBroadcastManager.getInstance(RecordListActivity.this).sendBroadcast(intent2);
			}
		}
		else{
			// Final reports only update an existing row; storing 100 here is what makes
			// isDownLoaded true on the next load, so that load picks the local copy.
			dao.updateDownLoad(list.get(position).getFilePathNet(), progress);
			
			System.out.println("下载完毕"+dao.getDownLoad(recordId));
		}
	}

	//判断是否已经下载
	public boolean isDownLoaded(String recordId){
		// Any stored value other than 100, including partial progress, yields false.
		if(dao.getDownLoad(recordId)==100)
			return true;	//true 代表已经下载
		else
			return false;
	}
}
