/*
 * Binds InvitePartnerActivity's annotated views from the layout to their fields and routes
 * invite-button clicks to makeLogin. The constructor requires every one of these views to be
 * present, failing with the quoted field name otherwise.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.bralevex.android.R;

public class InvitePartnerActivity_ViewBinding implements Unbinder {
  /**
   * The invite button is kept so unbind can detach the click listener set on it.
   */
  private View inviteButtonView;

  @UiThread
  public InvitePartnerActivity_ViewBinding(
        InvitePartnerActivity target,
        View source) {
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.invite, "field 'inviteButton' and method 'makeLogin'");
    target.inviteButton = Utils.castView(view, R.id.invite, "field 'inviteButton'", Button.class);
    inviteButtonView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double press reaches makeLogin
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makeLogin();
      }
    });
    target.emailSwitch = Utils.findRequiredViewAsType(source, R.id.emailSwitch, "field 'emailSwitch'", TextView.class);
    target.phoneSwitch = Utils.findRequiredViewAsType(source, R.id.phoneSwitch, "field 'phoneSwitch'", TextView.class);
    target.chatSwitch = Utils.findRequiredViewAsType(source, R.id.chatSwitch, "field 'chatSwitch'", TextView.class);
    target.emailTitle = Utils.findRequiredViewAsType(source, R.id.email_title, "field 'emailTitle'", TextView.class);
    target.phoneCode = Utils.findRequiredViewAsType(source, R.id.phoneCode, "field 'phoneCode'", CountryCodePicker.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    // Detaching the listener and dropping the view reference lets the activity be released after
    // unbinding.
    inviteButtonView.setOnClickListener(null);
    inviteButtonView = null;
  }
}
