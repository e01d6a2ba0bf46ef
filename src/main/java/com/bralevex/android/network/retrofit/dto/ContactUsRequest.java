/*
 * Request body of email, subject and message filled by the constructor; Data adds accessors,
 * equals and toString.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class ContactUsRequest {
    private String email;
    private String subject;
    private String message;

    public ContactUsRequest(String email, String subject, String message) {
        this.email = email;
        this.subject = subject;
        this.message = message;
    }
}
