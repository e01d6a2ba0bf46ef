/*
 * Search and display settings that Jackson maps between snake_case keys such as min_age_limit and
 * camelCase fields, with Lombok accessors.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class SettingsData {
    private int distance;
    @JsonProperty("min_age_limit")
    private int minAgeLimit;
    @JsonProperty("max_age_limit")
    private int maxAgeLimit;
    @JsonProperty("all_range")
    private boolean allAgeRange;
    private List<Integer> interests;
    private String metrics;
    @JsonProperty("show_only_verified")
    private boolean showOnlyVerified;

    /**
     * Stores each value as given, with no check that the minimum age is below the maximum, and
     * keeps the caller's interests list.
     */
    public SettingsData(int distance, int minAgeLimit, int maxAgeLimit, boolean allAgeRange, List<Integer> interests, String metrics, boolean showOnlyVerified) {
        this.distance = distance;
        this.minAgeLimit = minAgeLimit;
        this.maxAgeLimit = maxAgeLimit;
        this.allAgeRange = allAgeRange;
        this.interests = interests;
        this.metrics = metrics;
        this.showOnlyVerified = showOnlyVerified;
    }

    /**
     * Jackson uses this empty constructor when reading JSON, since the other constructor has no
     * creator annotation.
     */
    public SettingsData() {}
}
