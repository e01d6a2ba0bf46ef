/*
 * Sells three subscription tiers through a billing client, has the server verify each purchase,
 * then refreshes the account's features and moves on to a thank-you screen. onCreate reads the
 * cached plan flags and asks the server for fresh features. Either outcome calls initBilling,
 * which creates the purchase helper and billing manager and reveals the plan container. Store
 * purchases arrive in onPurchaseResult, which stores sku and purchaseToken. If the user started a
 * subscription, it verifies at once; otherwise it may offer a restore button that verifies the
 * same stored values later.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;
import com.bralevex.android.R;
import com.bralevex.android.events.ClearEvent;
import com.bralevex.android.events.SubscriptionInitiateEvent;
import com.bralevex.android.events.ToggleEvent;
import com.bralevex.android.events.VisibilityEvent;
import com.bralevex.android.fragments.UpgradeFragmentNew;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.billing.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeActivity extends BaseDialogActivity {

    private UpgradeFragmentNew upgradeFragment;
    private String sku = "";
    private String purchaseToken = "";

    private String monthlyPrice;
    private String halfYearlyPrice;
    private String annuallyPrice;

    private boolean monthlyPurchased;
    private boolean halfYearlyPurchased;
    private boolean annuallyPurchased;
    private boolean unlimitedPurchased;

    FrameLayout container;
    private TextView restoreButton;
    private PurchaseManager billingHelper;
    private boolean subscriptionPending;

    private boolean showThankYou;

    /**
     * Requests details for the three subscription ids; the callback reaches onSkuDetails.
     */
    @Override
    void queryPurchases() {
        List skuList = Arrays.asList("bralevex_black_monthly", "bralevex_black_half_yearly", "bralevex_black_annually");
        billingManager.querySkuDetails("subs", skuList,
                (responseCode, skuDetailsList) -> onSkuDetails(responseCode, skuDetailsList));
    }

    /**
     * Prices reach the fragment only when exactly three details come back; with two or none,
     * setPrices is never called. List order is irrelevant because storeSkuPrice matches by id, so
     * [annually, monthly, half-yearly] still fills each field correctly.
     */
    private void onSkuDetails(int responseCode, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            if (skuDetailsList.size() == 3) {
                SkuDetails skuDetails = skuDetailsList.get(0);
                storeSkuPrice(skuDetails.getSku(), skuDetails.getPrice());

                skuDetails = skuDetailsList.get(1);
                storeSkuPrice(skuDetails.getSku(), skuDetails.getPrice());

                skuDetails = skuDetailsList.get(2);
                storeSkuPrice(skuDetails.getSku(), skuDetails.getPrice());

                upgradeFragment.setPrices(monthlyPrice, halfYearlyPrice, annuallyPrice);
            }
        }
    }

    /**
     * Runs only after the features request settles, so the purchased flags are already set when
     * the billing listener starts calling onPurchaseResult. The container stays invisible from
     * onCreate until this point.
     */
    private void initBilling() {
        billingHelper = new PurchaseManager(this);
        billingManager = new BillingManager(this, billingHelper.getPurchaseListener());
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Verifies the sku and token last stored by onPurchaseResult; the button is visible only after
     * one of its restore branches has run.
     */
    private void onRestoreClicked(View view) {
        onUpgradePurchased();
    }

    /**
     * Replaces the session's features with the server payload before finishing, so later screens
     * see the new plan. The thank-you flag comes from the SubscriptionInitiateEvent.
     */
    private void onPaymentSuccess(AppSession.UserSessionFeatures payload) {
        AppSession.getInstance().setFeatures(payload);
        EventBus.getDefault().post(new VisibilityEvent(false));
        EventBus.getDefault().post(new ToggleEvent(true));
        ThankYouActivity.start(this, showThankYou);
        String upgradeMessage = "Is upgrade " + AppSession.getInstance().getFeatures().hasAnyPlan();
        finish();
    }

    /**
     * The isFinishing guard stops a late response from starting billing on a closing screen. The
     * flags are reread from the shared session, not from the payload argument.
     */
    private void onFeaturesLoaded(AppSession.UserSessionFeatures payload) {
        if (isFinishing()) return;
        monthlyPurchased = AppSession.getInstance().getFeatures().isMonthlyActive();
        halfYearlyPurchased = AppSession.getInstance().getFeatures().isHalfYearActive();
        annuallyPurchased = AppSession.getInstance().getFeatures().isAnnuallyActive();
        unlimitedPurchased = AppSession.getInstance().getFeatures().isBlackActive();
        initBilling();
    }

    /**
     * On a features failure, billing still starts, using the flags cached in onCreate.
     */
    public void onBillingRetry(Throwable response) {
        if (isFinishing()) return;
        initBilling();
    }

    private void onPaymentError(Throwable error) {
        Utils.showToastMessage(this, "Transaction processing error. Please wait and try again");
        EventBus.getDefault().post(new ToggleEvent(false));
        EventBus.getDefault().post(new VisibilityEvent(false));
    }

    /**
     * After verification, posts ClearEvent and sets the launcher badge to the sum of six session
     * counters, or removes it when the sum is zero. It then refetches features, and both outcomes
     * end in the thank-you screen and finish().
     */
    private void onPaymentVerified() {
        String verifiedMessage = "Payment verified: " + sku;

        AppSession.getInstance().getFeatures();
        if (!sku.equals("bralevex_black_monthly") && !sku.equals("bralevex_black_half_yearly")) {
            sku.equals("bralevex_black_annually");
        }
        EventBus.getDefault().post(new ClearEvent());
        int applyCount = AppSession.getInstance().getEventsCount() + AppSession.getInstance().getEventInvitationsCount() + AppSession.getInstance().getMatchesCount()
                + AppSession.getInstance().getUnreadChatCount() + AppSession.getInstance().getUpdatedEventsCount() + AppSession.getInstance().getSpyCount();
        String applyCountMessage = "Apply count: " + applyCount;
        if(applyCount != 0){
            ShortcutBadger.applyCount(getApplicationContext(), applyCount);
        }else {
            ShortcutBadger.removeCount(getApplicationContext());
        }
        disposables.add(RestApi.get()
                .getFeatures()
                .subscribe((payload) -> onPaymentSuccess(payload), this::onFeaturesFailed));
    }


    /**
     * Same exit as onPaymentSuccess, but the session keeps its old features.
     */
    public void onFeaturesFailed(Throwable error) {
        EventBus.getDefault().post(new VisibilityEvent(false));
        EventBus.getDefault().post(new ToggleEvent(true));
        ThankYouActivity.start(this, showThankYou);
        finish();
    }

    /**
     * Posts VisibilityEvent(true) while verification runs; onPaymentError posts false. Referral
     * tracking runs only for a nonzero unread count.
     */
    private void onUpgradePurchased() {
        String purchasedMessage = "Upgrade purchased: " + sku;
        EventBus.getDefault().post(new ClearEvent());
        disposables.add(RestApi.get().verifyPayment(purchaseToken, sku)
                .subscribe(() -> onPaymentVerified(), (error -> onPaymentError(error))));
        EventBus.getDefault().post(new VisibilityEvent(true));
        if (AppSession.getInstance().getUnreadCount() != 0) {
            Utils.trackReferral(AppSession.getInstance().getUnreadCount());
        }
        subscriptionPending = false;
    }

    /**
     * Matches by substring. Any id that is neither monthly nor half-yearly is stored as the annual
     * price.
     */
    private void storeSkuPrice(String sku, String price) {
        if (sku.contains("bralevex_black_monthly")) {
            monthlyPrice = price;
        } else if (sku.contains("bralevex_black_half_yearly")) {
            halfYearlyPrice = price;
        } else {
            annuallyPrice = price;
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpgradeActivity.class));
    }

    /**
     * The restore button starts hidden; onPurchaseResult may reveal it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        setupToolbarResource(R.string.upgrade);
        restoreButton = ((Toolbar) findViewById(R.id.toolbar_actionbar)).findViewById(R.id.toolbar_right);

        monthlyPurchased = AppSession.getInstance().getFeatures().isMonthlyActive();
        halfYearlyPurchased = AppSession.getInstance().getFeatures().isHalfYearActive();
        annuallyPurchased = AppSession.getInstance().getFeatures().isAnnuallyActive();
        unlimitedPurchased = AppSession.getInstance().getFeatures().isBlackActive();

        restoreButton.setText(R.string.restore);
        restoreButton.setVisibility(View.GONE);
        restoreButton.setOnClickListener((view) -> onRestoreClicked(view));

        disposables.add(RestApi.get()
                .getFeatures()
                .subscribe((payload) -> onFeaturesLoaded(payload), this::onBillingRetry));

        container = findViewById(R.id.container);

        upgradeFragment = new UpgradeFragmentNew();
        // Arguments come from Utils.unlimitedBundle with 0 as its second value.
        Bundle extras = Utils.unlimitedBundle(getApplicationContext(), 0);
        upgradeFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, upgradeFragment).commit();
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * sku and token are saved before branching so a later restore click can verify them. Without a
     * pending subscription, tiers are checked from the top down: unlimited, annual, half-yearly,
     * monthly. Restore is offered for the first tier the store owns but the server flag lacks. For
     * example, a store annual purchase with annuallyPurchased false shows the button unless an
     * unrecognised unlimited purchase matched first.
     */
    @Override
    protected void onPurchaseResult(String sku, String purchaseDetails) {
        this.sku = sku;
        this.purchaseToken = purchaseDetails;

        if (subscriptionPending) {
            String purchasedMessage = "Upgrade purchased: " + sku;
            EventBus.getDefault().post(new ClearEvent());
            disposables.add(RestApi.get().verifyPayment(purchaseToken, sku)
                    .subscribe(() -> onPaymentVerified(), (error -> onPaymentError(error))));
            EventBus.getDefault().post(new VisibilityEvent(true));
            if (AppSession.getInstance().getUnreadCount() != 0) {
                Utils.trackReferral(AppSession.getInstance().getUnreadCount());
            }
            subscriptionPending = false;
        } else if (billingHelper.hasBlackPurchase() && !unlimitedPurchased) {
            restoreButton.setVisibility(View.VISIBLE);
            billingHelper.getBlackToken();
        } else if (billingHelper.hasAnnualPurchase() && !annuallyPurchased) {
            restoreButton.setVisibility(View.VISIBLE);
            billingHelper.getAnnualToken();
        } else if (billingHelper.hasHalfYearlyPurchase() && !halfYearlyPurchased) {
            restoreButton.setVisibility(View.VISIBLE);
            billingHelper.getHalfYearlyToken();
        } else if (billingHelper.hasMonthlyPurchase() && !monthlyPurchased) {
            restoreButton.setVisibility(View.VISIBLE);
            billingHelper.getMonthlyToken();
        }
    }

    /**
     * billingManager is null until initBilling, so the re-query is skipped before then. Response
     * code 0 is the billing library's OK code.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (billingManager != null
                && billingManager.getBillingClientResponseCode() == 0) {
            billingManager.queryPurchases();
        }
    }

    /**
     * Runs on the main thread. subscriptionPending is set before the purchase flow opens, so the
     * next onPurchaseResult verifies instead of offering restore. Existing store subscriptions are
     * passed as ones to replace; with none, a plain purchase starts instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionInitiate(SubscriptionInitiateEvent event) {
        showThankYou = event.showThankYou;
        subscriptionPending = true;
        if (event.useInApp) {
            List<String> upgradeList = new ArrayList<>();
            if (billingHelper.hasMonthlyPurchase()) {
                upgradeList.add("bralevex_black_monthly");
            }
            if (billingHelper.hasHalfYearlyPurchase()) {
                upgradeList.add("bralevex_black_half_yearly");
            }
            if (billingHelper.hasAnnualPurchase()) {
                upgradeList.add("bralevex_black_annually");
            }
            if (upgradeList.isEmpty()) {
                billingManager.startPurchase(event.sku, "subs");
            } else {
                billingManager.startUpgrade(event.sku, upgradeList, "subs");
            }
        } else {
            try {
                Intent subscriptionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(subscriptionIntent);
            } catch (Exception e) {
            }
        }
    }
}
