/*
 * Loads and edits the user's profile. onCreate reads uid and sign from shared preferences, getInfo
 * fills the avatar and four text fields, and the save button posts the edited fields back. FIELDS
 * and ets are parallel arrays, so field i is always read into and saved from text box i. A
 * successful save also stores the new nickname locally.
 */
package com.renronix.rufenggroup;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：昵称、姓名、手机号、邮箱
 */
public class UcenterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The order matters: index i pairs with ets[i], and each string is used both as the response
	 * key and as the request parameter name.
	 */
	private static final String[] FIELDS = { "wx_nickname", "truename", "mobile", "email" };
	private EditText[] ets;
	private CircleImageView ucenter_uphoto;
	private ShareUtils share;
	private String uid, sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucenter);
		share = new ShareUtils(this);
		// Read from the User preferences; both values go with every request from this screen.
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		findViewById(R.id.ucenter_goback).setOnClickListener(this);
		findViewById(R.id.ucenter_save).setOnClickListener(this);
		ucenter_uphoto = (CircleImageView) findViewById(R.id.ucenter_uphoto);
		// Built in the same order as FIELDS: et1 nickname, et2 real name, et3 mobile, et4 email.
		ets = new EditText[] { (EditText) findViewById(R.id.ucenter_et1), (EditText) findViewById(R.id.ucenter_et2),
				(EditText) findViewById(R.id.ucenter_et3), (EditText) findViewById(R.id.ucenter_et4) };
		getInfo();
	}

	private void getInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		new XutilsPost(this, params, HttpModel.GetInfo, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("UcenterActivity-getInfo()-------------" + obj.toString());
					// Only status 1 fills the form; any other status shows the server msg and
					// leaves the fields as they are.
					if (obj.optInt("status") == 1) {
						JSONObject res = obj.optJSONObject("result");
						// If the image fails to load, the launcher icon is shown in its place.
						Glide.with(UcenterActivity.this).load(res.optString("headimgurl")).fitCenter().error(R.drawable.ic_launcher).into(ucenter_uphoto);
						for (int i = 0; i < FIELDS.length; i++) {
							ets[i].setText(res.optString(FIELDS[i]));
						}
					} else {
						Toast.makeText(UcenterActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the trimmed text of every field under its FIELDS name, empty fields included.
	 */
	private void doSave() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		for (int i = 0; i < FIELDS.length; i++) {
			params.addBodyParameter(FIELDS[i], ets[i].getText().toString().trim());
		}
		new XutilsPost(this, params, HttpModel.AlterInfo, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("UcenterActivity-doSave()-------------" + obj.toString());
					if (obj.optInt("status") == 1) {
						// Saved under uname_rfxs so other readers of that preference see the new
						// nickname; this happens only when the server accepts the save.
						share.addShared("uname_rfxs", ets[0].getText().toString().trim(), "User");
					}
					// msg is shown for success and failure alike.
					Toast.makeText(UcenterActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ucenter_goback:
			finish();
			break;
		case R.id.ucenter_save:
			doSave();
			break;
		}
	}
}
