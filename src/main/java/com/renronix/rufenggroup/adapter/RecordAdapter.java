/*
 * Lists the user's recordings with name, date and duration, and lets each row be opened or
 * published. Tapping the name posts a RecordModel on the default EventBus for whichever subscriber
 * listens. Tapping the publish view opens a confirm dialog, and only its positive button POSTs the
 * id, the row's current name and status "1", with the stored uid and sign, to
 * HttpModel.AlertRecordName. The server's msg is then shown as a toast.
 */
package com.renronix.rufenggroup.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.model.RecordModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<RecordModel> mList;
	/**
	 * Scratch reference to the holder being bound; it is replaced on each getView call.
	 */
	private Holder holder = null;

	public RecordAdapter(Context context, List<RecordModel> list) {
		mContext = context;
		mList = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_record, null);
			holder = new Holder();
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_record_name);
			holder.tv2 = (TextView) convertView.findViewById(R.id.item_record_date);
			holder.tv3 = (TextView) convertView.findViewById(R.id.item_record_duration);
			holder.tv4 = (TextView) convertView.findViewById(R.id.item_record_sub);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv1.setText(mList.get(position).getFileName());
		holder.tv2.setText(mList.get(position).getDate());
		holder.tv3.setText(mList.get(position).getDuration());
		// Only getIsfabu equal to "1" hides the publish view; any other value, null included,
		// shows it. INVISIBLE keeps its space so the row does not reflow.
		if ("1".equals(mList.get(position).getIsfabu())) {
			holder.tv4.setVisibility(View.INVISIBLE);
		} else {
			holder.tv4.setVisibility(View.VISIBLE);
		}
		// name view of this row; the holder field changes as other rows are bound
		final TextView nameView = holder.tv1;
		holder.tv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured per bind, and listeners are set again on every bind, so a
				// recycled row always acts on the item it last showed. The name is read from the
				// view at click time.
				uploadRecord(mList.get(position).getId(), nameView.getText().toString());
			}
		});
		holder.tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new RecordModel carries only the id, so subscribers can rely on no other
				// field.
				RecordModel rm = new RecordModel();
				rm.setId(mList.get(position).getId());
				EventBus.getDefault().post(rm);
			}
		});
		return convertView;
	}

	private class Holder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}

	/**
	 * Builds a cancelable confirm dialog; the negative button only closes it, and no request is
	 * sent unless the positive one is pressed.
	 */
	private void uploadRecord(final String rid, final String rname) {
		new AlertDialog.Builder(mContext).setCancelable(true).setTitle("是否发布此课程？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				RequestParams params = new RequestParams();
				// uid and sign are fetched through ShareUtils at the moment of confirming, not
				// when the row was bound.
				params.addBodyParameter("uid", new ShareUtils(mContext).getShared("uid_rfxs", "User"));
				params.addBodyParameter("sign", new ShareUtils(mContext).getShared("sign_rfxs", "User"));
				params.addBodyParameter("id", rid);
				params.addBodyParameter("record_name", rname);
				// record_status is sent as "1", the same value getIsfabu must hold for the publish
				// view to be hidden.
				params.addBodyParameter("record_status", "1");
				// xUtils takes this as the connection timeout in milliseconds, so the request
				// gives up after ten seconds without a connection.
				HttpUtils hu = new HttpUtils(10000);
				hu.send(HttpRequest.HttpMethod.POST, HttpModel.AlertRecordName, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The library's error text is shown to the user as it is.
						Toast.makeText(mContext, arg1, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result);
							System.out.println("uploadRecord------------" + obj.toString());
							// Both status branches show msg in the same way; a body that is not
							// JSON is only printed as a stack trace and no toast appears.
							int status = obj.optInt("status");
							String msg = obj.optString("msg");
							if (status == 1) {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).show();
	}

}
