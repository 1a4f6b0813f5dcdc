/*
 * Renders chat room messages: avatar and nickname from the message's string attributes, then the
 * text body and the time of day.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天室消息：头像、昵称、内容、时间
 */
public class MessageAdapter extends ArrayAdapter<EMMessage> {

	public MessageAdapter(Context context, List<EMMessage> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, null);
		}
		EMMessage message = getItem(position);
		// Defaults for when the attributes are missing: an empty avatar URL and the sender's id as
		// the name.
		String headPic = "";
		String nickname = message.getFrom();
		try {
			// getStringAttribute throws when a key is absent; if headPic is absent, nickname is
			// never read and both keep their defaults.
			headPic = message.getStringAttribute("headPic");
			nickname = message.getStringAttribute("nickname");
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		// The launcher icon is shown when the avatar load fails, including for the empty default.
		Glide.with(getContext()).load(headPic).centerCrop().error(R.drawable.ic_launcher).into((CircleImageView) convertView.findViewById(R.id.item_chatroom_uphoto));
		((TextView) convertView.findViewById(R.id.item_chatroom_uname)).setText(nickname);
		((TextView) convertView.findViewById(R.id.item_chatroom_content)).setText(message.getBody().getMessage());
		((TextView) convertView.findViewById(R.id.item_chatroom_time)).setText(new SimpleDateFormat("HH:mm").format(new Date(message.getMsgTime())));
		return convertView;
	}
}
