/*
 * Lets a user who is already signed in to Facebook continue into the app. The button label shows
 * the cached Facebook profile name, and a click sends the current Facebook access token to the
 * backend's Facebook login. On success the token is stored in app preferences, and the user goes
 * to the main screen or to photo confirmation depending on whether the returned profile is filled.
 * Failures go to the base class error handling.
 */
package com.bralevex.android.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.bralevex.android.R;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;

public class FacebookLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_login);
        setupToolbarResource(R.string.signup_title);

        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> finish());

        Button continueButton = (Button) findViewById(R.id.continue_);

        // With no cached Facebook profile, the label is formatted with an empty name instead.
        Profile p = Profile.getCurrentProfile();
        if (p != null) {
            continueButton.setText(getString(R.string.facebook_btn, p.getName()));
        } else {
            continueButton.setText(getString(R.string.facebook_btn, ""));
        }

        continueButton.setOnClickListener(v -> {
            // A click with no current token, or with an empty one, does nothing and shows no
            // message.
            if (AccessToken.getCurrentAccessToken() != null) {
                String token = AccessToken.getCurrentAccessToken().getToken();
                if (!Utils.isEmptyText(token)) {
                    disposables.add(RestApi.get().loginByFacebook(token, false)
                            .subscribe(this::onLoginSuccess, this::handleError));
                }
            }
        });
    }

    @Override
    public void handleError(Throwable error) {
        super.handleError(error);
    }

    private void onLoginSuccess(UserProfile profile) {

        String token = AccessToken.getCurrentAccessToken().getToken();
        AppPreferences.getInstance(this).setFacebook(token);

        // A filled profile skips photo confirmation and opens the main screen with its offer flag
        // set.
        if (profile.isFilled()) {
            openMain();
        } else {
            openConfirmPhoto();
        }
        // Closes this screen together with those below it in the task, so pressing back on the
        // next screen does not return to sign-up.
        finishAffinity();
    }

    private void openConfirmPhoto() {
        ConfirmPhotoActivity.startFromFacebook(this, true);
    }

    private void openMain() {
        MainActivity.startWithOffer(this, true);
    }
}
