/*
 * Entry screen offering email login, signup, terms and Facebook login. The Facebook button
 * disables the controls and requests read permissions, and the SDK result arrives back through
 * onActivityResult into callbackManager. onSuccess waits 500 ms, then calls checkIfDeleted: an
 * emitted member id opens the restore dialog, and an error continues to loginByFacebook. A
 * successful login runs onFacebookLoginResult, then features, then own profile, then the couple
 * invitation check, and finally navigateAfterLogin. A tutorial is scheduled 500 ms after creation
 * if it has not been shown, and onPause cancels it.
 */
package com.bralevex.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;

import java.util.Arrays;

public class LoginChooserActivity extends BaseDialogActivity {
    private Button loginButton;
    private Button facebookLoginButton;
    private TextView noAccountTv;
    private ProgressBar progressBar;

    /**
     * Kept so onPause can remove the delayed tutorial before it runs.
     */
    private Runnable tutorialTask;
    private CallbackManager callbackManager;

    /**
     * Set to true by a successful Facebook login and passed on to the screens opened after login.
     */
    private boolean freshLogin;

    private Integer coupleId;
    private String partnerName = "";
    private String partnerPhotoUrl = "";
    /**
     * Set by onFacebookLoginResult; navigateAfterLogin reads it, and in the flow shown here it is
     * only reached after this assignment.
     */
    private UserProfile pendingUser;

    private void openTerms() {
        Intent i = new Intent(this, TermActivity.class);
        startActivity(i);
    }

    private void navigateAfterLogin() {
        // Stores the current Facebook token in preferences before routing; this reads the access
        // token without a null check.
        String userToken = AccessToken.getCurrentAccessToken().getToken();
        AppPreferences.getInstance(this).setFacebook(userToken);
        if (pendingUser.isFilled()) {
            if (!AppPreferences.getInstance(this).isRegistered()) {
                openMain();
            } else if (coupleId != null) {
                CoupleRequestActivity.launch(this, partnerName, partnerPhotoUrl, coupleId);
            } else {
                RelationshipActivity.start(this, freshLogin);
            }
        } else {
            // An unfilled profile with no avatar URL, or one containing "empty_image", goes to
            // photo confirmation; otherwise it goes to the profile card.
            if (Utils.isEmptyText(pendingUser.getAvatarLargeUrl())
                    || pendingUser.getAvatarLargeUrl().contains("empty_image")) {
                openPhotoConfirm();
            } else {
                ProfileCardConfirmActivity.startFacebook(this, freshLogin);
            }
        }
        finishAffinity();
    }

    private void onCoupleInvitationChecked(CheckForCoupleInvitationResult result) {
        if (result.isComplete()) {
            partnerName = result.getUserProfile().getName();
            partnerPhotoUrl = result.getUserProfile().getAvatarLargeUrl();
            coupleId = result.getCode();
        }
        navigateAfterLogin();
    }

    private void onFacebookLoginResult(UserProfile profile) {
        pendingUser = profile;
        freshLogin = true;
        disposables.add(RestApi.get().getFeatures().subscribe(this::onFeaturesLoaded, this::onFeaturesError));
    }

