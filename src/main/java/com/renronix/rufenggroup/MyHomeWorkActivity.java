/*
 * Lists the user's homework across courses through the shared UcenterListActivity flow, mapping
 * each result row to course, score, content and date. A tapped row opens WorkStuActivity with that
 * row's course and teacher details.
 */
package com.renronix.rufenggroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renronix.rufenggroup.model.HttpModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的作业，点击进入该课的作业页
 */
public class MyHomeWorkActivity extends UcenterListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The from keys and to view ids are paired by position: courseName fills
		// item_homework_cname, score fills item_homework_score, and so on.
		initList(R.layout.activity_myhomework, R.id.myhomework_back, R.id.myhomework_listview, R.layout.item_myhomework,
				new String[] { "courseName", "score", "content", "date" },
				new int[] { R.id.item_homework_cname, R.id.item_homework_score, R.id.item_homework_content, R.id.item_homework_date }, HttpModel.getMyWorkList);
		// listView is assigned inside initList, so the listener can only be attached after that
		// call.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyHomeWorkActivity.this, WorkStuActivity.class);
				// Copies these five keys, which putRow fills for every row, into extras with the
				// same names.
				for (String key : new String[] { "courseId", "courseName", "teacher_name", "teacher_path", "teacher_homework" }) {
					intent.putExtra(key, list.get(position).get(key));
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected JSONArray rows(JSONObject obj) {
		return obj.optJSONArray("result");
	}

	@Override
	protected void putRow(JSONObject item, Map<String, String> map) {
		// The course id comes from ccid, and the homework text is kept under teacher_homework for
		// the next screen.
		map.put("courseId", item.optString("ccid"));
		map.put("courseName", item.optString("title"));
		map.put("score", item.optString("score"));
		map.put("content", item.optString("content"));
		map.put("date", date("yyyy-MM-dd HH:mm:ss", item.optString("addtime")));
		map.put("teacher_name", item.optString("teacher_name"));
		map.put("teacher_path", item.optString("teacher_path"));
		map.put("teacher_homework", item.optString("homework"));
	}
}
