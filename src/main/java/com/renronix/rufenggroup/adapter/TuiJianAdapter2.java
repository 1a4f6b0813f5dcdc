/*
 * A text-only variant of the recommendation row: it inflates item_tuijian2 and binds just title,
 * date and view count from MyBaseAdapter's list, reusing rows through a Holder kept in the view
 * tag.
 */
package com.renronix.rufenggroup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.model.CourseModel;

import java.util.List;

/**
 * Rows are inflated with a null root, so the root layout's layout_* attributes are not applied.
 */
@SuppressLint("InflateParams") public class TuiJianAdapter2 extends MyBaseAdapter {

	public TuiJianAdapter2(Context context, List<CourseModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A local holder means no state is shared between binds, unlike adapters that keep one in
		// a field.
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = getLayoutInflater().inflate(R.layout.item_tuijian2, null);
			h.item_tuijian_title = (TextView) convertView.findViewById(R.id.item_tuijian_title);
			h.item_tuijian_date = (TextView) convertView.findViewById(R.id.item_tuijian_date);
			h.item_tuijian_looked = (TextView) convertView.findViewById(R.id.item_tuijian_looked);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		h.item_tuijian_title.setText(this.getList().get(position).getTitle());
		h.item_tuijian_date.setText(this.getList().get(position).getDate());
		h.item_tuijian_looked.setText(this.getList().get(position).getLooked());
		return convertView;
	}

	/**
	 * getView assigns only the three text fields; the image and zan fields stay null.
	 */
	private class Holder {
		ImageView item_tuijian_img;
		TextView item_tuijian_title;
		TextView item_tuijian_date;
		TextView item_tuijian_looked;
		TextView item_tuijian_zan;
	}
}
