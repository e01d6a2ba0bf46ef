/*
 * Fills GetCodeAgainActivity's title, hint and country picker fields from the inflated layout when
 * ButterKnife binds it. Every lookup is required, so a missing view or wrong type fails at bind
 * time and the error names the field. unbind is empty, and the bound references are never cleared.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.bralevex.android.R;

public class GetCodeAgainActivity_ViewBinding implements Unbinder {
  @UiThread
  public GetCodeAgainActivity_ViewBinding(GetCodeAgainActivity target, View source) {
    target.title = Utils.findRequiredViewAsType(source, R.id.text, "field 'title'", TextView.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.email_title, "field 'hint'", TextView.class);
    target.codePicker = Utils.findRequiredViewAsType(source, R.id.phoneCode, "field 'codePicker'", CountryCodePicker.class);
  }

  @Override
  public void unbind() {
  }
}
