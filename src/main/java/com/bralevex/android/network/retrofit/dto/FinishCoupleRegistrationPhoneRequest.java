/*
 * Wraps the phone-registration profile so that it serializes nested under the profile_data key.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FinishCoupleRegistrationPhoneRequest {

    @JsonProperty("profile_data")
    FinishCoupleRegistrationPhoneRequestData profileData;

}
