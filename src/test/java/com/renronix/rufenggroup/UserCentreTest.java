package com.renronix.rufenggroup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renronix.rufenggroup.utils.ShareUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** The user centre's own screens, and a signed call with a wrong sign. */
public class UserCentreTest extends AppTest {

	@Test
	public void profileLoadsAndSaves() throws Exception {
		signIn(STUDENT);
		final UcenterActivity activity = start(UcenterActivity.class, new Intent());
		final EditText name = (EditText) activity.findViewById(R.id.ucenter_et1);
		// The nickname field is filled only once the profile answer arrives, so the test waits on
		// it before reading any other field.
		waitFor("the profile", () -> "小李".equals(name.getText().toString()));
		assertEquals("李华", ((EditText) activity.findViewById(R.id.ucenter_et2)).getText().toString());
		name.setText("李小华");
		((EditText) activity.findViewById(R.id.ucenter_et4)).setText("li@school.example");
		activity.findViewById(R.id.ucenter_save).performClick();
		waitForToast("修改成功");
		assertEquals("li@school.example", ApiServer.state().getJSONArray("users").getJSONObject(1).getString("email"));
		// A successful save must also write the new nickname to the User preferences under
		// uname_rfxs.
		assertEquals("李小华", new ShareUtils(activity).getShared("uname_rfxs", "User"));
		// Saving again with an empty nickname checks the refused path, which shows its own toast
		// instead of the success one.
		name.setText("");
		activity.findViewById(R.id.ucenter_save).performClick();
		waitForToast("昵称不能为空");
		activity.findViewById(R.id.ucenter_goback).performClick();
	}

	@Test
	public void aWrongSignIsRefused() throws Exception {
		signIn(STUDENT);
		new ShareUtils(RuntimeEnvironment.getApplication()).addShared("sign_rfxs", "0123456789abcdef", "User");
		start(UcenterActivity.class, new Intent());
		waitForToast("签名错误，请重新登录");
	}

	@Test
	public void myHomeworkListsAndOpensTheLesson() throws Exception {
		signIn(STUDENT);
		ApiServer.state().getJSONArray("works").getJSONObject(0).put("uid", "2").put("score", "A");
		final MyHomeWorkActivity activity = start(MyHomeWorkActivity.class, new Intent());
		final ListView list = (ListView) activity.findViewById(R.id.myhomework_listview);
		waitFor("my homework", () -> list.getCount() == 1);
		// Row 0 is built straight from the adapter, so its fields can be read without the list
		// being laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第一课 执笔", text(row, R.id.item_homework_cname));
		assertEquals("A", text(row, R.id.item_homework_score));
		list.performItemClick(row, 0, 0);
		// Clicking the row must start WorkStuActivity with the lesson's course id and the
		// teacher's homework text as extras.
		Intent lesson = nextStarted();
		assertStarted(WorkStuActivity.class, lesson);
		assertEquals("101", lesson.getStringExtra("courseId"));
		assertEquals("临写“永”字十遍", lesson.getStringExtra("teacher_homework"));
	}

	@Test
	public void honoursNotesAndApplicationsList() throws Exception {
		signIn(STUDENT);
		final MyHonorActivity honors = start(MyHonorActivity.class, new Intent());
		final ListView honorList = (ListView) honors.findViewById(R.id.honor_listview);
		waitFor("my honour", () -> honorList.getCount() == 1);
		assertEquals("勤学之星", text(honorList.getAdapter().getView(0, null, honorList), R.id.honor_chenghao));

		final MyNoteActivity notes = start(MyNoteActivity.class, new Intent());
		final ListView noteList = (ListView) notes.findViewById(R.id.mynote_listview);
		waitFor("my note", () -> noteList.getCount() == 1);
		assertEquals("执笔要指实掌虚", text(noteList.getAdapter().getView(0, null, noteList), R.id.item_mynote_content));

		final RecordApply applies = start(RecordApply.class, new Intent());
		final ListView applyList = (ListView) applies.findViewById(R.id.recordbaoming_listview);
		waitFor("my application", () -> applyList.getCount() == 1);
		View row = applyList.getAdapter().getView(0, null, applyList);
		assertEquals("￥99.00", text(row, R.id.record_bm_price));
		assertEquals("已支付", text(row, R.id.record_bm_status));

		signIn(TEACHER);
		start(MyHonorActivity.class, new Intent());
		waitForToast("暂无内容");
	}
}
