/*
 * Request body completing a phone registration; Lombok @Data supplies accessors, equals, hashCode
 * and toString, and the single constructor sets all four fields.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class FinishPhoneRegistrationRequest {

    private String phone;

    private int code;

    private String password;

    private boolean force;

    public FinishPhoneRegistrationRequest(String phone, int code, String password, boolean force) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.force = force;
    }

}
