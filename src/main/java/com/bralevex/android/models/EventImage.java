/*
 * Holds a thumbnail URL and a full-size URL, fixed at construction and read through getters.
 */
package com.bralevex.android.models;

import lombok.Getter;

@Getter
public class EventImage {

    private String thumbnailUrl;
    private String fullUrl;

    public EventImage(String thumbnailUrl, String fullUrl) {
        this.thumbnailUrl = thumbnailUrl;
        this.fullUrl = fullUrl;
    }
}
