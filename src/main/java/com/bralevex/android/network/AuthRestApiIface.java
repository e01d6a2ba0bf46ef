package com.bralevex.android.network;

import com.bralevex.android.models.UserProfile;

import e.b.b;
import e.b.u;

/**
 * Each sign-in route answers with a UserProfile; logout is the only call with no profile.
 */
interface AuthRestApiIface {

    u<UserProfile> loginByPhone(String phone, String code);

    u<UserProfile> loginByEmail(String email, String password);

    /**
     * Facebook login alone carries the policy-and-age flag.
     */
    u<UserProfile> loginByFacebook(String facebookToken, boolean acceptedPolicyAndAge);

    b logout();

}
