/*
 * Server reply to a couple-existence check; its Wrapper payload holds the has_couple flag and a
 * name, and equality includes inherited Response fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CoupleExistenceCheckResponse extends Response<CoupleExistenceCheckResponse.Wrapper>{

    @Data
    public static class Wrapper {

        @JsonProperty("has_couple")
        private boolean isCoupled;

        private String name;
    }
}
