/*
 * Request body completing an email registration; Lombok @Data supplies accessors, equals, hashCode
 * and toString, and the single constructor sets all four fields.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class FinishEmailRegistrationRequest {

    private String email;

    private int code;

    private String password;

    private boolean force;

    public FinishEmailRegistrationRequest(String email, int code, String password, boolean force) {
        this.email = email;
        this.code = code;
        this.password = password;
        this.force = force;
    }

}
