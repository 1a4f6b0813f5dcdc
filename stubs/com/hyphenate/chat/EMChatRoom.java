/* Stand-in for the Hyphenate chat SDK (com.hyphenate): a chat room and who is in it. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {
    private final String id;
    private final String owner;
    final List<String> members = new ArrayList<String>();

    EMChatRoom(String id, String owner) {
        this.id = id;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMemberList() {
        return new ArrayList<String>(members);
    }
}
