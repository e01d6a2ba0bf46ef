package com.bralevex.android.network;

import com.bralevex.android.models.ChatLists;
import com.bralevex.android.models.ChatMember;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.RecentChat;

import e.b.b;
import e.b.u;

import java.util.Date;
import java.util.List;

interface ChatRestApiIface {

    u<ChatLists> getChats();

    u<List<ChatMember>> getChatMembers(int chatId);

    u<List<RecentChat>> getCoupleChats();

    /**
     * These three paging arguments are shared with getAdminChatMessages, which takes no chat id.
     */
    u<List<ChatMessage>> getChatMessages(int chatId,
                                         boolean disabledIsBackward,
                                         Date date,
                                         int predecessorsOrSuccessorsCount);

    /**
     * Keyed by profileId, unlike the other message calls, which take a chat id.
     */
    u<List<ChatMessage>> getTheLatestChatMessages(int profileId);

    u<List<ChatMessage>> getAdminChatMessages(boolean disabledIsBackward,
                                              Date date,
                                              int predecessorsOrSuccessorsCount);

    u<ChatMessage> sendMessageToChat(int chatId, String text);

    u<Integer> getCountOfUnreadMessagesInChat();

    b dropUnreadMessagesCountInChat(int chatId);

    /**
     * block is the same flag that unmatchProfile takes.
     */
    b unmatchChat(int chatId, boolean block);

    b deleteChat(int chatId);
}
