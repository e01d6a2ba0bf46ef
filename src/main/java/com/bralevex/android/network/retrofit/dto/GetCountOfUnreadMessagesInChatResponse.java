/*
 * Extends Response with CountData as its payload type, a single int count; if the key is absent,
 * Jackson leaves it at zero.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class GetCountOfUnreadMessagesInChatResponse extends Response<GetCountOfUnreadMessagesInChatResponse.CountData> {
    @Data
    public static class CountData {
        private int count;
    }
}
