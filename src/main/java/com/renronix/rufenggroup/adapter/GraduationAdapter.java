/*
 * Renders certificate claim rows from maps holding graduation_cname, graduation_tname and
 * graduation_status, turning the status code into text through statusText.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renronix.rufenggroup.R;

import java.util.List;
import java.util.Map;

/**
 * 结业证申领：课程、讲师、状态
 */
public class GraduationAdapter extends ArrayAdapter<Map<String, String>> {

	public GraduationAdapter(Context context, List<Map<String, String>> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as it is; every field is set again below, so no old text
			// remains.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_graduation, null);
		}
		Map<String, String> item = getItem(position);
		((TextView) convertView.findViewById(R.id.graduation_cname)).setText(item.get("graduation_cname"));
		((TextView) convertView.findViewById(R.id.graduation_tname)).setText(item.get("graduation_tname"));
		((TextView) convertView.findViewById(R.id.graduation_status)).setText(statusText(item.get("graduation_status")));
		return convertView;
	}

	/** 0 未申请，1 审核中，2 已发证 */
	public static String statusText(String status) {
		// Comparing against the literal means a null status returns false here instead of
		// throwing, so null, "0" and any unknown value all give the not-applied text.
		if ("1".equals(status)) {
			return "审核中";
		} else if ("2".equals(status)) {
			return "已发证";
		}
		return "未申请";
	}
}
