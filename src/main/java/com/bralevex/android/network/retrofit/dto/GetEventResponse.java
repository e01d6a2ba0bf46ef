/*
 * Typed Response whose payload wraps a single EventItem under the event key.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetEventResponse extends Response<GetEventResponse.EventData> {

    @Data
    public static class EventData {
        private EventItem event;
    }

}
