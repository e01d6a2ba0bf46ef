/*
 * Login request pairing a Facebook token with a force flag, fixed at construction. With no
 * @JsonProperty, Jackson names the keys facebookToken and force after the getters.
 */
package com.bralevex.android.network.retrofit.dto;

public class FacebookLoginRequest {

    private String facebookToken;

    private boolean force;

    public FacebookLoginRequest(String facebookToken, boolean force) {
        this.facebookToken = facebookToken;
        this.force = force;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public boolean isForce() {
        return force;
    }
}
