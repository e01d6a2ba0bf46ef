/*
 * Assigns LimitedTimeOfferActivity's seven view fields by id from a given root view, using
 * ButterKnife's required lookup. That lookup throws, naming the quoted field, when an id is
 * missing or the view has a different type. ButterKnife.bind(this) in the activity reaches this
 * class by its name suffix. unbind clears nothing, so the activity keeps its view references
 * afterwards.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class LimitedTimeOfferActivity_ViewBinding implements Unbinder {
    @UiThread
    public LimitedTimeOfferActivity_ViewBinding(LimitedTimeOfferActivity activity, View source
    ) {
        activity.closeIv = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'closeIv'", ImageView.class);
        activity.viewAllPlansBtn = Utils.findRequiredViewAsType(source, R.id.btn_view_all_plans, "field 'viewAllPlansBtn'", Button.class);
        activity.startFreeTrialBtn = Utils.findRequiredViewAsType(source, R.id.btn_start_free_trial, "field 'startFreeTrialBtn'", Button.class);
        activity.privacyPolicyTv = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'privacyPolicyTv'", TextView.class);
        activity.termsTv = Utils.findRequiredViewAsType(source, R.id.tv_terms, "field 'termsTv'", TextView.class);
        activity.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
        activity.thenPriceMonthTv = Utils.findRequiredViewAsType(source, R.id.tv_then_price_month, "field 'thenPriceMonthTv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
