/*
 * One matched profile with an id, name, avatar URLs and two flags; the JSON keys avatars and
 * is_highlighted are bound to differently named fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class MyMatch {

    private int id;
    private String name;
    @JsonProperty("avatars")
    private List<String> avatarUrls;
    @JsonProperty("is_highlighted")
    private boolean highlighted;
    private boolean verified;

}
