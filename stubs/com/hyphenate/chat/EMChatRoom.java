/* Stand-in for the Hyphenate chat SDK (com.hyphenate): a chat room and who is in it. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {
    private final String owner;
    final List<String> members = new ArrayList<String>();

    EMChatRoom(String id, String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }
}
