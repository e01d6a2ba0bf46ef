/*
 * Invitation record built through a with-prefixed builder; updatedByHost is its only settable
 * field, so the other values keep what they were built with.
 */
package com.bralevex.android.models;

import java.util.Date;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@Builder(setterPrefix = "with")
@ToString
public class EventInvitation {

    private int eventId;
    private String eventTitle;

    private EventImage eventImage;

    /**
     * Both URL accessors return null when the invitation has no image, so callers need no separate
     * null check.
     */
    public String getEventThumbnailUrl() {
        return eventImage != null ? eventImage.getThumbnailUrl() : null;
    }

    public String getEventFullUrl() {
        return eventImage != null ? eventImage.getFullUrl() : null;
    }

    private String hostedBy;
    private Date eventDate;
    private int status;
    private boolean readOnly;
    @Setter
    private boolean updatedByHost;
    private boolean highlighted;
}
