/*
 * Fills GuestOnEventActivity's list, image and two text fields from the inflated layout when
 * ButterKnife binds it. Each lookup is required, so a layout without one of these ids, or with a
 * view of another type, fails at bind time and the error names the field. unbind does nothing, so
 * the bound views stay referenced.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class GuestOnEventActivity_ViewBinding implements Unbinder {
  @UiThread
  public GuestOnEventActivity_ViewBinding(GuestOnEventActivity target, View source) {
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
