/*
 * Assigns LoginActivity's view fields by id and attaches its two click handlers. The login view
 * calls makeLogin and the forgot_pass view calls forgotPassword. Both use
 * DebouncingOnClickListener, which ButterKnife uses to drop rapid repeat clicks. The clicked views
 * are kept in fields, but unbind is empty, so the listeners stay attached and the activity keeps
 * its view references.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.bralevex.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private View loginView;
    private View forgotPassView;

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
        target.pass = Utils.findRequiredViewAsType(source, R.id.pass, "field 'pass'", EditText.class);
        // A single lookup serves both as the loginButton field and as the click target; the
        // description names both so a missing view reports which of them failed.
        View loginClickView = Utils.findRequiredView(source, R.id.login, "field 'loginButton' and method 'makeLogin'");
        target.loginButton = Utils.castView(loginClickView, R.id.login, "field 'loginButton'", Button.class);
        loginView = loginClickView;
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.makeLogin();
            }
        });
        target.emailSwitch = Utils.findRequiredViewAsType(source, R.id.emailSwitch, "field 'emailSwitch'", TextView.class);
        target.phoneSwitch = Utils.findRequiredViewAsType(source, R.id.phoneSwitch, "field 'phoneSwitch'", TextView.class);
        target.emailTitle = Utils.findRequiredViewAsType(source, R.id.email_title, "field 'emailTitle'", TextView.class);
        target.phoneCode = Utils.findRequiredViewAsType(source, R.id.phoneCode, "field 'phoneCode'", CountryCodePicker.class);
        // forgot_pass is bound only for its click; no field receives this view.
        View forgot_passClickView = Utils.findRequiredView(source, R.id.forgot_pass, "method 'forgotPassword'");
        forgotPassView = forgot_passClickView;
        forgotPassView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.forgotPassword();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
