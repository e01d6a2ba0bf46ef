/*
 * Request body with one integer status, exposed through Lombok accessors.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class StatusRequest {
    int status;

    public StatusRequest(int status) {
        this.status = status;
    }
}
