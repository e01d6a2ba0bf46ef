/*
 * Carries the integer code sent to accept a couple creation.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class AcceptCoupleCreationRequest {
    private int code;

    public AcceptCoupleCreationRequest(int code) {
        this.code = code;
    }
}
