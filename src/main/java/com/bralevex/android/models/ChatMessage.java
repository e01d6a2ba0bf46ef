/*
 * Chat message value built through builder(); after construction only the sender name and image
 * URL can change, through their setters. Every message built through the builder carries 0 in
 * systemSender, because the builder offers no method to set it. Both Date fields hold the caller's
 * objects by reference. equals() and hashCode() cover all nine fields, so the two setters change
 * both results.
 */
package com.bralevex.android.models;

import java.util.Date;

/**
 * Represents a chat message
 */
public class ChatMessage {
    /**
     * Package-private and non-final, unlike the other fields; it stays 0 for built messages unless
     * code in this package writes it.
     */
    int systemSender;
    private int id;
    private int chatId;
    private int senderId;
    private String senderName;
    private String senderImageUrl;
    private String message;
    /**
     * Holds the caller's Date object; changing that Date later changes this message, including its
     * equals() and hashCode() results.
     */
    private Date createdAt;
    private Date updatedAt;

    /**
     * Argument order must match the call in build(): four ints and three Strings sit side by side,
     * and a swap between two of the same type would still compile.
     */
    ChatMessage(final int systemSender, final int id, final int chatId, final int senderId, final String senderName, final String senderImageUrl, final String message, final Date createdAt, final Date updatedAt) {
        this.systemSender = systemSender;
        this.id = id;
        this.chatId = chatId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderImageUrl = senderImageUrl;
        this.message = message;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public static ChatMessage.ChatMessageBuilder builder() {
        return new ChatMessage.ChatMessageBuilder();
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ChatMessage;
    }

    public int getChatId() {
        return this.chatId;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public int getId() {
        return this.id;
    }

    public String getMessage() {
        return this.message;
    }

    public int getSystemSender() {
        return this.systemSender;
    }

    public int getSenderId() {
        return this.senderId;
    }

    public String getSenderImageUrl() {
        return this.senderImageUrl;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Changing the sender name or image alters equals() and hashCode(), so a message already
     * stored in a HashSet or used as a HashMap key is no longer found after these setters run.
     */
    public void setSenderImageUrl(final String senderImageUrl) {
        this.senderImageUrl = senderImageUrl;
    }

    public void setSenderName(final String senderName) {
        this.senderName = senderName;
    }

    /**
     * Compares ints first, then nullable strings and dates, stopping at the first difference; two
     * messages with the same id but different text are not equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ChatMessage)) return false;
        final ChatMessage other = (ChatMessage) o;
        if (!other.canEqual(this)) return false;
        if (this.getSystemSender() != other.getSystemSender()) return false;
        if (this.getId() != other.getId()) return false;
        if (this.getChatId() != other.getChatId()) return false;
        if (this.getSenderId() != other.getSenderId()) return false;
        final String this$senderName = this.getSenderName();
        final String other$senderName = other.getSenderName();
        if (this$senderName == null ? other$senderName != null : !this$senderName.equals(other$senderName))
            return false;
        final String this$senderImageUrl = this.getSenderImageUrl();
        final String other$senderImageUrl = other.getSenderImageUrl();
        if (this$senderImageUrl == null ? other$senderImageUrl != null : !this$senderImageUrl.equals(other$senderImageUrl))
            return false;
        final String this$message = this.getMessage();
        final String other$message = other.getMessage();
        if (this$message == null ? other$message != null : !this$message.equals(other$message))
            return false;
        final Date this$createdAt = this.getCreatedAt();
        final Date other$createdAt = other.getCreatedAt();
        if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt))
            return false;
        final Date this$updatedAt = this.getUpdatedAt();
        final Date other$updatedAt = other.getUpdatedAt();
        if (this$updatedAt == null ? other$updatedAt != null : !this$updatedAt.equals(other$updatedAt))
            return false;
        return true;
    }

    /**
     * Adds the four ints directly and 43 for each null reference, using the same fields equals()
     * compares so equal messages hash alike.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getSystemSender();
        result = result * PRIME + this.getId();
        result = result * PRIME + this.getChatId();
        result = result * PRIME + this.getSenderId();
        final String $senderName = this.getSenderName();
        result = result * PRIME + ($senderName == null ? 43 : $senderName.hashCode());
        final String $senderImageUrl = this.getSenderImageUrl();
        result = result * PRIME + ($senderImageUrl == null ? 43 : $senderImageUrl.hashCode());
        final String $message = this.getMessage();
        result = result * PRIME + ($message == null ? 43 : $message.hashCode());
        final Date $createdAt = this.getCreatedAt();
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        final Date $updatedAt = this.getUpdatedAt();
        result = result * PRIME + ($updatedAt == null ? 43 : $updatedAt.hashCode());
        return result;
    }

    /**
     * Prints systemSender under the label SYSTEM_SENDER.
     */
    public String toString() {
        return "ChatMessage(SYSTEM_SENDER=" + this.getSystemSender() + ", id=" + this.getId() + ", chatId=" + this.getChatId() + ", senderId=" + this.getSenderId() + ", senderName=" + this.getSenderName() + ", senderImageUrl=" + this.getSenderImageUrl() + ", message=" + this.getMessage() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ")";
    }

    /**
     * Mutable, chainable collector for the constructor's arguments; its own systemSender field is
     * never assigned, so build() always passes 0 for it.
     */
    public static class ChatMessageBuilder {
        private int systemSender;
        private int id;
        private int chatId;
        private int senderId;
        private String senderName;
        private String senderImageUrl;
        private String message;
        private Date createdAt;
        private Date updatedAt;

        ChatMessageBuilder() {
        }

        public ChatMessage.ChatMessageBuilder chatId(final int chatId) {
            this.chatId = chatId;
            return this;
        }

        /**
         * Reads the builder's current values on each call, so one builder can produce several
         * messages; those messages share the same two Date objects.
         */
        public ChatMessage build() {
            return new ChatMessage(this.systemSender, this.id, this.chatId, this.senderId, this.senderName, this.senderImageUrl, this.message, this.createdAt, this.updatedAt);
        }

        public ChatMessage.ChatMessageBuilder createdAt(final Date createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public ChatMessage.ChatMessageBuilder id(final int id) {
            this.id = id;
            return this;
        }

        public ChatMessage.ChatMessageBuilder message(final String message) {
            this.message = message;
            return this;
        }

        public ChatMessage.ChatMessageBuilder senderId(final int senderId) {
            this.senderId = senderId;
            return this;
        }

        public ChatMessage.ChatMessageBuilder senderImageUrl(final String senderImageUrl) {
            this.senderImageUrl = senderImageUrl;
            return this;
        }

        public ChatMessage.ChatMessageBuilder senderName(final String senderName) {
            this.senderName = senderName;
            return this;
        }

        public ChatMessage.ChatMessageBuilder updatedAt(final Date updatedAt) {
            this.updatedAt = updatedAt;
            return this;
        }

        public String toString() {
            return "ChatMessage.ChatMessageBuilder(SYSTEM_SENDER=" + this.systemSender + ", id=" + this.id + ", chatId=" + this.chatId + ", senderId=" + this.senderId + ", senderName=" + this.senderName + ", senderImageUrl=" + this.senderImageUrl + ", message=" + this.message + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + ")";
        }
    }
}
