/*
 * Logs a user in by email or by phone and routes them to the next screen. onCreate starts in phone
 * mode (loginType 1); the two switches flip between phone and email (2), and both modes share a
 * single input field. makeLogin validates the input, then the chain runs: fetchOwnProfile, then
 * onProfileFetched stores the profile and fetches features, then onFeaturesFetched, then
 * checkCoupleInvitation, and finally navigateAfterLogin. Errors in the features or invitation step
 * skip ahead so that navigation still happens. Errors in the login or profile step go to
 * handleError, which re-enables the button.
 */
package com.bralevex.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hbb20.CountryCodePicker;
import com.bralevex.android.R;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.Validator;

import java.util.Collections;
import java.util.Map;

public class LoginActivity extends BaseDialogActivity {
    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.pass)
    EditText pass;

    @BindView(R.id.login)
    Button loginButton;

    @BindView(R.id.emailSwitch)
    TextView emailSwitch;

    @BindView(R.id.phoneSwitch)
    TextView phoneSwitch;

    @BindView(R.id.email_title)
    TextView emailTitle;

    @BindView(R.id.phoneCode)
    CountryCodePicker phoneCode;

    /**
     * 1 is phone mode and 2 is email mode; switchLoginMode handles only these two values.
     */
    private int loginType = 1;

    /**
     * Holds the shared field's text for each mode while the other mode is shown.
     */
    private String savedPhone = "";
    private String savedEmail = "";

    /**
     * Stays null unless a complete couple invitation was found; a non-null value sends
     * navigateAfterLogin to CoupleRequestActivity.
     */
    private Integer coupleId;
    private String partnerName = "";
    private String partnerPhotoUrl = "";

    /**
     * Used by handleError so that status 422 shows invalid_email_or_password; other codes are left
     * to the inherited handling.
     */
    private static final Map<Integer, Integer> errorMessages = Collections.singletonMap(422, R.string.invalid_email_or_password);

    private void onCoupleInvitationChecked(CheckForCoupleInvitationResult result) {
        // Only a complete result fills in the partner fields; otherwise they keep their defaults
        // and navigation goes ahead anyway.
        if (result.isComplete()) {
            partnerName = result.getUserProfile().getName();
            partnerPhotoUrl = result.getUserProfile().getAvatarLargeUrl();
            coupleId = result.getCode();
        }
        navigateAfterLogin();
    }

    private void onNoAccountClick(View view) {
        openSignup();
    }

    private void onPhoneSwitchClick(View view) {
        switchLoginMode(1, false);
    }

    private void onEmailSwitchClick(View view) {
        switchLoginMode(2, false);
    }

    private void onFeaturesFetched(AppSession.UserSessionFeatures features) {
        AppSession.getInstance().setFeatures(features);
        checkCoupleInvitation();
    }

    private void onProfileFetched(UserProfile profile) {
        AppSession.getInstance().setPartnerProfile(profile);
        disposables.add(RestApi.get()
                .getFeatures()
                .subscribe(this::onFeaturesFetched, this::onFeaturesError));
    }

    private void fetchOwnProfile() {
        disposables.add(RestApi.get()
                .getOwnProfile()
                .subscribe(this::onProfileFetched, this::handleError));
    }

    private void openSignup() {
        Intent i = new Intent(this, SignupEmailActivity.class);
        startActivity(i);
    }

    private void navigateAfterLogin() {
        if (loginType == 2) {
            AppPreferences.getInstance(this).setEmail(email.getText().toString());
        } else {
            // In phone mode the stored value is the country code joined to the typed digits, for
            // example "+1" and "5550100" give "+15550100".
            AppPreferences.getInstance(this).setPhone(
                    phoneCode.getSelectedCountryCodeWithPlus() + email.getText().toString()
            );
        }
        AppPreferences.getInstance(this).setPassword(pass.getText().toString());

        // A filled profile goes to MainActivity with the offer when the user is not yet
        // registered, to the couple request when coupleId is set, and otherwise to
        // RelationshipActivity. An unfilled profile whose avatar URL contains "empty_image" goes
        // to photo confirmation. Anything else, including a null profile, goes to
        // ProfileCardConfirmActivity.
        UserProfile profile = AppSession.getInstance().getProfile();
        if (profile != null && profile.isFilled()) {
            if (!AppPreferences.getInstance(this).isRegistered()) {
                MainActivity.startWithOffer(this, true);
            } else if (coupleId != null) {
                CoupleRequestActivity.launch(this, partnerName, partnerPhotoUrl, coupleId);
            } else {
                RelationshipActivity.start(this, false);
            }
        } else if (profile != null && profile.getAvatarLargeUrl().contains("empty_image")) {
            ConfirmPhotoActivity.startFromFacebook(this, false);
        } else {
            ProfileCardConfirmActivity.startFacebook(this, false);
        }
        // finishAffinity removes this task's activities below the new screen, so pressing back
        // does not return to login.
        finishAffinity();
    }

    private void switchLoginMode(int type, boolean fresh) {
        // Tapping the mode that is already active does nothing. fresh=true skips this early return
        // and also skips saving the field text, which suits the first setup in onCreate.
        if (!fresh && loginType == type) return;
        loginType = type;
        switch (type) {
            case 1:
                if (!fresh) savedPhone = email.getText().toString();
                phoneSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
                phoneSwitch.setBackgroundResource(R.drawable.white_round_rect);

                emailSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
                emailSwitch.setBackgroundColor(Color.TRANSPARENT);

                emailTitle.setText(R.string.enter_phone);

                email.setText(savedEmail);
                pass.setText("");

                phoneCode.setVisibility(View.VISIBLE);
                email.setHint("");
                // Phone mode shows the country code picker and a numeric keyboard; email mode
                // hides the picker and uses an email keyboard.
                email.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                if (!fresh) savedEmail = email.getText().toString();
                emailSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
                emailSwitch.setBackgroundResource(R.drawable.white_round_rect);

                phoneSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
                phoneSwitch.setBackgroundColor(Color.TRANSPARENT);

                emailTitle.setText(R.string.enter_email);

                email.setText(savedPhone);
                pass.setText("");

                phoneCode.setVisibility(View.GONE);
                email.setHint(R.string.email_hint);
                email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
    }

    public void checkCoupleInvitation() {
        disposables.add(RestApi.get()
                .checkForCoupleInvitation()
                .subscribe(this::onCoupleInvitationChecked, this::onCoupleInvitationError));
    }

    public void onFeaturesError(Throwable t) {
        checkCoupleInvitation();
    }

    public void onCoupleInvitationError(Throwable t) {
        navigateAfterLogin();
    }

    @OnClick
    void forgotPassword() {
        // Reuses the signup activity, with the RESET_PASSWORD extra set to true.
        startActivity(new Intent(this, SignupEmailActivity.class)
                .putExtra("RESET_PASSWORD", true));
    }

    @Override
    public void handleError(Throwable t) {
        // Re-enables the button that makeLogin disabled before sending, then maps the error to a
        // message through errorMessages.
        loginButton.setEnabled(true);
        handleErrorWithMap(t, errorMessages);
    }

    @OnClick
    void makeLogin() {
        String emailStr = email.getText().toString();
        String passStr = pass.getText().toString();
        String countryCode = phoneCode.getSelectedCountryCodeWithPlus();

        // Checks run in order and the first one that fails shows its message, sends no request and
        // leaves the button enabled.
        if (loginType == 2) {
            if (Utils.isEmptyText(emailStr)) {
                showErrorRes(R.string.email_empty);
            } else if (!Validator.isValidEmail(emailStr)) {
                showErrorRes(R.string.email_not_valid);
            } else if (Utils.isEmptyText(passStr)) {
                showErrorRes(R.string.pass_empty);
            } else if (!Validator.isValidPassword(passStr)) {
                showErrorRes(R.string.pass_short);
            } else {
                // Disabled to block duplicate submissions; it comes back on through handleError or
                // onResume.
                loginButton.setEnabled(false);
                disposables.add(RestApi.get()
                        .loginByEmail(emailStr, passStr)
                        .ignoreElement()
                        .subscribe(this::fetchOwnProfile, this::handleError));
            }
        } else {
            if (Utils.isEmptyText(emailStr)) {
                showErrorRes(R.string.phone_empty);
            } else if (!Validator.isNotEmpty(emailStr)) {
                showErrorRes(R.string.phone_not_valid);
            } else if (Utils.isEmptyText(passStr)) {
                showErrorRes(R.string.pass_empty);
            } else if (!Validator.isValidPassword(passStr)) {
                showErrorRes(R.string.pass_short);
            } else {
                loginButton.setEnabled(false);
                // The phone number is sent with its country code prefix, in the same form that
                // navigateAfterLogin stores.
                disposables.add(RestApi.get()
                        .loginByPhone(countryCode + emailStr, passStr)
                        .ignoreElement()
                        .subscribe(this::fetchOwnProfile, this::handleError));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_email);
        ButterKnife.bind(this);
        setupToolbarResource(R.string.login_title);
        email.setText(AppPreferences.getInstance(this).getEmail());
        pass.setText("");
        Utils.makePasswordToggle(pass);

        final TextView noAccount = (TextView) findViewById(R.id.no_account);
        noAccount.setOnClickListener(this::onNoAccountClick);

        phoneSwitch.setOnClickListener(this::onPhoneSwitchClick);
        emailSwitch.setOnClickListener(this::onEmailSwitchClick);

        // Seeds each mode's saved text before the first switch. With fresh=true nothing is saved,
        // and phone mode loads savedEmail, which is empty, into the field. The stored preference
        // value waits in savedPhone and is shown after switching to email mode.
        savedEmail = "";
        savedPhone = AppPreferences.getInstance(this).getEmail();
        switchLoginMode(1, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables login whenever the screen comes back into view, for example after returning
        // from the password reset screen.
        loginButton.setEnabled(true);
    }
}
