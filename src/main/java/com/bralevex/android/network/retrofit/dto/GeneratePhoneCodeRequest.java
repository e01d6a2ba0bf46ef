/*
 * Request body holding a phone number and a type string, both set by its constructor.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class GeneratePhoneCodeRequest {

    private String phone;

    private String type;

    public GeneratePhoneCodeRequest(String phone, String type) {
        this.phone = phone;
        this.type = type;
    }

}
