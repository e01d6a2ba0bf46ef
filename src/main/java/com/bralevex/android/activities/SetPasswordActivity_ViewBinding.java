/*
 * Fills the two password fields of SetPasswordActivity by id and attaches a click listener to the
 * continue_ view that calls onSetPassword. DebouncingOnClickListener ignores rapid repeat taps, so
 * one tap cannot start two registration requests. Missing views throw while binding, and unbind
 * does nothing.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class SetPasswordActivity_ViewBinding implements Unbinder {
  private View continueView;

  @UiThread
  public SetPasswordActivity_ViewBinding(SetPasswordActivity target, View source) {
    target.pass = Utils.findRequiredViewAsType(source, R.id.pass, "field 'pass'", EditText.class);
    target.repeatPass = Utils.findRequiredViewAsType(source, R.id.repeat_pass, "field 'repeatPass'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.continue_, "method 'onSetPassword'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetPassword();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
