/*
 * Extends Response with MessagesData as its payload type, a list of ChatMessageData; equality also
 * compares the inherited Response state.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class GetChatMessagesResponse extends Response<GetChatMessagesResponse.MessagesData> {

    @Data
    public static class MessagesData {
        private List<ChatMessageData> messages;
    }
}
