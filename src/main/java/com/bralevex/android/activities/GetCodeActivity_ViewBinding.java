/*
 * Fills GetCodeActivity's code view, continue button and text fields from the inflated layout when
 * ButterKnife binds it. Each lookup is required, so a missing view or a view of another type fails
 * at bind time with an error naming the field. unbind does nothing, so the fields keep their
 * views.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigbangbutton.editcodeview.EditCodeView;
import com.bralevex.android.R;

public class GetCodeActivity_ViewBinding implements Unbinder {
  @UiThread
  public GetCodeActivity_ViewBinding(GetCodeActivity target, View source) {
    target.codeView = Utils.findRequiredViewAsType(source, R.id.code, "field 'codeView'", EditCodeView.class);
    target.continueBtn = Utils.findRequiredViewAsType(source, R.id.continue_, "field 'continueBtn'", Button.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
