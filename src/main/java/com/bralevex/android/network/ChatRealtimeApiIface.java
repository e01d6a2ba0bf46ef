/*
 * Declares the realtime chat channel: start and stop, plus typing notices per chat id. The nested
 * classes are data carriers; those with fields get only getters and an all-args constructor, so
 * their values are fixed once built. PremiumAdd, PremiumRemove and MakeChatReloadEvent carry
 * nothing, so their type alone is the message.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.Chat;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.SideMenuCounters;

import lombok.AllArgsConstructor;
import lombok.Getter;

public interface ChatRealtimeApiIface {

    void start();

    void stop();

    void startTyping(int chatId);

    void endTyping(int chatId);

    @Getter
    @AllArgsConstructor
    class ChatStartTypingEvent {
        private int profileId;
        private int chatId;
    }

    @Getter
    @AllArgsConstructor
    class ChatEndTypingEvent {
        private int profileId;
        private int chatId;
    }

    @Getter
    @AllArgsConstructor
    class ChatCreatedEvent {
        private Chat chat;
    }

    @Getter
    @AllArgsConstructor
    class ChatDeletedEvent {
        private int chatId;
    }

    @Getter
    @AllArgsConstructor
    class ChatNewMessageEvent {
        private ChatMessage chatMessage;
    }

    @Getter
    @AllArgsConstructor
    class MatchNewEvent {
        private int count;
    }

    class PremiumAdd {
    }

    class PremiumRemove {
    }

    @AllArgsConstructor
    @Getter
    class SideMenuCountersUpdateEvent {

        private SideMenuCounters counters;

    }

    class MakeChatReloadEvent {
    }


}
