/*
 * Parameterizes Response with ProfileWrapper: a profile plus Boolean flags, each left null when
 * its key is missing.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true) @ToString
public class GetMyProfileResponse extends Response<GetMyProfileResponse.ProfileWrapper> {
    @Data
    public static class ProfileWrapper {
        private ResponseProfile profile;
        /**
         * Pins the key to poke_available, since the Lombok accessor name getIsPokeAvailable would
         * otherwise set the JSON name.
         */
        @JsonProperty("poke_available")
        private Boolean isPokeAvailable;
        @JsonProperty("profileIsFilled")
        private Boolean profileIsFilled;
        private Boolean canMakePurchases;
        private Boolean hasConflictingSubscriptions;
    }
}
