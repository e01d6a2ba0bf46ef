/*
 * Binds the tutorial activity's four view fields by looking up each id in the given root view and
 * casting it to the declared type.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
