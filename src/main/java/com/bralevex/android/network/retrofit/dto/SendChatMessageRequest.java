/*
 * Request body that carries one chat message text, with accessors from Lombok.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class SendChatMessageRequest {
    private String message;

    public SendChatMessageRequest(String message) {
        this.message = message;
    }
}
