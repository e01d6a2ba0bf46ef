/*
 * Holds four avatar image URLs of different sizes. The JSON keys differ from the Java field names,
 * so each field carries a JsonProperty mapping. Plain getters and setters let Jackson read and
 * write the fields, and Serializable lets instances pass through Java serialization.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MemberAvatarLinks implements Serializable {

    /**
     * Jackson binds the xxs_url key to this field; without the annotation it would look for a key
     * named after the field.
     */
    @JsonProperty("xxs_url")
    private String superSmallUrl;

    @JsonProperty("xs_url")
    private String extraSmallUrl;

    @JsonProperty("s_url")
    private String smallUrl;

    @JsonProperty("l_url")
    private String largeUrl;

    public String getSuperSmallUrl() {
        return superSmallUrl;
    }

    public String getExtraSmallUrl() {
        return extraSmallUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setSuperSmallUrl(String superSmallUrl) {
        this.superSmallUrl = superSmallUrl;
    }

    public void setExtraSmallUrl(String extraSmallUrl) {
        this.extraSmallUrl = extraSmallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }
}
