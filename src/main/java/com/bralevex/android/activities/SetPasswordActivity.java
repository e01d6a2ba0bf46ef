/*
 * Finishes an email or phone sign-up, a password reset, or a member restore by setting a password
 * for the contact and code passed in the Intent extras. After both fields pass validation, the
 * restore path calls restoreMember and then chains own profile, features and couple invitation
 * before finishSetup picks the next screen. The other path finishes registration, stores the
 * credentials, and either reloads the profile for a reset or opens photo confirmation. Every
 * request is added to the base disposables, and handleError picks an email or SMS message map from
 * isEmail.
 */
package com.bralevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

public class SetPasswordActivity extends BaseActivity {

	/**
	 * handleErrorWithMap uses these maps to show, for key 422, a message naming the channel the
	 * code came from.
	 */
	private static final Map<Integer, Integer> emailErrorMessages = Collections.singletonMap(422, R.string.code_not_from_email);
	private static final Map<Integer, Integer> smsErrorMessages = Collections.singletonMap(422, R.string.code_not_from_sms);

	@BindView(R.id.pass)
	EditText pass;

	@BindView(R.id.repeat_pass)
	EditText repeatPass;

	private String contact;
	private int code;
	private boolean resetPassword;
	private boolean isEmail;
	private boolean force;
	private boolean restore;
	private int restoreDevice;

