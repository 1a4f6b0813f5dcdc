/* Stand-in for the Hyphenate chat SDK (com.hyphenate): a text message with string attributes. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum ChatType { Chat, GroupChat, ChatRoom }

    private final EMTextMessageBody body;
    private final String to;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<String, String>();
    private ChatType chatType = ChatType.Chat;
    private String from;

    private EMMessage(String content, String to) {
        this.body = new EMTextMessageBody(content);
        this.to = to;
        this.from = EMClient.getInstance().getCurrentUser();
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(content, to);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    /**
     * Only string values can be set in this stub, unlike the Hyphenate SDK, whose EMMessage also
     * takes int, long, boolean and JSON attribute values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        String value = attributes.get(key);
        if (value == null) throw new HyphenateException("attribute " + key + " not found");
        return value;
    }
}
