/*
 * Typed Response describing feature flags: a nested FeatureData of per-plan booleans, a list of
 * active features and whether a trial is offered.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetFeaturesResponse extends Response<GetFeaturesResponse.CodeWrapper> {

    @Data
    public static class CodeWrapper {

        FeatureData features;

        @JsonProperty("active_features")
        List<ActiveFeatureData> activeFeatures;

        /**
         * Primitive boolean, so a missing is_trial_available key leaves it false.
         */
        @JsonProperty("is_trial_available")
        private boolean trialAvailable;

        /**
         * Each flag maps one snake_case plan key, and a primitive flag stays false when its key is
         * absent.
         */
        @Data
        public static class FeatureData {
            @JsonProperty("bralevex_black")
            private boolean bralevexBlack;

            @JsonProperty("bralevex_black_monthly")
            private boolean bralevexBlackMontly;

            @JsonProperty("bralevex_black_half_yearly")
            private boolean bralevexBlackHalf;

            @JsonProperty("bralevex_black_annually")
            private boolean bralevexBlackYear;
        }
    }

}
