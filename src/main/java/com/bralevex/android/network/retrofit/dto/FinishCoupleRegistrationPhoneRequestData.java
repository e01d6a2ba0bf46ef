/*
 * Request body that completes a phone registration, pairing the code and phone with profile
 * fields, a couple description and a list of interest ids; Jackson serializes it through the
 * getters that Lombok @Data generates.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class FinishCoupleRegistrationPhoneRequestData {

    String code;

    String phone;

    String name;

    int sex;

    int lifestyle;

    /**
     * Written as a plain date string such as 1990-04-15 rather than a numeric timestamp.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    Date birthdate;

    /**
     * Serialized under the key about_me rather than the field name.
     */
    @JsonProperty("about_me")
    String about;

    @JsonProperty("couple_description")
    String coupleDescription;

    List<Integer> interests;

    public FinishCoupleRegistrationPhoneRequestData(String code, String phone, String name, int sex, int lifestyle, Date birthdate, String about, String coupleDescription, List<Integer> interests) {
        this.code = code;
        this.phone = phone;
        this.name = name;
        this.sex = sex;
        this.lifestyle = lifestyle;
        this.birthdate = birthdate;
        this.about = about;
        this.coupleDescription = coupleDescription;
        this.interests = interests;
    }
}
