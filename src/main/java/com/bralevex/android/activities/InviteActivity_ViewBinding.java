/*
 * Finds each view that InviteActivity's bound fields need inside the source view and assigns it,
 * checking the view's type. Each lookup passes the field's name so a missing or mismatched view
 * can be reported. unbind clears nothing.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.emoji.widget.EmojiTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class InviteActivity_ViewBinding implements Unbinder {
  /**
   * Lookups run in field order. A failed lookup stops the constructor, leaving later fields unset.
   */
  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'",
        ListView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.invite_btn, "field 'button'",
        Button.class);
    target.secButton = Utils.findRequiredViewAsType(source, R.id.sec_invite_btn, "field 'secButton'",
        Button.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'",
        ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'",
        TextView.class);
    target.editText =
        Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'editText'", EditText.class);
    target.emailSwitch =
        Utils.findRequiredViewAsType(source, R.id.emailSwitch, "field 'emailSwitch'",
            TextView.class);
    target.phoneSwitch =
        Utils.findRequiredViewAsType(source, R.id.phoneSwitch, "field 'phoneSwitch'",
            TextView.class);
    target.switchayout =
        Utils.findRequiredViewAsType(source, R.id.switcher, "field 'switchayout'",
            LinearLayout.class);
    // The phone and e-mail tab layouts and the intro dialog are RelativeLayouts, matching the
    // field types in InviteActivity.
    target.phoneLayout =
        Utils.findRequiredViewAsType(source, R.id.phone_layout, "field 'phoneLayout'", RelativeLayout.class);
    target.emailLayout =
        Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailLayout'", RelativeLayout.class);
    target.dialogLayout =
        Utils.findRequiredViewAsType(source, R.id.dialog, "field 'dialogLayout'", RelativeLayout.class);
    target.email =
        Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.send =
        Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'send'", Button.class);
    target.dialogCheck = Utils.findRequiredViewAsType(source, R.id.dialog_check, "field 'dialogCheck'",
        ImageView.class);
    target.startButton = Utils.findRequiredViewAsType(source, R.id.start_btn, "field 'startButton'",
        Button.class);
    target.text =
        Utils.findRequiredViewAsType(source, R.id.dialog_check3, "field 'text'", TextView.class);
    target.textEmoji = Utils.findRequiredViewAsType(source, R.id.dialog_check4, "field 'textEmoji'",
        EmojiTextView.class);
  }

  /**
   * The body is empty, so every field keeps its view reference after unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
