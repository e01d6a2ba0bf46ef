/*
 * Profile fields for finishing a couple registration by email. The Lombok all-args constructor
 * takes them in declaration order.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FinishCoupleRegistrationEmailRequestData {

    String code;
    String email;

    String name;
    int sex;
    int lifestyle;

    /**
     * Written as yyyy-MM-dd text, so any time of day is dropped.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd")
    Date birthdate;

    @JsonProperty("about_me")
    String about;


    @JsonProperty("couple_description")
    String coupleDescription;

    List<Integer> interests;

}
