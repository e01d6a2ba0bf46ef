/*
 * Request for a deleted-account check by email, phone or Facebook token; NON_NULL drops null
 * fields from the JSON.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CheckIfDeletedRequest {

    private String email;
    private String phone;
    private String facebookToken;

    public CheckIfDeletedRequest(String email, String phone, String facebookToken) {
        this.email = email;
        this.phone = phone;
        this.facebookToken = facebookToken;
    }
}
