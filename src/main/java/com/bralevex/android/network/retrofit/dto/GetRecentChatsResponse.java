/*
 * Binds Response to RecentChatsData, whose interlocutors list holds RecentChatData entries;
 * equality also covers the inherited Response fields.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true) @ToString
public class GetRecentChatsResponse extends Response<GetRecentChatsResponse.RecentChatsData> {
    @Data
    public static class RecentChatsData {
        private List<RecentChatData> interlocutors;
    }
}
