/*
 * Request body carrying only an integer code, set through the all-args constructor.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeclineCoupleCreationRequest {

    private int code;
}
