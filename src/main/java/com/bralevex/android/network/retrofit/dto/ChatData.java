/*
 * Summarises one chat, with JsonProperty mapping snake_case JSON keys such as count_new_messages
 * onto camelCase fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import lombok.Data;

@Data
public class ChatData {
    private int id;
    private String title;
    private String lastMessage;
    @JsonProperty("lastMessageDate")
    private String lastMessageDateStr;
    @JsonProperty("image_url")
    private Set<String> imageUrls;
    @JsonProperty("read_only")
    private boolean readOnly;
    @JsonProperty("count_new_messages")
    private int newMessagesCount;
    @JsonProperty("highlight_chat")
    private boolean highlighted;
}
