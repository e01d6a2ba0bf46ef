/*
 * Data holder pairing a list of current chats with a list of past chats; both start null and are
 * set independently through their setters. equals() and hashCode() compare both lists by content,
 * treating two nulls as equal. A ChatLists used as a hash key therefore changes its hash if either
 * list is replaced or altered.
 */
package com.bralevex.android.models;

import java.util.List;

/**
 * Lists of past and current chat for a given user.
 */
public class ChatLists {

    List<Chat> chatList;
    List<Chat> pastChatList;

    /**
     * A subclass that overrides this can refuse equality with a plain ChatLists, keeping equals()
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ChatLists;
    }

    public ChatLists() {
    }

    public List<Chat> getChatList() {
        return this.chatList;
    }

    public List<Chat> getPastChatList() {
        return this.pastChatList;
    }

    public void setChatList(final List<Chat> chatList) {
        this.chatList = chatList;
    }

    public void setPastChatList(final List<Chat> pastChatList) {
        this.pastChatList = pastChatList;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ChatLists)) return false;
        final ChatLists other = (ChatLists) o;
        if (!other.canEqual(this)) return false;
        final List<Chat> this$chatList = this.getChatList();
        final List<Chat> other$chatList = other.getChatList();
        if (this$chatList == null ? other$chatList != null : !this$chatList.equals(other$chatList))
            return false;
        final List<Chat> this$pastChatList = this.getPastChatList();
        final List<Chat> other$pastChatList = other.getPastChatList();
        if (this$pastChatList == null ? other$pastChatList != null : !this$pastChatList.equals(other$pastChatList))
            return false;
        return true;
    }

    /**
     * Each null list adds 43; with both null the result is (1*59+43)*59+43 = 6061.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final List<Chat> $chatList = this.getChatList();
        result = result * PRIME + ($chatList == null ? 43 : $chatList.hashCode());
        final List<Chat> $pastChatList = this.getPastChatList();
        result = result * PRIME + ($pastChatList == null ? 43 : $pastChatList.hashCode());
        return result;
    }

    public String toString() {
        return "ChatLists(chatList=" + this.getChatList() + ", pastChatList=" + this.getPastChatList() + ")";
    }
}
