/*
 * Request body that pairs an email address with an integer code.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class ValidateCodeRequest {
    private String email;
    private int code;

    public ValidateCodeRequest(String email, int code) {
        this.email = email;
        this.code = code;
    }
}
