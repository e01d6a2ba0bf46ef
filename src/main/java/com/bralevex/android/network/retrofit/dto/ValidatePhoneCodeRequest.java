/*
 * Request body that pairs a phone number with an integer code.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class ValidatePhoneCodeRequest {
    private String phone;
    private int code;

    public ValidatePhoneCodeRequest(String phone, int code) {
        this.phone = phone;
        this.code = code;
    }
}
