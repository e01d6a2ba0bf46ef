/*
 * Maps one event guest entry from JSON.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class EventGuestData {

    private int id;

    private String name;

    private String suggested;

    private String[] avatars;

    /**
     * Boxed, so a missing key stays null rather than false, unlike the primitive flags.
     */
    @JsonProperty("is_highlighted")
    private Boolean isHighlighted;

    @JsonProperty("already_suggested")
    private boolean alreadySuggested;

    private int status;

    @JsonProperty("reset_type")
    private boolean isReset;
}
