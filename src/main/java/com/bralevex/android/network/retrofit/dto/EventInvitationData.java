/*
 * Maps one event invitation: title, host, date, status and flags, with the event image nested as
 * an EventAvatars object.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class EventInvitationData {
    private int id;

    private String title;

    @JsonProperty("event_image_url")
    private EventAvatars eventAvatars;

    @JsonProperty("hosted_by")
    private String hostedBy;

    private long date;

    private int status;

    @JsonProperty("read_only")
    private boolean readOnly;

    @JsonProperty("is_updated_by_host")
    private boolean isUpdatedByHost;

    /**
     * Primitive, so an absent key reads as false.
     */
    @JsonProperty("is_highlighted")
    private boolean isHighLighted;
}
