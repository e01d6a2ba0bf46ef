/*
 * Extends Response with ChatsData as its payload type, which nests a single ChatListData object
 * under the key chats.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class GetChatsResponse extends Response<GetChatsResponse.ChatsData> {
    @Data
    public static class ChatsData {
        private ChatListData chats;
    }
}
