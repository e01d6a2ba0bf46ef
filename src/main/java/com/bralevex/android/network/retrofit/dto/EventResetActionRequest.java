/*
 * Request body carrying an event id and a member id, written by Jackson under event_id and
 * member_id. It has no setters, so values are fixed at construction.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EventResetActionRequest {

    @JsonProperty("event_id")
    private int eventId;

    @JsonProperty("member_id")
    private int memberId;

    public EventResetActionRequest(int eventId, int memberId) {
        this.eventId = eventId;
        this.memberId = memberId;
    }

    public int getEventId() { return eventId; }

    public int getMemberId() { return memberId;}

}
