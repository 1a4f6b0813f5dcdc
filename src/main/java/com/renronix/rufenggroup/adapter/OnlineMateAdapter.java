/*
 * Backs a list of online mates, each row showing a name and a round avatar that Glide loads from
 * the item's path. getView inflates item_onlinemate only for a new row and keeps its two views in
 * a Holder set as the view's tag, so a recycled row skips the lookups.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.renronix.rufenggroup.model.OnlineMate;
import com.bumptech.glide.Glide;

import java.util.List;

public class OnlineMateAdapter extends BaseAdapter {
	private Context mContext;
	private List<OnlineMate> mList;
	/**
	 * Holds the holder of the row currently being bound; every getView call overwrites it, so it
	 * carries nothing from one row to the next.
	 */
	private Holder holder = null;

	public OnlineMateAdapter(Context context, List<OnlineMate> list) {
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
		// The id is just the position, so it follows the row's place in the list, not the mate.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_onlinemate, null);
			holder = new Holder();
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_onlinemate_uname);
			holder.uphoto = (CircleImageView) convertView.findViewById(R.id.item_onlinemate_uphoto);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv1.setText(mList.get(position).getUname());
		// centerCrop scales the picture to fill the round view, cropping whatever overflows.
		Glide.with(mContext).load(mList.get(position).getPath()).centerCrop().into(holder.uphoto);
		return convertView;
	}

	private class Holder {
		TextView tv1;
		CircleImageView uphoto;
	}

}
