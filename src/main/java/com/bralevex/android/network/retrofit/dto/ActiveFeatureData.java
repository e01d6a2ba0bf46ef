/*
 * Holds one feature's activation state and expiry; JsonProperty binds the snake_case JSON keys to
 * these fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ActiveFeatureData {

    String feature;
    @JsonProperty("active_now")
    boolean activeNow;
    @JsonProperty("expires_at")
    long expiresAt;
    @JsonProperty("id")
    long id;
    @JsonProperty("is_trial_period")
    boolean trialPeriod;

}
