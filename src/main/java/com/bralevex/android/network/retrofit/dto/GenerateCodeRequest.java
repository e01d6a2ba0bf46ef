/*
 * Request body holding an email address and a type string, both set by its constructor.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class GenerateCodeRequest {

    private String email;

    private String type;

    public GenerateCodeRequest(String email, String type) {
        this.email = email;
        this.type = type;
    }

}
