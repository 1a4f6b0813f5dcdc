/*
 * Lists courses with title, date and view count, plus a purchase button whose look follows
 * getIsbuy. Rows are recycled through a Holder kept in the view tag. For the handled purchase
 * values the button's visibility, text, colour and listener are set again on each bind, so a
 * reused row does not carry another course's button state.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.model.CourseModel;

import java.util.List;

public class TeacherAdapter extends BaseAdapter {
	private Context mContext;
	private List<CourseModel> mList;
	private Holder holder = null;

	public TeacherAdapter(Context context, List<CourseModel> list) {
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
		// The id is the position, not anything taken from the course.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (null == view) {
			view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_teacher, null);
			holder = new Holder();
			holder.tv1 = (TextView) view.findViewById(R.id.item_teacher_name);
			holder.tv2 = (TextView) view.findViewById(R.id.item_teacher_date);
			holder.tv3 = (TextView) view.findViewById(R.id.item_teacher_look);
			holder.btn = (Button) view.findViewById(R.id.item_teacher_btn);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.tv1.setText(mList.get(position).getTitle());
		holder.tv2.setText(mList.get(position).getDate());
		holder.tv3.setText(mList.get(position).getLooked());
		// 1 means bought, 0 not bought, -1 a trial that hides the button. Both visible branches
		// set VISIBLE again because a recycled row may have been a trial row. Any other value
		// leaves the button as the recycled row last had it.
		if (mList.get(position).getIsbuy() == 1) {
			// 已经购买 0未购买 -1为试听
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setText("您已购买");
			holder.btn.setTextColor(mContext.getResources().getColor(R.color.gray));
			// Cleared so a recycled row that was "not bought" cannot keep its click action.
			holder.btn.setOnClickListener(null);
		} else if (mList.get(position).getIsbuy() == 0) {
			// 未购买
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setText("点击购买");
			holder.btn.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "111", Toast.LENGTH_SHORT).show();
				}
			});
		} else if (mList.get(position).getIsbuy() == -1) {
			// 试听
			holder.btn.setVisibility(View.GONE);
		}

		return view;
	}

	private class Holder {
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
		private Button btn;
	}

	public void updateView() {

	}
}
