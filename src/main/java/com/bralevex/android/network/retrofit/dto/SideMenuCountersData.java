/*
 * Badge counts read from JSON, where the event_invitations key fills the eventNotifications field,
 * so the two names differ.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class SideMenuCountersData {
    private int events;
    @JsonProperty("event_invitations")
    private int eventNotifications;
    private int matches;
    @JsonProperty("spy_eye")
    private int spyEye;
    @JsonProperty("updated_events")
    private int updatedEvents;
}
