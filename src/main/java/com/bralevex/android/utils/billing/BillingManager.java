/*
 * Wraps a Play Billing client. The constructor builds the client with this object as purchase
 * listener and connects at once; on success it tells the BillingListener and loads the owned
 * purchases. Each request goes through executeRequest, which runs it at once while connected, or
 * reconnects first and runs it only if that setup succeeds. Owned purchases live in one list that
 * each query replaces and each purchase update extends, and every change is passed to the
 * listener. startUpgrade loads the SKU's details, then takes the old subscription's token from
 * that list before launching the billing flow.
 */
package com.bralevex.android.utils.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Written from its callers (the first commit calls it and does not hold it): a thin layer over the
 * Play Billing client (com.android.billingclient 4.0.0). It connects once it is built, reports the
 * connection and every purchase list to the given BillingListener, loads SkuDetails and starts the
 * purchase or subscription upgrade flow. Without a Play Store the client does not connect, and
 * getBillingClientResponseCode() stays other than 0.
 */
public class BillingManager implements PurchasesUpdatedListener {

  public interface BillingListener {
    void onConnected();

    void onPurchasesUpdated(List<Purchase> purchases);
  }

  public interface SkuDetailsListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
  }

  /**
   * Passed to launchBillingFlow, which needs an Activity.
   */
  private final Activity activity;
  private final BillingListener listener;
  private final BillingClient billingClient;
  /**
   * The last known owned purchases; findPurchaseToken searches them.
   */
  private final List<Purchase> purchases = new ArrayList<>();

  private boolean connected;
  /**
   * Starts as disconnected, so a caller that checks before setup finishes does not see OK.
   */
  private int billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

  public BillingManager(Activity activity, BillingListener listener) {
    this.activity = activity;
    this.listener = listener;
    billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build();
    startConnection(() -> {
      listener.onConnected();
      queryPurchases();
    });
  }

  /**
   * Response code of the last connection attempt; 0 (OK) once the client is connected.
   */
  public int getBillingClientResponseCode() {
    return billingClientResponseCode;
  }

  /**
   * Loads the owned in-app products and subscriptions and hands them to the listener together.
   */
  public void queryPurchases() {
    // The subscription query runs inside the in-app query's callback. If either fails, the stored
    // list stays as it was and the listener is not called.
    executeRequest(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
        (inAppResult, inAppPurchases) -> billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
            (subsResult, subsPurchases) -> {
              if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                  || subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
              }
              List<Purchase> result = new ArrayList<>(inAppPurchases);
              result.addAll(subsPurchases);
              onPurchasesLoaded(result);
            })));
  }

  public void querySkuDetails(String type, List<String> skus, SkuDetailsListener skuListener) {
    SkuDetailsParams params = SkuDetailsParams.newBuilder()
        .setSkusList(skus)
        .setType(type)
        .build();
    // The result code and list are passed on unchanged; the list can be null on failure.
    executeRequest(() -> billingClient.querySkuDetailsAsync(params,
        (billingResult, skuDetailsList) ->
            skuListener.onSkuDetailsResponse(billingResult.getResponseCode(), skuDetailsList)));
  }

  public void startPurchase(String sku, String type) {
    // With no old SKUs, findPurchaseToken returns null and a plain purchase starts.
    startUpgrade(sku, null, type);
  }

  /**
   * Starts the purchase of sku; when oldSkus names an owned subscription, the purchase replaces it.
   */
  public void startUpgrade(String sku, List<String> oldSkus, String type) {
    // On failure or an empty answer nothing launches and the caller gets no callback.
    querySkuDetails(type, Collections.singletonList(sku), (responseCode, skuDetailsList) -> {
      if (responseCode != BillingClient.BillingResponseCode.OK
          || skuDetailsList == null || skuDetailsList.isEmpty()) {
        return;
      }
      BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
          .setSkuDetails(skuDetailsList.get(0));
      // Searches only the stored purchases, so it finds the old subscription only after a query or
      // update has filled them.
      String oldToken = findPurchaseToken(oldSkus);
      if (oldToken != null) {
        builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldSkuPurchaseToken(oldToken)
            .build());
      }
      billingClient.launchBillingFlow(activity, builder.build());
    });
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> updated) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && updated != null) {
      // Updated purchases are added to the known ones instead of replacing them. A non-OK result,
      // such as a cancelled purchase, or a null list changes nothing.
      List<Purchase> result = new ArrayList<>(purchases);
      result.addAll(updated);
      onPurchasesLoaded(result);
    }
  }

  private void onPurchasesLoaded(List<Purchase> result) {
    // result is always a separate list, so clearing the stored one first does not empty it.
    purchases.clear();
    purchases.addAll(result);
    listener.onPurchasesUpdated(result);
  }

  private String findPurchaseToken(List<String> skus) {
    if (skus == null) {
      return null;
    }
    // The first purchase holding any of the SKUs wins.
    for (Purchase purchase : purchases) {
      for (String sku : purchase.getSkus()) {
        if (skus.contains(sku)) {
          return purchase.getPurchaseToken();
        }
      }
    }
    return null;
  }

  private void executeRequest(Runnable request) {
    if (connected) {
      request.run();
    } else {
      // If this reconnection fails, the request is dropped without any callback.
      startConnection(request);
    }
  }

  private void startConnection(Runnable onConnected) {
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // Stored even when not OK, so getBillingClientResponseCode reports why setup failed.
        billingClientResponseCode = billingResult.getResponseCode();
        connected = billingClientResponseCode == BillingClient.BillingResponseCode.OK;
        if (connected) {
          onConnected.run();
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // The next request reconnects through executeRequest.
        connected = false;
        billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
      }
    });
  }
}
