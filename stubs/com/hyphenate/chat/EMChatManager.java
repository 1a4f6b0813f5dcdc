/* Stand-in for the Hyphenate chat SDK (com.hyphenate): conversations kept in memory. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation c = conversations.get(id);
        if (c == null && createIfNotExists) {
            c = new EMConversation(id, type);
            conversations.put(id, c);
        }
        return c;
    }

    /** Keeps the sent message in its room's conversation; the sender's own listeners are not called, as in the SDK. */
    public void sendMessage(EMMessage message) {
        saveMessage(message);
    }

    /** Another member's message reaching this client: kept in its conversation and handed to the listeners. */
    public void receive(EMMessage message) {
        saveMessage(message);
        List<EMMessage> one = new ArrayList<EMMessage>();
        one.add(message);
        for (EMMessageListener l : new ArrayList<EMMessageListener>(listeners)) {
            l.onMessageReceived(one);
        }
    }

    public void saveMessage(EMMessage message) {
        getConversation(message.getTo(), EMConversation.EMConversationType.ChatRoom, true).insert(message);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
