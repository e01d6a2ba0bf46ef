/*
 * Fills the view fields of a MyProfileInnerFragment by looking up each id under the inflated
 * source view and casting the result to the declared widget type. The fields are assigned
 * directly, so their declarations in the fragment cannot be private. unbind has an empty body and
 * leaves every field set.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class MyProfileInnerFragment_ViewBinding implements Unbinder {
  @UiThread
  public MyProfileInnerFragment_ViewBinding(MyProfileInnerFragment target, View source) {
    // A missing id, or a view of another class, makes ButterKnife throw, and the quoted field name
    // appears in that error.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.idid = Utils.findRequiredViewAsType(source, R.id.idid, "field 'idid'", TextView.class);
    target.birthDate = Utils.findRequiredViewAsType(source, R.id.dob, "field 'birthDate'", TextView.class);
    target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", TextView.class);
    target.aboutTitle = Utils.findRequiredViewAsType(source, R.id.about_title, "field 'aboutTitle'", TextView.class);
    target.life = Utils.findRequiredViewAsType(source, R.id.life, "field 'life'", TextView.class);
    target.lifeTitle = Utils.findRequiredViewAsType(source, R.id.life_title, "field 'lifeTitle'", TextView.class);
    target.myCouple = Utils.findRequiredViewAsType(source, R.id.coupleBtn, "field 'myCouple'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
