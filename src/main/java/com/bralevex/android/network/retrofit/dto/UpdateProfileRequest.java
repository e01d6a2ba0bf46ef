/*
 * Profile update body with Lombok accessors, built with every field or with none; snake_case keys
 * map onto the camelCase fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpdateProfileRequest {
    private String name;
    /**
     * Jackson writes the date as a year-month-day string with no time part.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date birthdate;
    private int sex;
    @JsonProperty("about_me")
    private String aboutMe;
    private int lifestyle;
    private List<Integer> interests;
    @JsonProperty("couple_description")
    private String coupleDescription;
}
