/*
 * Takes a six-digit verification code and acts on it in one of three modes chosen from the launch
 * extras. A non-zero COUPLE_CODE accepts a couple invitation, COUPLE_CREATE confirms a partner's
 * contact, and otherwise the flow is a plain sign-up or password reset. In the plain mode the code
 * is validated against the email or phone, then the server is asked whether the account was
 * deleted. A returned device number leads to a restore prompt, and an error from that check goes
 * straight to password setup. Server calls join the shared disposables.
 */
package com.bralevex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigbangbutton.editcodeview.EditCodeView;
import com.bralevex.android.R;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;

import java.util.Collections;
import java.util.Map;

public class GetCodeActivity extends BaseActivity {

    @BindView(R.id.code)
    EditCodeView codeView;

    @BindView(R.id.continue_)
    Button continueBtn;

    @BindView(R.id.text)
    TextView text;

    // HTTP status code -> message resource
    private static final Map<Integer, Integer> emailErrorMessages = Collections.singletonMap(422, R.string.code_not_from_email);
    private static final Map<Integer, Integer> smsErrorMessages = Collections.singletonMap(422, R.string.code_not_from_sms);
    /**
     * Each map has one entry, and statuses not in a map are left to handleNetworkError's own
     * handling.
     */
    private static final Map<Integer, Integer> coupleEmailErrorMessages = Collections.singletonMap(500, R.string.couple_500);
    private static final Map<Integer, Integer> couplePhoneErrorMessages = Collections.singletonMap(500, R.string.couple_500);

    /**
     * Holds an email address or a whole phone number, as isEmail says. For phones it is the
     * country code with plus followed by the digits, as built by GetCodeAgainActivity.
     */
    private String email;
    private boolean resetPassword;
    private boolean isEmail;
    /**
     * Read with getInt, so it is 0 when the extra is absent. Only its being non-zero is used: it
     * selects the invitation mode, while the typed code is what gets sent.
     */
    private int coupleCode;
    private boolean coupleCreate;

    /**
     * The value goes in the first argument for email and in the second for phone, and the third is
     * null in both cases. A success value is the device number for the restore prompt, and any
     * error continues as an account with no restore.
     */
    private void checkIfDeleted() {
        if (isEmail) {
            disposables.add(RestApi.get().checkIfDeleted(email, null, null)
                    .subscribe(code -> askToRestore(code), error -> onCheckDeletedError(error)));
        } else {
            disposables.add(RestApi.get().checkIfDeleted(null, email, null)
                    .subscribe(code -> askToRestore(code), error -> onCheckDeletedError(error)));
        }
    }

