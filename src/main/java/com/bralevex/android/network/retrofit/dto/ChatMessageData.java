/*
 * Holds one chat message, with JsonProperty mapping snake_case JSON keys such as sender_id onto
 * camelCase fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ChatMessageData {
    private int id;
    @JsonProperty("sender_id")
    private int senderId;
    @JsonProperty("chat_id")
    private int chatId;
    private String message;
    /**
     * Both timestamps are held as unparsed strings.
     */
    @JsonProperty("created_at")
    private String createdAtStr;
    @JsonProperty("updated_at")
    private String updatedAtStr;
    @JsonProperty("sender_image")
    private String senderImageUrl;
    @JsonProperty("sender_name")
    private String senderName;
}
