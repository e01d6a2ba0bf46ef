/*
 * Two image URLs, extra-small and original; EventInvitationData reads this object from its
 * event_image_url key.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EventAvatars {

    @JsonProperty("xs_url")
    private String extraSmallUrl;

    @JsonProperty("original_url")
    private String originalUrl;
}