	/**
	 * Filled only by a complete couple invitation; a null coupleId tells finishSetup there is
	 * none.
	 */
	private String coupleName = "";
	private String coupleAvatar = "";
	private Integer coupleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.password_activity);
		ButterKnife.bind(this);

		readExtras();

		setupToolbarResource(resetPassword ? R.string.reset_password : R.string.signup_title);

		Utils.makePasswordToggle(pass);
		Utils.makePasswordToggle(repeatPass);
	}

	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		// Without extras, contact stays null, code 0 and every flag false, which leads to the
		// phone registration path.
		if (extras != null) {
			contact = extras.getString("EMAIL");
			code = extras.getInt("CODE");
			resetPassword = extras.getBoolean("RESET_PASSWORD");
			isEmail = extras.getBoolean("IS_EMAIL");
			force = extras.getBoolean("FORCE");
			restore = extras.getBoolean("RESTORE");
			restoreDevice = extras.getInt("RESTORE_D", 0);
		}
	}

	@Override
	public void handleError(Throwable throwable) {
		if(isEmail) {
			handleErrorWithMap(throwable, emailErrorMessages);
		} else {
			handleErrorWithMap(throwable, smsErrorMessages);
		}
	}

	/**
	 * The binding class wires this to the continue_ view.
	 */
	@OnClick
	void onSetPassword() {
		if (validatePasswords()) {
			submitRegistration();
		}
	}

	/**
	 * Checks run in order and stop at the first failure: "abc" and "abd" give pass_match, and an
	 * empty second field gives pass_empty.
	 */
	private boolean validatePasswords() {
		String pass1 = pass.getText().toString();
		String pass2 = repeatPass.getText().toString();

		if (pass1.isEmpty() || pass2.isEmpty()) {
			showErrorRes(R.string.pass_empty);
			return false;
		}

		if (!pass1.equals(pass2)) {
			showErrorRes(R.string.pass_match);
			return false;
		}

		if (!Validator.isValidPassword(pass1) || !Validator.isValidPassword(pass2)) {
			showErrorRes(R.string.pass_short);
			return false;
		}

		return true;
	}

	private void submitRegistration() {
		String password = pass.getText().toString();

		// restore takes precedence over isEmail; the return keeps the registration calls from also
		// running.
		if(restore) {
			disposables.add(RestApi.get().restoreMember(restoreDevice, code, contact, password, false).subscribe(result -> onRestored(result), this::handleError));

			return;
		}

		if (isEmail) {
			// ignoreElement drops the registration result, so only completion matters here.
			disposables.add(RestApi.get().finishEmailRegistration(contact, code, password, force).ignoreElement().subscribe(() -> onRegistered(), this::handleError));
		} else {
			disposables.add(RestApi.get().finishPhoneRegistration(contact, code, password, force).ignoreElement().subscribe(() -> onRegistered(), this::handleError));
		}

	}

	private void openConfirmPhoto() {
		ConfirmPhotoActivity.startFromFacebook(this, false);
	}

	private void onRegistered() {
		if(isEmail) {
			AppPreferences.getInstance(this).setEmail(contact);
		} else {
			AppPreferences.getInstance(this).setPhone(contact);
		}

		// The saved password is read from the field again, which still holds the validated text.
		AppPreferences.getInstance(this).setPassword(pass.getText().toString());

		if (resetPassword) {
			disposables.add(RestApi.get().getOwnProfile().subscribe(profile -> onResetProfileLoaded(profile), this::handleError));
		} else {
			openConfirmPhoto();
		}
	}

	// MainActivity closes itself without the own profile kept as the partner profile, as the logins keep it.
	private void onResetProfileLoaded(UserProfile profile) {
		AppSession.getInstance().setPartnerProfile(profile);
		Intent intent = new Intent(this, MainActivity.class);
		// The task's activities are finished first, then MainActivity is started as the new
		// screen.
		finishAffinity();
		startActivity(intent);
	}

	private void onRestored(String pass) {
		if(isEmail) {
			AppPreferences.getInstance(this).setEmail(contact);
		} else {
			AppPreferences.getInstance(this).setPhone(contact);
		}
		// this.pass means the EditText, because the parameter shadows the field.
		AppPreferences.getInstance(this).setPassword(this.pass.getText().toString());

		disposables.add(RestApi.get().getOwnProfile().subscribe(profile -> onProfileLoaded(profile), this::handleError));
	}

	private void onProfileLoaded(UserProfile profile) {
		AppSession.getInstance().setPartnerProfile(profile);
		loadFeatures();
	}

	private void loadFeatures() {
		// A features failure is not fatal: onFeaturesError still moves on to the invitation check,
		// just as an invitation failure still calls finishSetup.
		disposables.add(RestApi.get().getFeatures().subscribe(features -> onFeaturesLoaded(features), this::onFeaturesError));
	}

	public void onFeaturesError(Throwable throwable) {
		checkCoupleInvitation();
	}

	private void onFeaturesLoaded(AppSession.UserSessionFeatures features) {
		AppSession.getInstance().setFeatures(features);
		checkCoupleInvitation();
	}

	public void checkCoupleInvitation() {
		disposables.add(RestApi.get().checkForCoupleInvitation().subscribe(result -> onInvitationChecked(result), this::onInvitationError));
	}

	public void onInvitationError(Throwable throwable) {
		finishSetup();
	}

	private void onInvitationChecked(CheckForCoupleInvitationResult result) {
		// Only a complete invitation sets the couple fields; otherwise they keep "" and null.
		if (result.isComplete()) {
			coupleName = result.getUserProfile().getName();
			coupleAvatar = result.getUserProfile().getAvatarLargeUrl();
			coupleId = result.getCode();
		}

		finishSetup();
	}

	private void finishSetup() {

		// A filled profile with no registered flag goes to MainActivity, a registered one with an
		// invitation goes to CoupleRequestActivity, and every other case goes to
		// RelationshipActivity.
		UserProfile profile = AppSession.getInstance().getProfile();
		if (profile != null && profile.isFilled()) {

			if (!AppPreferences.getInstance(this).isRegistered()) {
				startActivity(new Intent(this, MainActivity.class));
			} else if (coupleId != null) {
				CoupleRequestActivity.launch(this, coupleName, coupleAvatar, coupleId);
			} else {
				RelationshipActivity.start(this, false);
			}

		} else {
			RelationshipActivity.start(this, false);
		}

		// Runs after the next screen is started and closes this activity along with those below it
		// in the task.
		finishAffinity();
	}

}
