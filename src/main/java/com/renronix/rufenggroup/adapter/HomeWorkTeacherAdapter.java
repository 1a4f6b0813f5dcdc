/*
 * Lists students' homework for the teacher, with four grade buttons on each row. A tap writes the
 * grade into that row's HomeWork and passes the work id, grade and position to DoScoreCallBack.
 * updateView copies a row's stored score into its score view, both during getView and when the
 * owner refreshes a single row.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.callback.DoScoreCallBack;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.renronix.rufenggroup.model.HomeWork;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 老师查看作业，按 A/B/C/D 打分
 */
public class HomeWorkTeacherAdapter extends ArrayAdapter<HomeWork> {
	/**
	 * Parallel to SCORES: the button at index i gives grade SCORES[i], so item_worklist_C gives
	 * "C".
	 */
	private static final int[] SCORE_IDS = { R.id.item_worklist_A, R.id.item_worklist_B, R.id.item_worklist_C, R.id.item_worklist_D };
	private static final String[] SCORES = { "A", "B", "C", "D" };
	private DoScoreCallBack mCallBack;

	public HomeWorkTeacherAdapter(Context context, List<HomeWork> list, DoScoreCallBack callBack) {
		super(context, 0, list);
		mCallBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_worklist, null);
		}
		HomeWork work = getItem(position);
		Glide.with(getContext()).load(work.getWork_uphoto()).centerCrop().into((CircleImageView) convertView.findViewById(R.id.item_worklist_uphoto));
		((TextView) convertView.findViewById(R.id.item_worklist_cname)).setText(work.getWork_cname());
		((TextView) convertView.findViewById(R.id.item_worklist_uname)).setText(work.getWork_uname());
		((TextView) convertView.findViewById(R.id.item_worklist_content)).setText(work.getWork_content());
		((TextView) convertView.findViewById(R.id.item_worklist_time)).setText(work.getWork_time());
		((TextView) convertView.findViewById(R.id.item_worklist_commentnum)).setText("评论：" + work.getWork_commentnum());
		// Shows this item's current score, so a recycled view does not keep another row's grade.
		updateView(convertView, position);
		for (int i = 0; i < SCORE_IDS.length; i++) {
			final String score = SCORES[i];
			// The listeners are set again on every bind so they capture this row's position, not
			// the position the recycled view had before.
			convertView.findViewById(SCORE_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The model is updated before the callback runs, so the grade is already in
					// the list when the owner is told.
					getItem(position).setWork_score(score);
					mCallBack.getScore(getItem(position).getWork_id(), score, position);
				}
			});
		}
		return convertView;
	}

	/** 打分成功后刷新这一行的分数 */
	public void updateView(View view, int position) {
		// A null view is skipped; the stored score still shows the next time that row is bound.
		if (view == null) {
			return;
		}
		((TextView) view.findViewById(R.id.item_worklist_score)).setText(getItem(position).getWork_score());
	}
}
