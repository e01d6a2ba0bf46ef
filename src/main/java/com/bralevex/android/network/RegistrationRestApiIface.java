package com.bralevex.android.network;

import com.bralevex.android.models.UserProfile;

import e.b.b;
import e.b.u;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface RegistrationRestApiIface {

    /**
     * partnerGenderIds is one String, while interests is a list of ids; age and birthdate are both
     * sent.
     */
    b finishCoupleRegistration(int genderId,
                               String partnerGenderIds,
                               boolean isFemaleCoupleResponsive,
                               String oldName,
                               int age,
                               int height,
                               Date birthdate,
                               String city,
                               String about,
                               List<Integer> interests,
                               File img);

    /**
     * The email and phone flows mirror each other: generate a code, validate it, then finish with
     * the same code.
     */
    b generateCode(String email, boolean acceptedPolicyAndAge);

    b generatePhoneCode(String phoneNumber, boolean acceptedPolicyAndAge);

    b validateCode(String email, int code);

    b validatePhoneCode(String phoneNumber, int code);

    u<UserProfile> finishEmailRegistration(String email,
                                           int code,
                                           String sex,
                                           boolean isFemaleCoupleResponsive);

    u<UserProfile> finishPhoneRegistration(String phone,
                                           int code,
                                           String sex,
                                           boolean isFemaleCoupleResponsive);

}
