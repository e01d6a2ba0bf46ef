/*
 * Shows a single-subscription offer screen and carries a purchase from the tap through server
 * verification to a thank-you screen. onCreate binds views, wires the click handlers and builds a
 * PurchaseManager whose purchase listener is handed to a new BillingManager. queryPurchases asks
 * the billing manager for one monthly SKU, and showThenPrice writes its price into the "then per
 * month" text. A tap on start trial sets purchasePending and starts the purchase; onPurchaseResult
 * acts only while that flag is set, verifying the purchase on the server. onPaymentVerified then
 * updates the launcher badge and refetches features, and both outcomes end on ThankYouActivity.
 * Every network subscription goes into the inherited disposables.
 */
package com.bralevex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.bralevex.android.R;
import com.bralevex.android.events.ClearEvent;
import com.bralevex.android.events.ToggleEvent;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.billing.BillingManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LimitedTimeOfferActivity extends BaseDialogActivity {
    @BindView(R.id.iv_close)
    ImageView closeIv;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.btn_view_all_plans)
    Button viewAllPlansBtn;

    @BindView(R.id.btn_start_free_trial)
    Button startFreeTrialBtn;

    @BindView(R.id.tv_privacy_policy)
    TextView privacyPolicyTv;

    @BindView(R.id.tv_then_price_month)
    TextView thenPriceMonthTv;

    @BindView(R.id.tv_terms)
    TextView termsTv;

    private String paymentReference = "";
    /**
     * Set only by the start-trial tap and cleared once onPurchaseResult has handled a result, so
     * purchase results that arrive without a tap from this screen are ignored.
     */
    private boolean purchasePending;
    /**
     * Kept so that the listener passed to BillingManager belongs to an object that lives as long
     * as this activity.
     */
    private PurchaseManager offerPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_time_offer);
        ButterKnife.bind(this);
        bindClickListeners();
        initBilling();
    }

    private void initBilling() {
        offerPresenter = new PurchaseManager(this);
        // Assigns the inherited billingManager field, which both onStartFreeTrialClick and
        // queryPurchases call through, so it must be set before either can run.
        billingManager = new BillingManager(this, offerPresenter.getPurchaseListener());
    }

    private void bindClickListeners() {
        closeIv.setOnClickListener(this::onCloseClick);
        viewAllPlansBtn.setOnClickListener(this::onViewAllPlansClick);
        startFreeTrialBtn.setOnClickListener(this::onStartFreeTrialClick);
        privacyPolicyTv.setOnClickListener(this::onPrivacyPolicyClick);
        termsTv.setOnClickListener(this::onTermsClick);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onViewAllPlansClick(View view) {
        UpgradeActivity.start(this);
    }

    private void onStartFreeTrialClick(View view) {
        // The flag is raised before the purchase starts so that a result delivered straight away
        // is still accepted by onPurchaseResult.
        purchasePending = true;
        billingManager.startPurchase("bralevex_black_monthly", "subs");
    }

    private void onPrivacyPolicyClick(View view) {
        openUrl("https://company.example/privacy/");
    }

    private void onTermsClick(View view) {
        openUrl("https://company.example/terms/");
    }

    /**
     * responseCode is not consulted; the price is shown only when exactly one SkuDetails comes
     * back. For example, a single item priced "$9.99" fills then_month_with_param with "$9.99". A
     * null list, an empty list or more than one item leaves the text as it was.
     */
    private void showThenPrice(int responseCode, List<SkuDetails> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            if (purchases.size() == 1) {
                SkuDetails purchase = purchases.get(0);
                String price = purchase.getPrice();
                thenPriceMonthTv.setText(getString(R.string.then_month_with_param, price));
            }
        }
    }

    private void onUpgradeSuccess(AppSession.UserSessionFeatures features) {
        // Features are stored before ToggleEvent is posted, so listeners reacting to the event
        // read the new plan state.
        AppSession.getInstance().setFeatures(features);
        setLoading(false);
        EventBus.getDefault().post(new ToggleEvent(true));
        ThankYouActivity.start(this, true);

        String isUpgradeMessage = "Is upgrade " + AppSession.getInstance().getFeatures().hasAnyPlan();
        finish();
    }

    private void onTransactionError(Throwable throwable) {
        // The activity stays open here and only the spinner is hidden, so the user can tap start
        // trial again.
        Utils.showToastMessage(this, "Transaction processing error. Please wait and try again");
        setLoading(false);
    }

    private void onPaymentVerified() {
        String paymentVerified = "Payment verified: " + paymentReference;
        EventBus.getDefault().post(new ClearEvent());
        // The badge total is the sum of six session counters. For example, 2 events, 0
        // invitations, 1 match, 3 unread chats, 0 updated events and 0 spies gives 6, which sets
        // the badge to 6. A total of 0 removes the badge instead.
        int applyCount = AppSession.getInstance().getEventsCount()
                + AppSession.getInstance().getEventInvitationsCount()
                + AppSession.getInstance().getMatchesCount()
                + AppSession.getInstance().getUnreadChatCount()
                + AppSession.getInstance().getUpdatedEventsCount()
                + AppSession.getInstance().getSpyCount();

        String applyCountMessage = "Apply count: " + applyCount;
        if (applyCount != 0) {
            ShortcutBadger.applyCount(getApplicationContext(), applyCount);
        } else {
            ShortcutBadger.removeCount(getApplicationContext());
        }
        // A failed feature fetch goes to onPaymentError, which also ends on the thank-you screen,
        // because the payment itself has already been verified at this point.
        disposables.add(RestApi.get()
                .getFeatures()
                .subscribe(this::onUpgradeSuccess, this::onPaymentError));
    }

    private void openUrl(String url) {
        // startActivity throws ActivityNotFoundException when no installed app can view the URL;
        // this method does not catch it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            // The null checks let the spinner be toggled even when no progress view is bound.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPurchaseResult(String purchaseData, String signature) {
        if (purchasePending) {
            // Posts ClearEvent, starts server verification with the signature and purchase data,
            // shows the spinner and tracks a referral when the unread count is non-zero. The flag
            // is cleared last, so a repeated delivery of the same result does not verify twice.
            EventBus.getDefault().post(new ClearEvent());
            disposables.add(RestApi.get()
                    .verifyPayment(signature, purchaseData)
                    .subscribe(this::onPaymentVerified, this::onTransactionError));
            setLoading(true);

            if (AppSession.getInstance().getUnreadCount() != 0) {
                Utils.trackReferral(AppSession.getInstance().getUnreadCount());
            }
            purchasePending = false;
        }
    }

    /**
     * Called only as the error path of the feature fetch in onPaymentVerified. It still posts
     * ToggleEvent(true) and opens ThankYouActivity, the same ending as onUpgradeSuccess but
     * without storing features.
     */
    public void onPaymentError(Throwable throwable) {
        setLoading(false);
        EventBus.getDefault().post(new ToggleEvent(true));
        ThankYouActivity.start(this, true);
        finish();
    }

    @Override
    void queryPurchases() {
        billingManager.querySkuDetails("subs", Collections.singletonList("bralevex_black_monthly"), this::showThenPrice);
    }
}
