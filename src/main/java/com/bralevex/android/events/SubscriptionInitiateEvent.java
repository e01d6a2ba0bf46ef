package com.bralevex.android.events;

/**
 * Asks the upgrade screen to start a subscription purchase (missing from the first commit;
 * written from its callers): useInApp picks the in-app billing flow, sku the plan, and
 * showThankYou whether the thank-you screen follows.
 */
public class SubscriptionInitiateEvent {

    public final boolean useInApp;
    public final String sku;
    public final boolean showThankYou;

    public SubscriptionInitiateEvent(boolean useInApp, String sku, boolean showThankYou) {
        this.useInApp = useInApp;
        this.sku = sku;
        this.showThankYou = showThankYou;
    }
}
