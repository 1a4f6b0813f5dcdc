/*
 * Stand-in for the Hyphenate chat service (com.hyphenate), a sign-in and chat service that is not
 * rebuilt here: an in-process client. Login fails on an empty name or password; callbacks come
 * on the calling thread, as the SDK's own may.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, EMCallBack callBack) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            callBack.onError(101, "invalid user name or password");
            return;
        }
        currentUser = userName;
        callBack.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        currentUser = null;
        chatroomManager.leaveAll();
        callBack.onSuccess();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }
}
