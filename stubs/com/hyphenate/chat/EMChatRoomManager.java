/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate): chat rooms kept in memory. A room exists once
 * someone joins it (its first member owns it); joins and exits reach the change listeners.
 */
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatRoomManager {
    private final Map<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
    private final List<EMChatRoomChangeListener> listeners = new ArrayList<EMChatRoomChangeListener>();

    public synchronized List<EMChatRoom> getAllChatRooms() {
        return new ArrayList<EMChatRoom>(rooms.values());
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callBack) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null || roomId == null || roomId.isEmpty()) {
            callBack.onError(201, "not logged in or no room");
            return;
        }
        EMChatRoom room;
        synchronized (this) {
            room = rooms.get(roomId);
            // In this stub, joining an unknown id creates the room with the joiner as owner; the
            // Hyphenate SDK reports an error for a room that does not exist.
            if (room == null) {
                room = new EMChatRoom(roomId, user);
                rooms.put(roomId, room);
            }
            if (!room.members.contains(user)) room.members.add(user);
        }
        for (EMChatRoomChangeListener l : new ArrayList<EMChatRoomChangeListener>(listeners)) {
            l.onMemberJoined(roomId, user);
        }
        callBack.onSuccess(room);
    }

    /**
     * Here fetchMembers is ignored and no server is asked, so only rooms joined in this process
     * are found.
     */
    public synchronized EMChatRoom fetchChatRoomFromServer(String roomId, boolean fetchMembers) throws HyphenateException {
        EMChatRoom room = rooms.get(roomId);
        if (room == null) throw new HyphenateException("chat room " + roomId + " not found");
        return room;
    }

    public void leaveChatRoom(String roomId) {
        String user = EMClient.getInstance().getCurrentUser();
        EMChatRoom room;
        synchronized (this) {
            room = rooms.get(roomId);
            if (room == null || !room.members.remove(user)) return;
        }
        for (EMChatRoomChangeListener l : new ArrayList<EMChatRoomChangeListener>(listeners)) {
            l.onMemberExited(roomId, roomId, user);
        }
    }

    synchronized void leaveAll() {
        for (String id : new ArrayList<String>(rooms.keySet())) leaveChatRoom(id);
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }
}
