/*
 * Collects a phone number or email in a single EditText and asks the server to send a verification
 * code to it, then opens GetCodeActivity with that contact. mode selects the channel (1 phone, 2
 * email), and switchMode swaps the field's text, input type, hint and switch styling, keeping
 * separate saved text for each channel. requestCodeGeneration validates the field, disables the
 * button while the request runs, and passes the full contact on success. The button is enabled
 * again in handleError and onResume, so returning from the code screen or a failed request allows
 * another try.
 */
package com.bralevex.android.activities;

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
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.Validator;
import com.bralevex.android.network.RestApi;

public class SignupEmailActivity extends BaseActivity {

	@BindView(R.id.email)
	EditText email;

	@BindView(R.id.phoneCode)
	CountryCodePicker phoneCode;

	@BindView(R.id.get_code)
	Button continueBtn;

	@BindView(R.id.phoneSwitch)
	TextView phoneSwitch;

	@BindView(R.id.emailSwitch)
	TextView emailSwitch;

	@BindView(R.id.email_title)
	TextView emailTitle;

	private int mode = 1; //1 - phone, 2 - mail

	private String savedEmail = "";
	private String savedPhone = "";

	private boolean resetPassword;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_email);
		ButterKnife.bind(this);

		Bundle extras = getIntent().getExtras();
		// A missing bundle counts as a normal sign-up.
		resetPassword = extras != null && extras.getBoolean("RESET_PASSWORD");

		setupToolbarResource(resetPassword ? R.string.reset_password : R.string.signup_title);

		phoneSwitch.setOnClickListener(view -> onPhoneSwitchClick(view));
		emailSwitch.setOnClickListener(view -> onEmailSwitchClick(view));

		// noSave set to true skips the same-mode early return, so the phone layout is applied
		// although mode is already 1.
		switchMode(1, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the button that requestCodeGeneration disabled, for when the user comes back
		// from the code screen.
		continueBtn.setEnabled(true);
	}

	private void onPhoneSwitchClick(View v) {
		switchMode(1, false);
	}

	private void onEmailSwitchClick(View v) {
		switchMode(2, false);
	}

	@Override
	public void handleError(Throwable error) {
		super.handleError(error);
		continueBtn.setEnabled(true);
	}

	private void onEmailCodeSent(String email) throws Exception {
		openGetCode(email);
	}

	private void onPhoneCodeSent(String code, String phone) throws Exception {
		// The contact passed on is the country code followed by the digits, for example "+49" and
		// "1234567" give "+491234567".
		openGetCode(code + phone);
	}

	private void openGetCode(String s) {
		// mode == 2 tells GetCodeActivity whether the contact is an email.
		GetCodeActivity.startForEmailOrPhone(this, s, mode == 2, resetPassword);
	}

	@OnClick
	void requestCodeGeneration() {
		String value = email.getText().toString();
		String code = phoneCode.getSelectedCountryCodeWithPlus();

		// Email mode sends the raw text; the selected country code is only used in phone mode.
		if(mode == 2) {
			if (Utils.isEmptyText(value)) {
				showErrorRes(R.string.email_empty);
			} else if (!Validator.isValidEmail(value)) {
				showErrorRes(R.string.email_not_valid);
			} else {
				continueBtn.setEnabled(false);
				disposables.add(RestApi.get().generateCode(value, resetPassword).subscribe(() -> onEmailCodeSent(value), this::handleError));
			}
		} else {

			if (Utils.isEmptyText(value)) {
				showErrorRes(R.string.phone_empty);
			} else if (!Validator.isNotEmpty(value)) {
				showErrorRes(R.string.phone_not_valid);
			} else {
				continueBtn.setEnabled(false);
				// The request uses the joined number, while the callback gets both parts and joins
				// them again for GetCodeActivity.
				disposables.add(RestApi.get().generatePhoneCode(code + value, resetPassword).subscribe(() -> onPhoneCodeSent(code, value), this::handleError));
			}
		}
	}

	/**
	 * Saves the text of the channel being left and shows the other channel's saved text, for
	 * example "123" typed in phone mode becomes savedPhone when email is chosen.
	 */
	private void switchMode(int mode, boolean noSave) {
		// Tapping the already active switch keeps the entered text
		if (!noSave && this.mode == mode) {
			return;
		}

		this.mode = mode;

		if(mode == 1) {

			if(!noSave) {
				savedEmail = email.getText().toString();
			}

			phoneSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
			phoneSwitch.setBackgroundResource(R.drawable.white_round_rect);

			emailSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
			// A color of 0 is fully transparent, which clears the inactive switch's background.
			emailSwitch.setBackgroundColor(0);

			emailTitle.setText(R.string.enter_phone);

			email.setText(savedPhone);
			phoneCode.setVisibility(View.VISIBLE);
			email.setHint("");
			// Phone mode uses a numeric keyboard, and the country code comes from the visible
			// picker.
			email.setInputType(InputType.TYPE_CLASS_NUMBER);

			if(resetPassword) {
				continueBtn.setText(R.string.get_sms_code_text);
			} else {
				continueBtn.setText(R.string.get_sms_code_text);
			}
		} else if(mode == 2) {
			if(!noSave) {
				savedPhone = email.getText().toString();
			}

			emailSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
			emailSwitch.setBackgroundResource(R.drawable.white_round_rect);

			phoneSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
			phoneSwitch.setBackgroundColor(0);

			emailTitle.setText(R.string.enter_email);

			email.setText(savedEmail);
			phoneCode.setVisibility(View.GONE);
			email.setHint(R.string.email_hint);
			email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			if(resetPassword) {
				continueBtn.setText(R.string.get_code_text);
			} else {
				continueBtn.setText(R.string.get_code_text);
			}
		}
	}
}
