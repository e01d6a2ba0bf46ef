/*
 * Mutable event record built through a Lombok builder whose methods take a with prefix. Only
 * title, date, capacity, latitude, longitude, beverages and about have setters, so every other
 * field keeps the value it was built with.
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
public class Event {

    private int id;
    @Setter
    private String title;

    @Setter
    private Date date;
    @Setter
    private int capacity;
    private int participants;
    private EventImage eventImage;

    private boolean happeningNow;

    @Setter
    private double latitude;
    @Setter
    private double longitude;

    @Setter
    private int beverages;
    @Setter
    private String about;
    private boolean readOnly;

    private String createdAt;
    private String updatedAt;
    private String deletedAt;

    private String timeZone;
    private int suggested;
    private String ownerName;
    private boolean reset;
    private boolean decision;

    /**
     * Returns null when no image was set instead of failing on the missing EventImage; the
     * full-size accessor below follows the same rule.
     */
    public String getImageThumbnailUrl() {
        EventImage eventImage = this.eventImage;
        return eventImage != null ? eventImage.getThumbnailUrl() : null;
    }

    public String getImageFullUrl() {
        EventImage eventImage = this.eventImage;
        return eventImage != null ? eventImage.getFullUrl() : null;
    }

}
