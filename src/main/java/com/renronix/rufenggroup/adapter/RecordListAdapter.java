/*
 * Lists downloadable recordings and downloads each as an .mp4, named after the recording, into
 * rufeng/download on external storage. Download state comes from DataDao, keyed by the recording's
 * network path: isDownLoaded looks for a stored value of 100 and isDownLoading for one above 0.
 * Progress is not drawn in getView; each download callback passes its percent, position, network
 * path and local file to the UpdateCallback given by the caller. createDatabase is called on the
 * DAO in the constructor, before any row can query it.
 */
package com.renronix.rufenggroup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.callback.UpdateCallback;
import com.renronix.rufenggroup.db.DataDao;
import com.renronix.rufenggroup.model.RecordModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RecordModel> mList;
	/**
	 * Replaced on each getView call, so it is captured into locals wherever a callback needs a
	 * row's views.
	 */
	private Holder holder = null;
	/**
	 * Every download callback except failure calls this without a null check, so the caller must
	 * supply one.
	 */
	private UpdateCallback mUpdateCallback;
	private ShareUtils share;
	DataDao dao;

	public RecordListAdapter(Context context, List<RecordModel> list, UpdateCallback uCallback) {
		mContext = context;
		mList = list;
		mUpdateCallback = uCallback;
		dao = new DataDao(mContext);
		dao.createDatabase();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_recordlist, null);
			holder = new Holder();
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_recordlist_name);
			holder.tv2 = (TextView) convertView.findViewById(R.id.item_recordlist_date);
			holder.tv3 = (TextView) convertView.findViewById(R.id.item_recordlist_download);
			holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.item_recordlist_progress);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		share = new ShareUtils(mContext);
		holder.tv1.setText(mList.get(position).getFileName());
		holder.tv2.setText(mList.get(position).getDate());

		// GONE hides the download view when DataDao holds 100 for this path, and its space
		// collapses.
		if (isDownLoaded(mList.get(position).getFilePathNet())) {
			holder.tv3.setVisibility(View.GONE);
		} else {
			holder.tv3.setVisibility(View.VISIBLE);
		}
		// Copied into a final local because the holder field will point at another row's holder by
		// the time the download callbacks run.
		final ProgressBar progressBar = holder.mProgressBar;
		holder.tv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// State is checked again at click time because the visibility set during bind may
				// no longer match DataDao.
				if (RecordListAdapter.this.isDownLoaded(mList.get(position).getFilePathNet())) {
					// 此录音已经存在
					System.out.println("此录音已存在");
					Toast.makeText(mContext, "文件已存在", Toast.LENGTH_SHORT).show();
				} else if (RecordListAdapter.this.isDownLoading(mList.get(position).getFilePathNet())) {
					// 已存在此下载任务
					System.out.println("此录音正在下载");
					Toast.makeText(mContext, "已存在此下载任务", Toast.LENGTH_SHORT).show();
				} else if (dao.getDownLoadCount() > 1) {
					Toast.makeText(mContext, "只能最多同时下载两个任务", Toast.LENGTH_SHORT).show();
				} else {
					// 加入下载列表
					String url = mList.get(position).getFilePath();
					String fileName = mList.get(position).getFileName();
					// The folder ends in a slash, so the target becomes folder + fileName +
					// ".mp4".
					final String local_url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rufeng/download/";
					// Refuses names that resolve outside the folder: fileName "../x" gives
					// ".../rufeng/download/../x.mp4", which canonicalises to ".../rufeng/x.mp4"
					// and fails the prefix test.
					if (!isInsideFolder(local_url, local_url + fileName + ".mp4")) {
						Toast.makeText(mContext, "下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						return;
					}

					HttpUtils hu = new HttpUtils();
					hu.download(url, local_url + fileName + ".mp4", new RequestCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							Toast.makeText(mContext, "已加入下载列表", Toast.LENGTH_SHORT).show();
							progressBar.setMax(100);
							// Reports 0 before any bytes arrive; the same path pair is sent on
							// every later update.
							mUpdateCallback.startProgress(0, position, mList.get(position).getFilePathNet(), local_url + mList.get(position).getFileName() + ".mp4");
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Multiplying before dividing keeps the long maths exact: 2500 of
							// 10000 bytes gives 250000 / 10000 = 25.
							int percent = (int) (100 * current / total);
							mUpdateCallback.startProgress(percent, position, mList.get(position).getFilePathNet(), local_url + mList.get(position).getFileName() + ".mp4");
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// Success always reports 100, the value isDownLoaded looks for in
							// DataDao.
							mUpdateCallback.startProgress(100, position, mList.get(position).getFilePathNet(), local_url + mList.get(position).getFileName() + ".mp4");
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Failure shows a toast only; the UpdateCallback hears nothing of it.
							Toast.makeText(mContext, "下载失败，请稍后重试！" + arg1, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		return convertView;
	}

	/**
	 * Callers pass the network path as id; only a stored value of exactly 100 counts as finished.
	 */
	public boolean isDownLoaded(String id) {
		// 是否存在this.id 的下载任务列表。查看此任务是否下载完成
		if (dao.getDownLoad(id) == 100) {
			return true;
		}
		return false;
	}

	/**
	 * True only when path, once ".." and links are resolved, lies strictly below folder; the
	 * folder itself fails because a separator must follow the base. Any IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Any value above 0 counts, so a finished download (100) also matches; the click handler
	 * checks isDownLoaded first so finished files get their own message.
	 */
	public boolean isDownLoading(String id) {
		// 是否存在this.id 的下载任务列表
		if (dao.getDownLoading(id) > 0) {
			return true;
		}
		return false;
	}

	public static class Holder {
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public ProgressBar mProgressBar;
	}

	/**
	 * Despite extending Thread, its work runs in onClick: it downloads row poi and drives the
	 * given bar and label directly instead of going through the UpdateCallback.
	 */
	class MyDownLoadThread extends Thread implements android.view.View.OnClickListener {
		private TextView tv;
		private ProgressBar pBar;
		private int poi;

		public MyDownLoadThread(ProgressBar pBar, TextView tv, int poi) {
			this.pBar = pBar;
			this.tv = tv;
			this.poi = poi;
		}

		@Override
		public void onClick(View v) {
			String url = mList.get(poi).getFilePath();
			String fileName = mList.get(poi).getFileName();
			String local_url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rufeng/download/";
			if (!isInsideFolder(local_url, local_url + fileName + ".mp4")) {
				Toast.makeText(mContext, "下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				return;
			}

			HttpUtils hu = new HttpUtils();
			// The two true flags are xUtils' autoResume and autoRename options for the download.
			hu.download(url, local_url + fileName + ".mp4", true, true, new RequestCallBack<File>() {

				@Override
				public void onStart() {
					super.onStart();
					Toast.makeText(mContext, "onStart", Toast.LENGTH_SHORT).show();
					pBar.setMax(100);
					// notifyDataSetChanged rebinds every row, which sets each download view's
					// visibility again from DataDao.
					notifyDataSetChanged();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
					tv.setText("下载中");
					int percent = (int) (100 * current / total);
					pBar.setProgress(percent);
					notifyDataSetChanged();
					Toast.makeText(mContext, "onLoading" + percent, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					tv.setText("下载完成");
					notifyDataSetChanged();
					Toast.makeText(mContext, "onSuccess", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					notifyDataSetChanged();
					Toast.makeText(mContext, "下载失败，请稍后重试！" + arg1, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
