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

import com.android.billingclient.api.g_2;
import com.bralevex.android.R;
import com.bralevex.android.events.ClearEvent;
import com.bralevex.android.events.ToggleEvent;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.AppUtils;
import com.bralevex.android.utils.billing.BillingManager;

import g.a.a.c_2;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LimitedTimeOfferActivity extends BaseDialogActivity {
    @BindView
    ImageView closeIv;

    @BindView
    ProgressBar progressBar;

    @BindView
    Button viewAllPlansBtn;

    @BindView
    Button startFreeTrialBtn;

    @BindView
    TextView privacyPolicyTv;

    @BindView
    TextView thenPriceMonthTv;

    @BindView
    TextView termsTv;

    private String paymentReference = "";
    private boolean purchasePending;
    private PurchaseStateManager offerPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_time_offer);
        ButterKnife.bind(this);
        bindClickListeners();
        initBilling();
    }

    private void initBilling() {
        offerPresenter = new PurchaseStateManager(this);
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
        purchasePending = true;
        billingManager.h("bralevex_black_monthly", "subs");
    }

    private void onPrivacyPolicyClick(View view) {
        openUrl("https://company.example/privacy/");
    }

    private void onTermsClick(View view) {
        openUrl("https://company.example/terms/");
    }

    private void showThenPrice(int responseCode, List<g_2> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            if (purchases.size() == 1) {
                g_2 purchase = purchases.get(0);
                String price = purchase.b();
                thenPriceMonthTv.setText(getString(R.string.then_month_with_param, price));
            }
        }
    }

    private void onUpgradeSuccess(AppSession.UserSessionFeatures features) {
        AppSession.getInstance().setFeatures(features);
        setLoading(false);
        EventBus.getDefault().k(new ToggleEvent(true));
        ThankYouActivity.start(this, true);

        String isUpgradeMessage = "Is upgrade " + AppSession.getInstance().getFeatures().hasAnyPlan();
        finish();
    }

    private void onTransactionError(Throwable throwable) {
        AppUtils.showToastMessage(this, "Transaction processing error. Please wait and try again");
        setLoading(false);
    }

    private void onPaymentVerified() {
        String paymentVerified = "Payment verified: " + paymentReference;
        EventBus.getDefault().k(new ClearEvent());
        int applyCount = AppSession.getInstance().getCurrentIndex()
                + AppSession.getInstance().getTotal()
                + AppSession.getInstance().getCoupleStatus()
                + AppSession.getInstance().getChatRoomId()
                + AppSession.getInstance().getOffset()
                + AppSession.getInstance().getLimit();

        String applyCountMessage = "Apply count: " + applyCount;
        if (applyCount != 0) {
            c_2.a(getApplicationContext(), applyCount);
        } else {
            c_2.d(getApplicationContext());
        }
        disposables.b(RestApi.get()
                .getFeatures()
                .j(this::onUpgradeSuccess, this::onPaymentError));
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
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
            EventBus.getDefault().k(new ClearEvent());
            disposables.b(RestApi.get()
                    .verifyPayment(signature, purchaseData)
                    .n(this::onPaymentVerified, this::onTransactionError));
            setLoading(true);

            if (AppSession.getInstance().getUnreadCount() != 0) {
                AppUtils.trackReferral(AppSession.getInstance().getUnreadCount());
            }
            purchasePending = false;
        }
    }

    public void onPaymentError(Throwable throwable) {
        setLoading(false);
        EventBus.getDefault().k(new ToggleEvent(true));
        ThankYouActivity.start(this, true);
        finish();
    }

    @Override
    void queryPurchases() {
        billingManager.t("subs", Collections.singletonList("bralevex_black_monthly"), this::showThenPrice);
    }
}
