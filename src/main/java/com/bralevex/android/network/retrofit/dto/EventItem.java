/*
 * Jackson maps an event JSON object onto this bean, with @JsonProperty binding snake_case keys to
 * camelCase fields. Lombok @Data supplies the getters, setters, equals, hashCode and toString.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class EventItem {

    private int id;

    private String title;

    private long date;

    private int capacity;
    private int participants;

    private String about;

    private int beverages;

    /**
     * The event_image_url key holds a nested object that is read into EventAvatars, not a plain
     * string.
     */
    @JsonProperty("event_image_url")
    private EventAvatars eventAvatars;

    @JsonProperty("already_begun")
    private boolean alreadyBegun;

    @JsonProperty("read_only")
    private boolean readOnly;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    @JsonProperty("deleted_at")
    private String deletedAt;

    /**
     * Nested object read through EventItemLocation's own fields.
     */
    private EventItemLocation location;

    private String tz;

    private int suggested;

    @JsonProperty("owner_name")
    private String ownerName;

    @JsonProperty("has_reset")
    private boolean isReset;

    @JsonProperty("has_decision")
    private boolean isDecision;

    /**
     * Plain accessor alongside the Lombok-generated getter; both read the same field.
     */
    public boolean alreadyBegun() {
        return alreadyBegun;
    }

}
