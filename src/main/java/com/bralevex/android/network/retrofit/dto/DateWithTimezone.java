/*
 * A date carried together with its timezone fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class DateWithTimezone implements Serializable {

    /**
     * Parsed as a day-only yyyy-MM-dd string; the timezone fields are not applied to it here.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date date;

    @JsonProperty("timezone_type")
    private int timezoneType;

    private String timezone;
}
