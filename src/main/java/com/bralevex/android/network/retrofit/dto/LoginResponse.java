package com.bralevex.android.network.retrofit.dto;

// Fully qualified because the nested class Data shadows the annotation name
@lombok.Data
public class LoginResponse {

    public Data data;

    /**
     * Non-static, so every instance belongs to an enclosing LoginResponse.
     */
    @lombok.Data
    public class Data {

        private String authToken;
        private ResponseProfile profile;
        private Boolean profileIsFilled;

    }
}
