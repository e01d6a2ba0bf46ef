/*
 * Request body pairing an email with a password; Lombok's @Data supplies the accessors, equals,
 * hashCode and toString.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class LoginByEmailRequest {

    private String email;

    private String password;

    public LoginByEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
