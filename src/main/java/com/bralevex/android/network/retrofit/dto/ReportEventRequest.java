/*
 * Report body with a numeric subject, a free-text message and the reported id, which is sent under
 * the key reported_id; the constructor sets every field.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ReportEventRequest {

    private int subject;
    private String message;

    @JsonProperty("reported_id")
    private int reportedId;

    public ReportEventRequest(int subject, String message, int reportedId) {
        this.subject = subject;
        this.message = message;
        this.reportedId = reportedId;
    }
}
