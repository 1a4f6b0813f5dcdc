/*
 * Shows downloaded recordings with name, date and a progress bar from 0 to 100, and reports delete
 * taps to its owner through DownLoadDelCallBack with the row position. updateView refreshes the
 * progress of every row from the DataDao database, keyed by each record's network file path.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.callback.DownLoadDelCallBack;
import com.renronix.rufenggroup.db.DataDao;
import com.renronix.rufenggroup.model.RecordModel;

import java.util.List;

/**
 * 下载列表：名称、进度、大小、删除
 */
public class DownLoadListAdapter extends ArrayAdapter<RecordModel> {
	private DownLoadDelCallBack mCallBack;
	private DataDao dao;

	public DownLoadListAdapter(Context context, List<RecordModel> list, DownLoadDelCallBack callBack) {
		super(context, 0, list);
		mCallBack = callBack;
		// The database is prepared once here so that updateView can query progress.
		dao = new DataDao(context);
		dao.createDatabase();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_download_list, null);
		}
		RecordModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.item_download_list_name)).setText(model.getFileName());
		((TextView) convertView.findViewById(R.id.item_download_list_date)).setText(model.getDate());
		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.item_download_progressbar);
		// With a max of 100, getProgress is read as a percentage.
		bar.setMax(100);
		bar.setProgress(model.getProgress());
		convertView.findViewById(R.id.item_download_list_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the position is passed on; removing the item and refreshing the list are
				// left to the callback.
				mCallBack.doDownLoadDel(position);
			}
		});
		return convertView;
	}

	/** 从数据库读出每一行的最新进度（广播里的位置是发送方列表的位置），随后的 notifyDataSetChanged 显示出来 */
	public void updateView(View view, int position) {
		// Refreshes every item, whatever view and position are passed in.
		for (int i = 0; i < getCount(); i++) {
			RecordModel model = getItem(i);
			model.setProgress(dao.getDownLoad(model.getFilePathNet()));
		}
	}
}
