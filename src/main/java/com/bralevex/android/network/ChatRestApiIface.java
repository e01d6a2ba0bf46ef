/*
 * Declares chat REST calls as RxJava types: reads emit one value through Single, and writes return
 * Completable, except sendMessageToChat, which emits a ChatMessage.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.ChatLists;
import com.bralevex.android.models.ChatMember;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.RecentChat;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

interface ChatRestApiIface {

    Single<ChatLists> getChats();

    Single<List<ChatMember>> getChatMembers(int chatId);

    Single<List<RecentChat>> getCoupleChats();

    /**
     * Takes the flag disabledIsBackward, a Date and predecessorsOrSuccessorsCount rather than
     * offset paging; getAdminChatMessages takes the same three values but no chat id.
     */
    Single<List<ChatMessage>> getChatMessages(int chatId,
                                         boolean disabledIsBackward,
                                         Date date,
                                         int predecessorsOrSuccessorsCount);

    /**
     * Keyed by profileId, not chatId, unlike the other message reads.
     */
    Single<List<ChatMessage>> getTheLatestChatMessages(int profileId);

    Single<List<ChatMessage>> getAdminChatMessages(boolean disabledIsBackward,
                                              Date date,
                                              int predecessorsOrSuccessorsCount);

    Single<ChatMessage> sendMessageToChat(int chatId, String text);

    Single<Integer> getCountOfUnreadMessagesInChat();

    Completable dropUnreadMessagesCountInChat(int chatId);

    Completable unmatchChat(int chatId, boolean block);

    Completable deleteChat(int chatId);
}
