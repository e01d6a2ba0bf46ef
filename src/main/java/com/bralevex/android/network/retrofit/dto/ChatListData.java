/*
 * Splits chat summaries into two lists; the inactive_chats key fills the pastChats field.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class ChatListData {
    @JsonProperty("active_chats")
    List<ChatData> activeChats;
    @JsonProperty("inactive_chats")
    List<ChatData> pastChats;
}
