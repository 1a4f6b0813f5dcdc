/*
 * Shared base for the live-room screens. A subclass sets chatroomId, courseId and courseName, then
 * calls initChatroom, which logs in to the chat server and joins the room; sending is allowed only
 * after the join succeeds. Messages are kept in emList: it is seeded from the stored conversation
 * on join, grows through the message listener and through local sends, and is drawn by one
 * MessageAdapter scrolled to its last row. showMembers posts the member-list request and shows the
 * answer in a BottomPopup built by showPopup. onDestroy removes the listener and leaves the room.
 */
package com.renronix.rufenggroup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.adapter.MessageAdapter;
import com.renronix.rufenggroup.adapter.OnlineMateAdapter;
import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.customview.BottomPopup;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.model.OnlineMate;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间（学生听课 TextureVideoActivity、老师讲课 CameraActivity）共用：聊天室、在线成员
 */
public abstract class LiveRoomActivity extends BaseActivity {
	protected ShareUtils share;
	/**
	 * Read once in onCreate. uid and sign go into each request body, and uname and uPhoto are
	 * attached to each sent message.
	 */
	protected String uid, sign, uname, uPhoto;
	/**
	 * Not set here. Each subclass must assign them before initChatroom and showMembers, since
	 * joining, filtering incoming messages and leaving the room all use chatroomId.
	 */
	protected String chatroomId, courseId, courseName;
	/**
	 * Changed only by the join callbacks. While it is false, the send button shows a toast instead
	 * of sending.
	 */
	private boolean isJoin;
	private ListView emListView;
	private EditText input;
	/**
	 * Backing list of the message adapter. Every change to it below runs on the UI thread, in a
	 * click or inside runOnUiThread, and is followed by notifyDataSetChanged.
	 */
	private List<EMMessage> emList = new ArrayList<EMMessage>();
	private MessageAdapter emAdapter;
	/**
	 * Kept so that onDestroy can unregister this same instance. It stays null when the join never
	 * succeeded.
	 */
	private EMMessageListener messageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		uname = share.getShared("uname_rfxs", "User");
		uPhoto = share.getShared("uicon_rfxs", "User");
	}

	/** 登录聊天服务器并加入聊天室，消息列表、输入框、发送按钮 */
	protected void initChatroom(int listId, int inputId, int sendId) {
		// The list, input and send-button ids come from the subclass layout, so this must run
		// after setContentView.
		emListView = (ListView) findViewById(listId);
		emAdapter = new MessageAdapter(this, emList);
		emListView.setAdapter(emAdapter);
		input = (EditText) findViewById(inputId);
		((Button) findViewById(sendId)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = input.getText().toString();
				// The join state is checked before the content, so an empty message typed before
				// the join reports the join failure.
				if (!isJoin) {
					Toast.makeText(LiveRoomActivity.this, "加入聊天室失败，请退出房间重试", Toast.LENGTH_SHORT).show();
				} else if ("".equals(content)) {
					Toast.makeText(LiveRoomActivity.this, "发送消息不能为空~", Toast.LENGTH_SHORT).show();
				} else {
					sendMessage(content);
				}
			}
		});
		// Uses the chat account name and password saved with the user. The join is attempted only
		// after the login succeeds, so a failed login leaves isJoin false and sending blocked.
		EMClient.getInstance().login(share.getShared("hxname_rfxs", "User"), share.getShared("hxpwd_rfxs", "User"), new EMCallBack() {
			@Override
			public void onSuccess() {
				// Loads the stored conversations so that the join step can read this room's
				// earlier messages.
				EMClient.getInstance().chatManager().loadAllConversations();
				joinChatRoom();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				showToast("登录聊天服务器失败！");
			}
		});
	}

	private void joinChatRoom() {
		// Each view or list change in these callbacks is posted with runOnUiThread rather than
		// done directly in the callback.
		EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, new EMValueCallBack<EMChatRoom>() {
			@Override
			public void onSuccess(EMChatRoom value) {
				isJoin = true;
				showToast("加入聊天室成功");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Seeds the list with the stored messages of this room before the listener
						// is registered, so older messages come first.
						emList.addAll(EMClient.getInstance().chatManager().getConversation(chatroomId, EaseCommonUtils.getConversationType(3), true).getAllMessages());
						refreshMessages();
					}
				});
				messageListener = new EMMessageListener() {
					@Override
					public void onMessageReceived(final List<EMMessage> messages) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (EMMessage message : messages) {
									// Keeps only chat-room messages addressed to this room. One
									// refresh follows the whole batch.
									if (message.getChatType() == EMMessage.ChatType.ChatRoom && chatroomId.equals(message.getTo())) {
										emList.add(message);
									}
								}
								refreshMessages();
							}
						});
					}

					@Override
					public void onCmdMessageReceived(List<EMMessage> messages) {
					}

					@Override
					public void onMessageRead(List<EMMessage> messages) {
					}

					@Override
					public void onMessageDelivered(List<EMMessage> messages) {
					}

					@Override
					public void onMessageChanged(EMMessage message, Object change) {
					}
				};
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Registers the listener only while the screen is alive. If the screen
						// were already destroyed, onDestroy would have run and the listener would
						// never be removed.
						if (!isDestroyed()) {
							EMClient.getInstance().chatManager().addMessageListener(messageListener);
						}
					}
				});
			}

			@Override
			public void onError(int error, String errorMsg) {
				isJoin = false;
				showToast("加入聊天室失败");
			}
		});
	}

	private void sendMessage(String content) {
		// Builds a text message to the room and marks it as a chat-room message. The sender's
		// picture and nickname are attached as attributes.
		EMMessage message = EMMessage.createTxtSendMessage(content, chatroomId);
		message.setChatType(EMMessage.ChatType.ChatRoom);
		message.setAttribute("headPic", uPhoto);
		message.setAttribute("nickname", uname);
		EMClient.getInstance().chatManager().sendMessage(message);
		// The input is cleared and the message is shown at once, without waiting for any send
		// result.
		input.setText("");
		emList.add(message);
		refreshMessages();
	}

	private void refreshMessages() {
		emAdapter.notifyDataSetChanged();
		// Scrolls to the newest row. With an empty list this passes -1.
		emListView.setSelection(emList.size() - 1);
	}

	/**
	 * Posts the toast to the UI thread so that chat callbacks can call it.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LiveRoomActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 在线成员：人数写入 numView，列表在底部弹窗中 */
	protected void showMembers(final TextView numView) {
		RequestParams params = new RequestParams();
		// Asks for the members of courseId, using the user's uid and sign.
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("ctid", courseId);
		new XutilsPost(this, params, HttpModel.MemberList, new NetCallBack() {
			@Override
			public void httpCallback(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("LiveRoom-MemberList------------" + obj.toString());
					// Any status other than 1 shows the server's msg, and no count or popup is
					// shown.
					if (obj.optInt("status") != 1) {
						Toast.makeText(LiveRoomActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray res = obj.optJSONArray("result");
					List<OnlineMate> mates = new ArrayList<OnlineMate>();
					// A missing result array gives an empty list, so the count shows 在线：0 and the
					// popup still opens.
					for (int i = 0; res != null && i < res.length(); i++) {
						JSONObject item = (JSONObject) res.opt(i);
						OnlineMate mate = new OnlineMate();
						mate.setUname(item.optString("wx_nickname"));
						mate.setPath(item.optString("headimgurl"));
						mates.add(mate);
					}
					numView.setText("在线：" + mates.size());
					// The popup content is inflated fresh on each call and filled with the course
					// name and the member rows.
					View view = View.inflate(LiveRoomActivity.this, R.layout.activity_onlinemate, null);
					((TextView) view.findViewById(R.id.online_course_name)).setText(courseName);
					((ListView) view.findViewById(R.id.online_listview)).setAdapter(new OnlineMateAdapter(LiveRoomActivity.this, mates));
					showPopup(view, R.id.online_back);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 底部弹窗，backId 关闭 */
	protected BottomPopup showPopup(View view, int backId) {
		// The back view inside the content dismisses the popup. The popup is also returned so that
		// callers can dismiss it themselves.
		final BottomPopup popup = new BottomPopup(this, view);
		view.findViewById(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// Anchored to the window's decor view.
		popup.showPopup(getWindow().getDecorView());
		return popup;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed first so that no more messages reach this screen's list. The
		// room is left whatever the join outcome was.
		if (messageListener != null) {
			EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		}
		EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
	}
}
