/*
 * Lists all of the user's notes with their content, course title and time, reading the rows from
 * result.mynote in the reply.
 */
package com.renronix.rufenggroup;

import android.os.Bundle;

import com.renronix.rufenggroup.model.HttpModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的笔记（GetNote 不带课程，返回本人全部笔记）
 */
public class MyNoteActivity extends UcenterListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.layout.activity_mynote, R.id.mynote_back, R.id.mynote_listview, R.layout.item_mynote,
				new String[] { "mynote_content", "mynote_cname", "mynote_date" },
				new int[] { R.id.item_mynote_content, R.id.item_mynote_cname, R.id.item_mynote_date }, HttpModel.GetNote);
	}

	@Override
	protected JSONArray rows(JSONObject obj) {
		// The rows sit one level deeper than in the other list screens; a result that is not an
		// object gives null, which the base class treats as no content.
		JSONObject json = obj.optJSONObject("result");
		return json == null ? null : json.optJSONArray("mynote");
	}

	@Override
	protected void putRow(JSONObject item, Map<String, String> map) {
		map.put("mynote_content", item.optString("content"));
		map.put("mynote_cname", item.optString("title"));
		map.put("mynote_date", date("yyyy/MM/dd HH:mm:ss", item.optString("addtime")));
	}
}
