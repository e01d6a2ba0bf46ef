/*
 * Server reply after creating a chat message; its payload wraps the created ChatMessageData under
 * the message key.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CreateChatMessageResponse extends Response<CreateChatMessageResponse.MessageData>{

    @Data
    public static class MessageData {
        private ChatMessageData message;
    }
}
