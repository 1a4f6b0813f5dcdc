/*
 * Shows the user's honors, each with a course title, a date and the honor title, read from the
 * result array through UcenterListActivity.
 */
package com.renronix.rufenggroup;

import android.os.Bundle;

import com.renronix.rufenggroup.model.HttpModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的荣誉
 */
public class MyHonorActivity extends UcenterListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.layout.activity_myhonor, R.id.honor_back, R.id.honor_listview, R.layout.item_honor,
				new String[] { "honor_coursename", "honor_date", "honor_chenghao" },
				new int[] { R.id.honor_coursename, R.id.honor_date, R.id.honor_chenghao }, HttpModel.getHonorList);
	}

	@Override
	protected JSONArray rows(JSONObject obj) {
		return obj.optJSONArray("result");
	}

	@Override
	protected void putRow(JSONObject item, Map<String, String> map) {
		map.put("honor_coursename", item.optString("title"));
		// addtime is in whole seconds and is shown as year-month-day only.
		map.put("honor_date", date("yyyy-MM-dd", item.optString("addtime")));
		map.put("honor_chenghao", item.optString("honor"));
	}
}