    /**
     * memberId comes from checkIfDeleted. Yes restores the member and then logs in again; No logs
     * in with the second argument set to true.
     */
    private void showRestoreDialog(final Integer memberId) {
        new android.app.AlertDialog.Builder(this)
                .setMessage(R.string.restore_acc)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> onRestoreAccepted(memberId, dialogInterface, i))
                .setNegativeButton(R.string.no, (dialogInterface, i) -> onRestoreDeclined(dialogInterface, i))
                .create().show();
    }

    /**
     * Error path of checkIfDeleted. If a token is still present it logs in with false; without a
     * token it re-enables the controls and hides the spinner.
     */
    private void onFacebookLoginError(Throwable t) {
        if (AccessToken.getCurrentAccessToken() != null) {
            String userToken = AccessToken.getCurrentAccessToken().getToken();
            if (!Utils.isEmptyText(userToken)) {
                disposables.add(RestApi.get().loginByFacebook(userToken, false).subscribe(this::onFacebookLoginResult, this::handleError));
            }
        } else {
            loginButton.setEnabled(true);
            facebookLoginButton.setEnabled(true);
            noAccountTv.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Receives restoreMember's result, but the login uses the current access token, read again
     * here, not the argument.
     */
    private void retryFacebookLogin(String token) {
        if (AccessToken.getCurrentAccessToken() != null) {
            String userToken = AccessToken.getCurrentAccessToken().getToken();
            if (!Utils.isEmptyText(userToken)) {
                disposables.add(RestApi.get().loginByFacebook(userToken, false).subscribe(this::onFacebookLoginResult, this::handleError));
            }
        } else {
            loginButton.setEnabled(true);
            facebookLoginButton.setEnabled(true);
            noAccountTv.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onRestoreAccepted(Integer memberId, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Only memberId and the final true are passed; the other three arguments are null.
        disposables.add(RestApi.get().restoreMember(memberId, null, null, null, true).subscribe(this::retryFacebookLogin, this::handleError));
    }

    private void onRestoreDeclined(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (AccessToken.getCurrentAccessToken() != null) {
            String userToken = AccessToken.getCurrentAccessToken().getToken();
            if (!Utils.isEmptyText(userToken)) {
                // Differs from the other login calls only in passing true as the second argument.
                disposables.add(RestApi.get().loginByFacebook(userToken, true).subscribe(this::onFacebookLoginResult, this::handleError));
            }
        } else {
            loginButton.setEnabled(true);
            facebookLoginButton.setEnabled(true);
            noAccountTv.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onLoginClick(View view) {
        openLogin();
    }

    private void onNoAccountClick(View view) {
        openSignup();
    }

    private void onFacebookLoginClick(View view) {
        // Disables all three entry controls so no second flow can start while the Facebook dialog
        // is open. They are re-enabled on cancel, on an error without a token, or in handleError.
        loginButton.setEnabled(false);
        facebookLoginButton.setEnabled(false);
        noAccountTv.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_gender", "user_age_range"));
    }

    private void onTermsClick(View view) {
        openTerms();
    }

    private void showTutorial() {
        // Opens tutorial index 0 with a single-entry page array.
        TutorialActivity.start(this, 0, new int[]{0});
    }

    private void onFeaturesLoaded(AppSession.UserSessionFeatures features) {
        AppSession.getInstance().setFeatures(features);
        fetchOwnProfile();
    }

    private void onProfileLoaded(UserProfile profile) {
        // Stores the fetched own profile through setPartnerProfile before the invitation check.
        AppSession.getInstance().setPartnerProfile(profile);
        checkCoupleInvitation();
    }

    private void openPhotoConfirm() {
        ConfirmPhotoActivity.startFromFacebook(this, freshLogin);
    }

    private void openLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    private void openMain() {
        MainActivity.startWithOffer(this, true);
    }

    private void openSignup() {
        Intent i = new Intent(this, SignupEmailActivity.class);
        startActivity(i);
    }

    public void checkCoupleInvitation() {
        disposables.add(RestApi.get().checkForCoupleInvitation()
                .subscribe(this::onCoupleInvitationChecked, this::onCoupleInvitationError));
    }

    public void fetchOwnProfile() {
        disposables.add(RestApi.get().getOwnProfile().subscribe(this::onProfileLoaded, this::handleError));
    }

    /**
     * A failed feature fetch still continues to the profile fetch, so login is not blocked by it.
     */
    public void onFeaturesError(Throwable t) {
        fetchOwnProfile();
    }

    public void onCoupleInvitationError(Throwable t) {
        navigateAfterLogin();
    }

    @Override
    public void handleError(Throwable t) {
        // Runs the base error handling first, then restores the controls that onFacebookLoginClick
        // disabled.
        super.handleError(t);
        loginButton.setEnabled(true);
        facebookLoginButton.setEnabled(true);
        noAccountTv.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers the Facebook login result to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_chooser);

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this::onLoginClick);

        noAccountTv = findViewById(R.id.no_account);
        noAccountTv.setOnClickListener(this::onNoAccountClick);

        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton = findViewById(R.id.login_facebook);
        facebookLoginButton.setOnClickListener(this::onFacebookLoginClick);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Requests the profile for the new token, then waits 500 ms on the app handler
                // before reading the access token.
                Profile.fetchProfileForCurrentAccessToken();
                BralevexApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            String userToken = AccessToken.getCurrentAccessToken().getToken();
                            if (!Utils.isEmptyText(userToken)) {
                                // Success emits a member id to showRestoreDialog; an error goes to
                                // onFacebookLoginError, which continues to the normal login.
                                LoginChooserActivity.this.disposables.add(RestApi.get().checkIfDeleted(null, null, userToken)
                                        .subscribe(LoginChooserActivity.this::showRestoreDialog, LoginChooserActivity.this::onFacebookLoginError));
                            }
                        } else {
                            loginButton.setEnabled(true);
                            facebookLoginButton.setEnabled(true);
                            noAccountTv.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, 500);
            }

            @Override
            public void onCancel() {
                loginButton.setEnabled(true);
                facebookLoginButton.setEnabled(true);
                noAccountTv.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(FacebookException exception) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    // With a token present, it logs out, clears the token and immediately starts a
                    // new login with a longer permission list. Without a token it only resets the
                    // controls.
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);
                    LoginManager.getInstance().logInWithReadPermissions(LoginChooserActivity.this,
                            Arrays.asList("public_profile", "email", "user_friends", "user_photos", "user_likes", "user_birthday", "user_relationship_details"));
                } else {
                    loginButton.setEnabled(true);
                    facebookLoginButton.setEnabled(true);
                    noAccountTv.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // The tutorial is scheduled only until preferences mark index 0 as shown, and only after a
        // 500 ms delay.
        if (!AppPreferences.getInstance(this).isTutorialShown(0)) {
            tutorialTask = new Runnable() {
                @Override
                public void run() {
                    showTutorial();
                }
            };
            BralevexApp.getHandler().postDelayed(tutorialTask, 500);
        }

        TextView termsTv = (TextView) findViewById(R.id.terms);
        termsTv.setOnClickListener(this::onTermsClick);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tutorialTask != null) {
            // Removing the pending task keeps the tutorial from opening after the user has left;
            // onResume does not post it again.
            BralevexApp.getHandler().removeCallbacks(tutorialTask);
        }
    }

}
