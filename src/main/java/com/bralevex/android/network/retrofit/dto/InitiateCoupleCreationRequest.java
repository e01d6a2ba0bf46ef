/*
 * Two-string request body, value then type, matching the constructor's argument order.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor @Data
public class InitiateCoupleCreationRequest {
    private String value;
    private String type;
}
