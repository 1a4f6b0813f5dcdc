/*
 * Shows classmates' homework rows with an avatar loaded by Glide, plus course, score, name,
 * content, time and comment count from each HomeWork. Row views are looked up once per inflated
 * view and kept in a Holder tag, so recycled rows skip the lookups.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.renronix.rufenggroup.model.HomeWork;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 同学的作业
 */
public class HomeWorkAdapter extends ArrayAdapter<HomeWork> {

	public HomeWorkAdapter(Context context, List<HomeWork> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new view gets a new Holder stored as its tag, and a recycled view gets its Holder back
		// from the tag, so every convertView must come from this adapter.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_work_stu, null);
			holder = new Holder();
			holder.uphoto = (CircleImageView) convertView.findViewById(R.id.item_work_stu_uphoto);
			holder.cname = (TextView) convertView.findViewById(R.id.item_work_stu_cname);
			holder.score = (TextView) convertView.findViewById(R.id.item_work_stu_score);
			holder.uname = (TextView) convertView.findViewById(R.id.item_work_stu_uname);
			holder.content = (TextView) convertView.findViewById(R.id.item_work_stu_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_work_stu_time);
			holder.comment = (TextView) convertView.findViewById(R.id.item_work_stu_comment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HomeWork work = getItem(position);
		// The image is requested on every bind, so a recycled row shows the current item's avatar.
		Glide.with(getContext()).load(work.getWork_uphoto()).centerCrop().into(holder.uphoto);
		holder.cname.setText(work.getWork_cname());
		holder.score.setText(work.getWork_score());
		holder.uname.setText(work.getWork_uname());
		holder.content.setText(work.getWork_content());
		holder.time.setText(work.getWork_time());
		holder.comment.setText("评论：" + work.getWork_commentnum());
		return convertView;
	}

	/**
	 * Holds the seven views of one item_work_stu row.
	 */
	private class Holder {
		CircleImageView uphoto;
		TextView cname, score, uname, content, time, comment;
	}
}
