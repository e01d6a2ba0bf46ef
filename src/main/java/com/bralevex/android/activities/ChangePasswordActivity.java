/*
 * Reads both fields on each tap and rejects empty or invalid input with an error message before
 * any request is made. Otherwise it sends the change through RestApi and adds the subscription to
 * the inherited disposables. On success the stored password is replaced and the screen closes;
 * failures go to handleError.
 */
package com.bralevex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bralevex.android.R;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.Validator;

/**
 * Changes the password with the current and the new one, through RestApi.changePassword.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPass;
    private EditText newPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setupToolbarResource(R.string.change_password);

        oldPass = findViewById(R.id.old_pass);
        newPass = findViewById(R.id.new_pass);
        Utils.makePasswordToggle(oldPass);
        Utils.makePasswordToggle(newPass);

        findViewById(R.id.change_password).setOnClickListener(this::onChangeClicked);
    }

    private void onChangeClicked(View view) {
        String oldPassword = oldPass.getText().toString();
        String newPassword = newPass.getText().toString();

        // Both fields are checked for emptiness before the rule check, so a blank new password
        // shows pass_empty rather than pass_short.
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            showErrorRes(R.string.pass_empty);
            return;
        }

        if (!Validator.isValidPassword(newPassword)) {
            showErrorRes(R.string.pass_short);
            return;
        }

        // The new password is captured in the lambda, so the preferences store exactly what was
        // sent even if the field is edited while the request runs.
        disposables.add(RestApi.get().changePassword(oldPassword, newPassword)
                .subscribe(() -> onPasswordChanged(newPassword), this::handleError));
    }

    /**
     * The stored password is the one the next start signs in with, so it follows the change.
     */
    private void onPasswordChanged(String newPassword) {
        AppPreferences.getInstance(this).setPassword(newPassword);
        finish();
    }
}
