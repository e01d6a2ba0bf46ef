/*
 * Holds the same fields as ReportEventRequest plus a boolean block field sent with the report;
 * reportedId goes out as reported_id, and the constructor sets all four fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ReportRequest {

    private int subject;
    private String message;

    @JsonProperty("reported_id")
    private int reportedId;

    private boolean block;

    public ReportRequest(int subject, String message, int reportedId, boolean block) {
        this.subject = subject;
        this.message = message;
        this.reportedId = reportedId;
        this.block = block;
    }

}
