/*
 * Declares login calls by phone code, email and password, or Facebook token, each emitting the
 * signed-in UserProfile once, and a logout that only signals completion.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Single;

interface AuthRestApiIface {

    Single<UserProfile> loginByPhone(String phone, String code);

    Single<UserProfile> loginByEmail(String email, String password);

    Single<UserProfile> loginByFacebook(String facebookToken, boolean acceptedPolicyAndAge);

    Completable logout();

}
