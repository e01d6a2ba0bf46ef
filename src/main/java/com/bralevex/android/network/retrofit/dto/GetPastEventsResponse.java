/*
 * Binds Response to EventsData, whose list holds EventItem entries; equality also covers the
 * inherited Response fields.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true) @ToString
public class GetPastEventsResponse extends Response<GetPastEventsResponse.EventsData> {
    @Data
    public static class EventsData {
        private List<EventItem> events;
    }
}
