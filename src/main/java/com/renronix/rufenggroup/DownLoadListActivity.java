/*
 * Lists locally saved recordings from DataDao and lets the user play or delete them. initView
 * loads every record into list, which the adapter shares with the click handlers, so a ListView
 * position indexes straight into list. Tapping a row opens RecordPlayActivity when the file is on
 * disk, or removes the stored record when it is not. A local broadcast carrying an itemId
 * refreshes one visible row. Deletion requests arrive from the adapter through doDownLoadDel.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renronix.rufenggroup.adapter.DownLoadListAdapter;
import com.renronix.rufenggroup.callback.DownLoadDelCallBack;
import com.renronix.rufenggroup.customview.CustomAlertDialog;
import com.renronix.rufenggroup.db.DataDao;
import com.renronix.rufenggroup.model.RecordModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadListActivity extends Activity implements
		DownLoadDelCallBack {
	private ListView listView;
	/**
	 * Replaced in initView by the list from dao.getAllDownLoad(); that same object goes to the
	 * adapter, so removals here need notifyDataSetChanged afterwards.
	 */
	private List<RecordModel> list = new ArrayList<RecordModel>();
	private DataDao dao;
	private DownLoadListAdapter adapter;
	AlertDialog alert;
	private static final String INTENT_BROADCAST = "android.intent.action.MEDICAL_BROADCAST";
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver bordcastReceiver;
	private ImageView download_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);
		dao = new DataDao(this);
		dao.createDatabase();
		initView();
	}

	private void initView() {
		download_back = (ImageView) findViewById(R.id.download_back);
		download_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.download_listview);
		list = dao.getAllDownLoad();
		System.out.println("list------" + list.size());
		adapter = new DownLoadListAdapter(this, list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Whether the local file exists decides between opening the player with the
				// record's details and cleaning up the stored record.
				File file = new File(list.get(position).getFilePath());
				if (file.exists()) {
					startActivity(new Intent(DownLoadListActivity.this,
							RecordPlayActivity.class)
							.putExtra("courseName", list.get(position)
									.getCourseName())
							.putExtra("coursePath", list.get(position).getFilePath())
							.putExtra("filePathNet",
									list.get(position).getFilePathNet())
							.putExtra("fileName", list.get(position).getFileName())
							.putExtra("courseId", list.get(position).getCourseId()));
				} else {
					Toast.makeText(DownLoadListActivity.this,
							"找不到目标文件,请检查文件是否存在", Toast.LENGTH_SHORT)
							.show();
					dao.delDownLoadById(list.get(position).getFilePathNet());
				}
			}
		});
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENT_BROADCAST);
		bordcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without an itemId extra falls back to 0, the first row.
				int itemId = intent.getIntExtra("itemId", 0);
				updateView(itemId);
			}
		};
		// Paired with unregisterReceiver in onDestroy, which ties the receiver's lifetime to this
		// activity.
		broadcastManager.registerReceiver(bordcastReceiver, intentFilter);
	}

	/**
	 * itemId is a list position, but getChildAt counts only the rows on screen, so the first
	 * visible position is subtracted. With item 5 and first visible 3, child 2 is updated; item 2
	 * is skipped because it has scrolled above the screen.
	 */
	private void updateView(int itemId) {
		int visiblePosition = listView.getFirstVisiblePosition();
		if (itemId - visiblePosition >= 0) {
			View view = listView.getChildAt(itemId - visiblePosition);
			adapter.updateView(view, itemId);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true when the file existed at the time of the check, whatever delete() then does,
	 * and false for a missing path.
	 */
	public boolean delFile(String path) {
		boolean flag = false;

		File file = new File(path);
		if (file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	@Override
	public void doDownLoadDel(final int position) {
		CustomAlertDialog alert = new CustomAlertDialog(this, "提示", "是否删除本地录音？");
		alert.initView();
		alert.setItemClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The database record goes first; only when that succeeds is the file deleted and
				// the row dropped from list, so a failed database delete leaves both file and row
				// in place.
				boolean status = dao.delDownLoadById(list.get(position).getId());
				if (status) {
					if (delFile(list.get(position).getFilePath()) == true) {
						Toast.makeText(DownLoadListActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DownLoadListActivity.this,
								"删除失败，此文件不存在", Toast.LENGTH_SHORT).show();
					}
					list.remove(position); // 记录已从数据库删除
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(DownLoadListActivity.this, "删除失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(bordcastReceiver);
	}
}
