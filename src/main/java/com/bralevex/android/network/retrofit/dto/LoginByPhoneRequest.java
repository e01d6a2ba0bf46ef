/*
 * Request body pairing a phone number with a password; Lombok's @Data supplies the accessors,
 * equals, hashCode and toString.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class LoginByPhoneRequest {

    private String phone;

    private String password;

    public LoginByPhoneRequest(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
