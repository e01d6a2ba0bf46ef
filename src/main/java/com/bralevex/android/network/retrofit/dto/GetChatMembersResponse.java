/*
 * Extends Response with ChatMembersData as its payload type, which wraps a list of ChatMemberData
 * entries, each carrying an id, title and avatar string.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class GetChatMembersResponse extends Response<GetChatMembersResponse.ChatMembersData> {
    @Data
    public static class ChatMembersData {
        /**
         * Maps the snake_case JSON key chat_members onto the camelCase field.
         */
        @JsonProperty("chat_members")
        private List<ChatMemberData> chatMembers;
    }

    @Data
    public static class ChatMemberData {
        private int id;
        private String title;
        private String avatar;
    }

}
