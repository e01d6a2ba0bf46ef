/*
 * Request body carrying one email address, set through the constructor.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class InviteEmailRequest {
    String email;

    public InviteEmailRequest(String email) {
        this.email = email;
    }
}