    /**
     * Returns the typed code as an int, or -1 after showing an error. Example: "012345" gives
     * 12345, while "12345" (too short) and "12a456" (not a number) both give -1.
     */
    private int readCode() {
        String s = this.codeView.getCode();
        if (s.length() != 6) {
            showErrorRes(R.string.invalid_code);
            return -1;
        } else {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                showErrorRes(R.string.invalid_code);
                return -1;
            }
        }
    }

    /**
     * RESULT_OK is delivered to the fragment that launched this screen through startForResult with
     * request code 2.
     */
    private void openTutorialCouple() {
        setResult(RESULT_OK);
        finish();
        TutorialCoupleActivityNew.startWithDisableTutorial(GetCodeActivity.this, true);
    }

    /**
     * Yes opens password setup in restore mode with the device number. No opens it with force set,
     * no restore and device 0. In both cases the code is read from the view again when the button
     * is pressed.
     */
    private void askToRestore(Integer restoreDevice) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.restore_acc)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openSetPassword(readCode(), false, true, restoreDevice);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openSetPassword(readCode(), true, false, 0);
                    }
                })
                .create().show();
    }

    private void onCheckDeletedError(Throwable error) {
        openSetPassword(readCode(), false, false, 0);
    }

    /**
     * Each of these dialog callbacks only empties the code field so the user can type again. They
     * differ only in which error path passes them.
     */
    private void clearCodeOnEmailError(DialogInterface dialog, int which) {
        codeView.clearCode();
    }

    private void clearCodeOnCouplePhoneError(DialogInterface dialog, int which) {
        codeView.clearCode();
    }

    private void clearCodeOnCoupleEmailError(DialogInterface dialog, int which) {
        codeView.clearCode();
    }

    private void clearCodeOnCoupleError(DialogInterface dialog, int which) {
        codeView.clearCode();
    }

    private void clearCodeOnEmailNotFound(DialogInterface dialog, int which) {
        codeView.clearCode();
    }

    private void clearCodeOnSmsNotFound(DialogInterface dialog, int which) {
        codeView.clearCode();
    }

    private void onTermsClicked(View v) {
        openTerms();
    }

    private void onDidntGetClicked(View v) {
        openGetCodeAgain();
    }

    private void onContinueClicked(View v) {
        submitCode();
    }

    /**
     * Runs on every edit and hides the keyboard once the trimmed input is six characters long.
     * Submitting still waits for the continue button.
     */
    private void onCodeTyped(String s) {
        if (s.trim().length() == 6) {
            Utils.hideKeyboard(GetCodeActivity.this, codeView);
        }
    }


    /**
     * Only the mode flags are passed, not the address, so the next screen asks for it again.
     */
    private void openGetCodeAgain() {
        startActivity(new Intent(this, GetCodeAgainActivity.class)
                .putExtra("IS_EMAIL", isEmail)
                .putExtra("RESET_PASSWORD", resetPassword)
                .putExtra("COUPLE_CREATE", coupleCreate));
    }

    /**
     * Re-enables continue so that it works when the user returns here. RESTORE_D carries the
     * device number, which is 0 whenever restore is false.
     */
    private void openSetPassword(int code, boolean force, boolean restore, int restoreDevice) {
        continueBtn.setEnabled(true);

        startActivity(new Intent(this, SetPasswordActivity.class)
                .putExtra("IS_EMAIL", isEmail)
                .putExtra("EMAIL", email)
                .putExtra("CODE", code)
                .putExtra("RESET_PASSWORD", resetPassword)
                .putExtra("FORCE", force)
                .putExtra("RESTORE", restore)
                .putExtra("RESTORE_D", restoreDevice)
        );

    }

    private void openTerms() {
        startActivity(new Intent(this, TermActivity.class));
    }


    /**
     * The code > 0 check rejects readCode's -1. The button stays disabled while a request runs;
     * the error handlers and the opening of the next screen re-enable it.
     */
    private void submitCode() {
        int code = readCode();
        if (code > 0) {
            continueBtn.setEnabled(false);

            // The order of checks matters: an invitation takes precedence over couple creation.
            // Couple creation does no server validation here and hands the code to the photo step.
            if (coupleCode != 0) {
                disposables.add(RestApi.get().acceptCoupleCreation(code)
                        .subscribe(() -> openTutorialCouple(), this::onCoupleError));
            } else if (coupleCreate) {
                openConfirmPhotoForCouple(code);
            } else {
                if (isEmail) {
                    disposables.add(RestApi.get().validateCode(email, code)
                            .subscribe(() -> checkIfDeleted(), this::handleError));
                } else {
                    disposables.add(RestApi.get().validatePhoneCode(email, code)
                            .subscribe(() -> checkIfDeleted(), this::handleError));
                }
            }
        }
    }

    private void openConfirmPhotoForCouple(int code) {
        continueBtn.setEnabled(true);
        ConfirmPhotoActivity.startForProfile(this, true, email, isEmail, code);
    }

    /**
     * COUPLE_CODE and COUPLE_CREATE are left unset, so onCreate reads them as 0 and false, which
     * gives the plain mode.
     */
    public static void startForEmailOrPhone(Context c, String email, boolean isEmail, boolean isReset) {
        Intent intent = new Intent(c, GetCodeActivity.class);
        intent.putExtra("EMAIL", email);
        intent.putExtra("IS_EMAIL", isEmail);
        intent.putExtra("RESET_PASSWORD", isReset);
        c.startActivity(intent);
    }

    /**
     * Also used for plain flows with coupleCreate false, as GetCodeAgainActivity does.
     */
    public static void startForCouple(Context c, String email, boolean isEmail, boolean isReset, boolean coupleCreate) {
        Intent intent = new Intent(c, GetCodeActivity.class);
        intent.putExtra("EMAIL", email);
        intent.putExtra("IS_EMAIL", isEmail);
        intent.putExtra("RESET_PASSWORD", isReset);
        intent.putExtra("COUPLE_CREATE", coupleCreate);
        c.startActivity(intent);
    }

    /**
     * EMAIL and IS_EMAIL are not set, so the invitation mode runs with email null and isEmail
     * false, and its errors use the phone message map.
     */
    public static void startForResult(Fragment fragment, int coupleCode) {
        Intent intent = new Intent(fragment.getContext(), GetCodeActivity.class);
        intent.putExtra("COUPLE_CODE", coupleCode);
        fragment.startActivityForResult(intent, 2);
    }

    /**
     * Handles failures of acceptCoupleCreation. That call is made only when coupleCode is
     * non-zero, so the guard holds whenever submitCode is the caller.
     */
    public void onCoupleError(Throwable throwable) {
        if (coupleCreate || coupleCode != 0) {
            if (isEmail) {
                handleNetworkError(throwable, coupleEmailErrorMessages, (dialog, which) -> clearCodeOnEmailError(dialog, which));
            } else {
                handleNetworkError(throwable, couplePhoneErrorMessages, (dialog, which) -> clearCodeOnCouplePhoneError(dialog, which));
            }
        }
        continueBtn.setEnabled(true);
    }

    /**
     * Re-enables the button before showing the error. The couple modes map status 500 to a
     * message, and the plain modes map 422 to a code-mismatch message for email or SMS.
     */
    @Override
    public void handleError(Throwable throwable) {
        continueBtn.setEnabled(true);
        if (coupleCreate || coupleCode != 0) {
            if (isEmail) {
                handleNetworkError(throwable, coupleEmailErrorMessages, (dialog, which) -> clearCodeOnCoupleEmailError(dialog, which));
            } else {
                handleNetworkError(throwable, couplePhoneErrorMessages, (dialog, which) -> clearCodeOnCoupleError(dialog, which));
            }
        } else {
            if (isEmail) {
                handleNetworkError(throwable, emailErrorMessages, (dialog, which) -> clearCodeOnEmailNotFound(dialog, which));
            } else {
                handleNetworkError(throwable, smsErrorMessages, (dialog, which) -> clearCodeOnSmsNotFound(dialog, which));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras, every field keeps its default: email null, and the plain mode by phone.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.email = extras.getString("EMAIL");
            this.resetPassword = extras.getBoolean("RESET_PASSWORD");
            this.isEmail = extras.getBoolean("IS_EMAIL");
            this.coupleCode = extras.getInt("COUPLE_CODE");
            this.coupleCreate = extras.getBoolean("COUPLE_CREATE");
        }

        // Each layout bound here must contain the code, continue_ and text views, because the
        // binding requires all three.
        if (coupleCreate) {
            setContentView(R.layout.couple_create_code_activity);
            ButterKnife.bind(this);

            if (isEmail) {
                text.setText(R.string.enter_code_couple_create_email);
            } else {
                text.setText(R.string.enter_code_couple_create_phone);
            }
        } else {
            if (coupleCode != 0) {
                setContentView(R.layout.couple_code_activity);
            } else {
                setContentView(R.layout.get_code_activity);
            }
            ButterKnife.bind(this);
        }

        this.codeView.setCodeHiddenMode(false);

        if (coupleCreate) {
            setupToolbarResource(R.string.create_couple);
        } else if (coupleCode != 0) {
            setupToolbarResource(R.string.create_couple);
        } else {
            setupToolbarResource(resetPassword ? R.string.reset_password : R.string.signup_title);

            // Only the plain layout is searched for terms, so that layout must contain the view.
            TextView terms = (TextView) findViewById(R.id.terms);
            terms.setOnClickListener(v -> onTermsClicked(v));
        }


        // Not every layout has didnt_get, which is why it is checked for null.
        TextView didntGet = (TextView) findViewById(R.id.didnt_get);
        if (didntGet != null) {
            didntGet.setOnClickListener(v -> onDidntGetClicked(v));
        }

        continueBtn.setOnClickListener(v -> onContinueClicked(v));
        codeView.setEditCodeListener(s -> onCodeTyped(s));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
