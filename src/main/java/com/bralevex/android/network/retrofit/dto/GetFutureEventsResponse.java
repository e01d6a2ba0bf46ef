/*
 * Typed Response whose payload holds the list of EventItem entries under the events key; equality
 * also compares the base Response fields.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetFutureEventsResponse extends Response<GetFutureEventsResponse.EventsData> {

    @Data
    public static class EventsData {
        private List<EventItem> events;
    }

}
