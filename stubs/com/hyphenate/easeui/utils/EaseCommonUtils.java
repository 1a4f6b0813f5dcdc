/* Stand-in for Hyphenate's easeui EaseCommonUtils: only the conversation type look-up the app calls. */
package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMConversation;

public class EaseCommonUtils {
    /** 1: single chat, 2: group, anything else: chat room. */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) return EMConversation.EMConversationType.Chat;
        if (chatType == 2) return EMConversation.EMConversationType.GroupChat;
        return EMConversation.EMConversationType.ChatRoom;
    }
}
