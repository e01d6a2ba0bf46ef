/*
 * Wires a SettingsFragment to its inflated layout. The constructor fills the fragment's view
 * fields by id and attaches click listeners to three row layouts, which call logout,
 * goToChangePassword and deleteAccount on the fragment. Each anonymous listener captures the
 * target, so a tap calls into the same fragment the binding was built for. The clickable rows are
 * also held in fields of the binding. Because the fields are assigned directly, the matching
 * SettingsFragment members cannot be private.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.bralevex.android.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * The views given click listeners in the constructor, one for each bound method.
   */
  private View logoutView;

  private View passView;

  private View deleteView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // Typed lookups cast to the seek bar widget classes. A different widget under these ids makes
    // ButterKnife throw instead of handing back the wrong view.
    target.dist = Utils.findRequiredViewAsType(source, R.id.dist_range, "field 'dist'", CrystalSeekbar.class);
    target.distText = Utils.findRequiredViewAsType(source, R.id.dist_text, "field 'distText'", TextView.class);
    target.any = Utils.findRequiredViewAsType(source, R.id.age_any, "field 'any'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age_range, "field 'age'", CrystalRangeSeekbar.class);
    target.ageText1 = Utils.findRequiredViewAsType(source, R.id.age_text1, "field 'ageText1'", TextView.class);
    target.ageText2 = Utils.findRequiredViewAsType(source, R.id.age_text2, "field 'ageText2'", TextView.class);
    target.ageWidget = Utils.findRequiredViewAsType(source, R.id.age_widget, "field 'ageWidget'", RelativeLayout.class);
    target.metricsWidget = Utils.findRequiredViewAsType(source, R.id.metrics_widget, "field 'metricsWidget'", RelativeLayout.class);
    // These toggles are bound as plain View with no cast, so the layout may use any widget class
    // for them.
    target.off = Utils.findRequiredView(source, R.id.off, "field 'off'");
    target.on = Utils.findRequiredView(source, R.id.on, "field 'on'");
    target.off1 = Utils.findRequiredView(source, R.id.off1, "field 'off1'");
    target.on1 = Utils.findRequiredView(source, R.id.on1, "field 'on1'");
    target.verifyWidget = Utils.findRequiredViewAsType(source, R.id.verify_widget, "field 'verifyWidget'", RelativeLayout.class);
    target.verifyLayout = Utils.findRequiredViewAsType(source, R.id.verify_layout, "field 'verifyLayout'", RelativeLayout.class);
    target.voff = Utils.findRequiredView(source, R.id.verify_off, "field 'voff'");
    target.von = Utils.findRequiredView(source, R.id.verify_on, "field 'von'");
    target.plus = Utils.findRequiredViewAsType(source, R.id.plus, "field 'plus'", TextView.class);
    target.minus = Utils.findRequiredViewAsType(source, R.id.minus, "field 'minus'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", EditText.class);
    target.interest = Utils.findRequiredViewAsType(source, R.id.interest, "field 'interest'", TextView.class);
    target.interestLayout = Utils.findRequiredViewAsType(source, R.id.interest_layout, "field 'interestLayout'", RelativeLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    View view;
    // One local is reused for each clickable row. The quoted method name is only used in the error
    // ButterKnife raises when the id is missing.
    view = Utils.findRequiredView(source, R.id.logout_layout, "method 'logout'");
    logoutView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // quick double tap calls logout once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.pass_layout, "method 'goToChangePassword'");
    passView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToChangePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_layout, "method 'deleteAccount'");
    deleteView = view;
    // This row is debounced like the others, so repeated quick taps produce a single deleteAccount
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteAccount();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
