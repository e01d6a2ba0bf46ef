package com.bralevex.android.models;

import java.util.Date;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * One chat of the chat lists.
 * dto.ChatData is its wire form.
 */
@Getter
@EqualsAndHashCode
@Builder
@ToString
public class Chat {
    private int id;
    private String title;
    private String lastMessage;
    private Date lastMessageDate;
    private List<String> imageUrls;
    private boolean readOnly;
    private int newMessagesCount;
    private boolean highlighted;

    /**
     * The chat's name is its title.
     */
    public String getName() {
        return title;
    }

    /**
     * ChatsFragment opens a chat read-only when this is true: a past (read-only) chat.
     */
    public boolean isNew() {
        return readOnly;
    }
}
