/*
 * Declares sign-up calls for two channels. Email uses generateCode, validateCode and
 * finishEmailRegistration; phone uses generatePhoneCode, validatePhoneCode and
 * finishPhoneRegistration. Each finish call takes the same address and int code and emits a
 * UserProfile, while the generate and validate calls only complete. finishCoupleRegistration also
 * completes without a value.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface RegistrationRestApiIface {

    /**
     * partnerGenderIds is one String while interests is a List<Integer>; age and birthdate are
     * both passed.
     */
    Completable finishCoupleRegistration(int genderId,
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

    Completable generateCode(String email, boolean acceptedPolicyAndAge);

    Completable generatePhoneCode(String phoneNumber, boolean acceptedPolicyAndAge);

    Completable validateCode(String email, int code);

    Completable validatePhoneCode(String phoneNumber, int code);

    /**
     * sex is a String here but an int in ProfileRestApiIface.restoreMember.
     */
    Single<UserProfile> finishEmailRegistration(String email,
                                           int code,
                                           String sex,
                                           boolean isFemaleCoupleResponsive);

    Single<UserProfile> finishPhoneRegistration(String phone,
                                           int code,
                                           String sex,
                                           boolean isFemaleCoupleResponsive);

}
