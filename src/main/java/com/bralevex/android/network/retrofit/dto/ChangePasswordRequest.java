/*
 * Holds a password change sent as a JSON body. Jackson writes the three fields under their
 * snake_case @JsonProperty names, and Lombok's @Data adds getters, setters, equals and toString.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Body of member/change-password: the current password, the new one and its repeat.
 */
@Data
public class ChangePasswordRequest {

    @JsonProperty("old_password")
    private String oldPassword;

    @JsonProperty("new_password")
    private String newPassword;

    @JsonProperty("repeat_password")
    private String repeatPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword, String repeatPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.repeatPassword = repeatPassword;
    }
}
