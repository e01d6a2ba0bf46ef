/*
 * ButterKnife view binding for VerifyFragment: the constructor assigns each view found by id in
 * the source view to the matching field. It throws on the first missing view or wrong class and
 * names the field in the message. unbind leaves the fields as they are.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class VerifyFragment_ViewBinding implements Unbinder {
  @UiThread
  public VerifyFragment_ViewBinding(VerifyFragment target, View source) {
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    // The divider field is a plain View, so it is bound with findRequiredView, which checks only
    // that the view exists and not its class.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.button = Utils.findRequiredViewAsType(source, R.id.verify_btn, "field 'button'", Button.class);
    target.verifyText = Utils.findRequiredViewAsType(source, R.id.verify_text, "field 'verifyText'", TextView.class);
    target.verifyImg = Utils.findRequiredViewAsType(source, R.id.verify_img, "field 'verifyImg'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
