/*
 * Asks again for the email or phone number that a verification code should go to, requests a new
 * code from the server, and on success opens the code entry screen with the same mode flags.
 * isEmail switches the labels, hides or shows the country picker, and chooses between email
 * validation and a non-empty check for phones. The send button is disabled while a request runs
 * and is re-enabled on an error and on every resume.
 */
package com.bralevex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;
import com.bralevex.android.R;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.Validator;

public class GetCodeAgainActivity extends BaseActivity {
    private TextView sendButton;

    @BindView(R.id.text)
    TextView title;

    @BindView(R.id.email_title)
    TextView hint;

    @BindView(R.id.phoneCode)
    CountryCodePicker codePicker;

    private boolean resetPassword;
    private boolean isEmail;
    private boolean coupleCreate;

    private void navigateToCodeForEmail(String email) throws Exception {
        openGetCode(email);
    }

    /**
     * The picker code and the typed digits are joined with no separator. Example: "+1" and
     * "5550100" give "+15550100", the same string sent to generatePhoneCode.
     */
    private void navigateToCodeForPhone(String countryCode, String phone) throws Exception {
        openGetCode(countryCode + phone);
    }

    /**
     * The text and the picker code are read at click time. The picker code is read before the
     * branch, but only the phone branch uses it.
     */
    private void onSendClicked(EditText emailEdit, View v) {
        String text = emailEdit.getText().toString();

        String phoneCode = codePicker.getSelectedCountryCodeWithPlus();

        if (isEmail) {
            if (Utils.isEmptyText(text)) {
                if (coupleCreate) {
                    showErrorRes(R.string.email_partner_empty);
                } else {
                    showErrorRes(R.string.email_empty);
                }
            } else if (Validator.isValidEmail(text)) {
                // Disabled before the request so that repeated clicks do not send repeated codes.
                sendButton.setEnabled(false);
                disposables.add(RestApi.get().generateCode(text, resetPassword)
                        .subscribe(() -> navigateToCodeForEmail(text), this::handleError));
            } else {
                showErrorRes(R.string.email_not_valid);
            }
        } else {
            if (Utils.isEmptyText(text)) {
                if (coupleCreate) {
                    showErrorRes(R.string.phone_partner_empty);
                } else {
                    showErrorRes(R.string.phone_empty);
                }
            } else if (Validator.isNotEmpty(text)) {
                sendButton.setEnabled(false);
                disposables.add(RestApi.get().generatePhoneCode(phoneCode + text, resetPassword)
                        .subscribe(() -> navigateToCodeForPhone(phoneCode, text), this::handleError));
            } else {
                showErrorRes(R.string.phone_not_valid);
            }

        }
    }

    /**
     * The reset flag is passed on, so a password reset stays a reset on the code screen.
     */
    private void openGetCode(String email) {
        GetCodeActivity.startForCouple(this, email, isEmail, resetPassword, coupleCreate);
    }

    @Override
    public void handleError(Throwable error) {
        super.handleError(error);
        // Re-enables send after the base class has shown the error, so the user can retry.
        sendButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_again_activity);
        ButterKnife.bind(this);

        // Without extras every flag stays false, which gives a plain sign-up by phone.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.resetPassword = extras.getBoolean("RESET_PASSWORD");
            this.isEmail = extras.getBoolean("IS_EMAIL");
            this.coupleCreate = extras.getBoolean("COUPLE_CREATE");
        }

        if (coupleCreate)
            setupToolbarResource(R.string.create_couple);
        else
            setupToolbarResource(resetPassword ? R.string.reset_password : R.string.signup_title);

        // This field holds either an email address or the local phone digits, depending on
        // isEmail.
        EditText emailText = (EditText) findViewById(R.id.email);

        if (isEmail) {
            if (coupleCreate) {
                title.setText(R.string.please_check_partner_email);
                hint.setText(R.string.email);
            } else {
                title.setText(R.string.please_check);
                hint.setText(R.string.your_email);
            }

            emailText.setHint(R.string.email_hint);
            codePicker.setVisibility(View.GONE);
        } else {
            if (coupleCreate) {
                title.setText(R.string.please_check_partner_phone);
                hint.setText(R.string.phone_number);
            } else {
                title.setText(R.string.please_check_phone);
                hint.setText(R.string.phone_number);
            }
            codePicker.setVisibility(View.VISIBLE);
            emailText.setHint("");
        }

        this.sendButton = (TextView) findViewById(R.id.send);
        this.sendButton.setOnClickListener(v -> onSendClicked(emailText, v));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A successful request leaves send disabled when it opens the next screen, so coming back
        // here must allow another send.
        this.sendButton.setEnabled(true);
    }
}
