/*
 * Extends Response with CodeWrapper as its payload type, which holds one chat id read from the
 * JSON key chat_id.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashing also include the inherited Response state.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class GetChatIdResponse extends Response<GetChatIdResponse.CodeWrapper> {
    @Data
    public static class CodeWrapper {
        @JsonProperty("chat_id")
        int chatId;
    }
}
