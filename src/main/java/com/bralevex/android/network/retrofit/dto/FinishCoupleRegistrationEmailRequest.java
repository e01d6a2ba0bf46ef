/*
 * Wraps the email-registration profile so that it serializes nested under the profile_data key.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FinishCoupleRegistrationEmailRequest {

    @JsonProperty("profile_data")
    FinishCoupleRegistrationEmailRequestData profileData;

}
