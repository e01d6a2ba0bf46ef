/*
 * Fills the view fields of SignupEmailActivity by id and attaches a click listener to the get_code
 * button that calls requestCodeGeneration. Missing or mistyped views throw while binding, and
 * unbind does nothing, so the fields keep their references.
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

public class SignupEmailActivity_ViewBinding implements Unbinder {
  private View getCodeView;

  @UiThread
  public SignupEmailActivity_ViewBinding(SignupEmailActivity target, View source) {
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    View view;
    // One lookup of get_code serves both as the continueBtn field and as the click target, and
    // castView checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.get_code, "field 'continueBtn' and method 'requestCodeGeneration'");
    target.continueBtn = Utils.castView(view, R.id.get_code, "field 'continueBtn'", Button.class);
    getCodeView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so one tap starts only one code request
    // even before the button is disabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestCodeGeneration();
      }
    });
    target.emailSwitch = Utils.findRequiredViewAsType(source, R.id.emailSwitch, "field 'emailSwitch'", TextView.class);
    target.phoneSwitch = Utils.findRequiredViewAsType(source, R.id.phoneSwitch, "field 'phoneSwitch'", TextView.class);
    target.emailTitle = Utils.findRequiredViewAsType(source, R.id.email_title, "field 'emailTitle'", TextView.class);
    target.phoneCode = Utils.findRequiredViewAsType(source, R.id.phoneCode, "field 'phoneCode'", CountryCodePicker.class);
  }

  @Override
  public void unbind() {
  }
}
