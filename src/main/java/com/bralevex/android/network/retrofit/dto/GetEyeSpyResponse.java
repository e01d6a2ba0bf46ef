/*
 * Typed Response whose payload holds a list of MyMatch entries.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetEyeSpyResponse extends Response<GetEyeSpyResponse.EyeSpyData> {

    @Data
    public static class EyeSpyData {
        /**
         * Jackson reads this list from the snake_case spy_eye key, not from the Java field name.
         */
        @JsonProperty("spy_eye")
        private List<MyMatch> spyEye;
    }

}
