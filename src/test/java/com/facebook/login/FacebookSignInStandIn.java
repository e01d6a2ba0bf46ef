package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook sign-in screen, which cannot be had here: answers the SDK's own
 * FacebookActivity request with the result intent that screen returns on a successful sign-in.
 */
public final class FacebookSignInStandIn {

    private FacebookSignInStandIn() {
    }

    /** The result data of a sign-in that ended with this token, for the request the SDK started. */
    public static Intent signedIn(Intent facebookActivityRequest, AccessToken token) {
        LoginClient.Request request = facebookActivityRequest.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
