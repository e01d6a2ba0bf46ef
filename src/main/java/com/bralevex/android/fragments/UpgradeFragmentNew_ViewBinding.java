/*
 * ButterKnife view binding for UpgradeFragmentNew. The constructor looks up each view by id in the
 * source view and assigns it to a field of the target fragment. findRequiredViewAsType throws as
 * soon as a view is missing or has the wrong class, and the error message names the field. Binding
 * is all-or-nothing up to the first failure, and fields after that point stay unset. unbind leaves
 * every field as it was set.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class UpgradeFragmentNew_ViewBinding implements Unbinder {
  /**
   * Must run on the UI thread. Lookups run in the order written, so the first missing id stops
   * binding at that field.
   */
  @UiThread
  public UpgradeFragmentNew_ViewBinding(UpgradeFragmentNew target, View source) {
    // Field names and ids do not always match, as with progress to progressBar here; renaming an
    // id in the layout means changing the id used here, not the field name.
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    // The id comingSoonPager is bound to the field mFeaturePager.
    target.mFeaturePager = Utils.findRequiredViewAsType(source, R.id.comingSoonPager, "field 'mFeaturePager'", ViewPager.class);
    // card1 to card3, and the numbered views below, come in matching sets of three; each id is
    // bound to the field of the same name.
    target.card1 = Utils.findRequiredViewAsType(source, R.id.card1, "field 'card1'", CardView.class);
    target.card2 = Utils.findRequiredViewAsType(source, R.id.card2, "field 'card2'", CardView.class);
    target.card3 = Utils.findRequiredViewAsType(source, R.id.card3, "field 'card3'", CardView.class);
    // The two wrapper layouts have different classes, LinearLayout and RelativeLayout, so the
    // layout must use exactly these types or the cast check throws.
    target.wrapLayout = Utils.findRequiredViewAsType(source, R.id.wrapLayout, "field 'wrapLayout'", LinearLayout.class);
    target.wrapLayout2 = Utils.findRequiredViewAsType(source, R.id.wrapLayout2, "field 'wrapLayout2'", RelativeLayout.class);
    target.white1 = Utils.findRequiredViewAsType(source, R.id.white1, "field 'white1'", LinearLayout.class);
    target.white2 = Utils.findRequiredViewAsType(source, R.id.white2, "field 'white2'", LinearLayout.class);
    target.white3 = Utils.findRequiredViewAsType(source, R.id.white3, "field 'white3'", LinearLayout.class);
    target.frame1 = Utils.findRequiredViewAsType(source, R.id.frame1, "field 'frame1'", FrameLayout.class);
    target.frame2 = Utils.findRequiredViewAsType(source, R.id.frame2, "field 'frame2'", FrameLayout.class);
    target.frame3 = Utils.findRequiredViewAsType(source, R.id.frame3, "field 'frame3'", FrameLayout.class);
    // The active, days, act and price views repeat the same three-way numbering as the cards.
    target.active1 = Utils.findRequiredViewAsType(source, R.id.active1, "field 'active1'", LinearLayout.class);
    target.active2 = Utils.findRequiredViewAsType(source, R.id.active2, "field 'active2'", LinearLayout.class);
    target.active3 = Utils.findRequiredViewAsType(source, R.id.active3, "field 'active3'", LinearLayout.class);
    target.days1 = Utils.findRequiredViewAsType(source, R.id.days1, "field 'days1'", TextView.class);
    target.days2 = Utils.findRequiredViewAsType(source, R.id.days2, "field 'days2'", TextView.class);
    target.days3 = Utils.findRequiredViewAsType(source, R.id.days3, "field 'days3'", TextView.class);
    target.act1 = Utils.findRequiredViewAsType(source, R.id.act1, "field 'act1'", TextView.class);
    target.act2 = Utils.findRequiredViewAsType(source, R.id.act2, "field 'act2'", TextView.class);
    target.act3 = Utils.findRequiredViewAsType(source, R.id.act3, "field 'act3'", TextView.class);
    target.price1 = Utils.findRequiredViewAsType(source, R.id.price1, "field 'price1'", TextView.class);
    target.price2 = Utils.findRequiredViewAsType(source, R.id.price2, "field 'price2'", TextView.class);
    target.price3 = Utils.findRequiredViewAsType(source, R.id.price3, "field 'price3'", TextView.class);
    // These three ids use different naming from their fields: tv_one, tv_month and price_trial.
    target.oneTv = Utils.findRequiredViewAsType(source, R.id.tv_one, "field 'oneTv'", TextView.class);
    target.monthTv = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'monthTv'", TextView.class);
    target.priceTrialTv = Utils.findRequiredViewAsType(source, R.id.price_trial, "field 'priceTrialTv'", TextView.class);
  }

  /**
   * Does nothing, so the bound views stay referenced by the target after unbind.
   */
  @Override
  public void unbind() {
  }
}
