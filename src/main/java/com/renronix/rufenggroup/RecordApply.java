/*
 * Lists the user's course sign-ups with title, date, price and payment state, reading the result
 * array through UcenterListActivity.
 */
package com.renronix.rufenggroup;

import android.os.Bundle;

import com.renronix.rufenggroup.model.HttpModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报名记录：课程、日期、价格、支付状态
 */
public class RecordApply extends UcenterListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.layout.activity_recordapply, R.id.recordbaoming_back, R.id.recordbaoming_listview, R.layout.item_recordbaoming,
				new String[] { "bm_cname", "bm_date", "bm_price", "bm_status" },
				new int[] { R.id.record_bm_cname, R.id.record_bm_date, R.id.record_bm_price, R.id.record_bm_status }, HttpModel.getApplyList);
	}

	@Override
	protected JSONArray rows(JSONObject obj) {
		return obj.optJSONArray("result");
	}

	@Override
	protected void putRow(JSONObject item, Map<String, String> map) {
		map.put("bm_cname", item.optString("title"));
		map.put("bm_date", date("yyyy-MM-dd", item.optString("addtime")));
		// The price is shown as sent, with a yen sign in front, so "99" shows as ￥99.
		map.put("bm_price", "￥" + item.optString("price"));
		// Only pay_status 1 counts as paid; a missing field, which optInt reads as 0, or any other
		// value shows as unpaid.
		map.put("bm_status", item.optInt("pay_status") == 1 ? "已支付" : "未支付");
	}
}
