/*
 * Tracks which one-time product and subscriptions the user currently holds, driven by billing
 * callbacks. Its PurchaseListener is handed to the billing manager: on connection it asks the
 * owning activity to load prices, and on each purchase update it rebuilds all four ownership flags
 * and tokens and reports one product and token back to the activity.
 */
package com.bralevex.android.activities;

import com.android.billingclient.api.Purchase;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.billing.BillingManager;

import java.util.List;

public class PurchaseManager {

  /**
   * The flags are recomputed from scratch on every purchase update, but a token keeps its last
   * value after its flag is reset.
   */
  private boolean hasBlack;
  private boolean hasHalfYearly;
  private boolean hasMonthly;
  private boolean hasAnnual;
  private String blackToken;
  private String halfYearlyToken;
  private String monthlyToken;
  private String annualToken;

  public String getHalfYearlyToken() {
    return halfYearlyToken;
  }

  public String getMonthlyToken() {
    return monthlyToken;
  }

  public String getBlackToken() {
    return blackToken;
  }

  public PurchaseListener getPurchaseListener() {
    return purchaseListener;
  }

  public String getAnnualToken() {
    return annualToken;
  }

  /**
   * The only listener instance; its constructor is private, so other classes obtain it through
   * getPurchaseListener.
   */
  private final PurchaseListener purchaseListener = new PurchaseListener();

  private BaseActivity activity;

  public PurchaseManager(BaseActivity activity) {
    this.activity = activity;
    init();
  }

  private void init() {

  }

  public boolean hasHalfYearlyPurchase() {
    return hasHalfYearly;
  }

  public boolean hasMonthlyPurchase() {
    return hasMonthly;
  }

  public boolean hasBlackPurchase() {
    return hasBlack;
  }

  public boolean hasAnnualPurchase() {
    return hasAnnual;
  }

  class PurchaseListener implements BillingManager.BillingListener {

    private PurchaseListener() {
    }

    @Override
    public void onConnected() {
      activity.queryPurchases();
    }

    /**
     * A subscription counts only while it is auto-renewing; the one-time product counts whenever
     * it is present and also sets the upgrade preference. Only each purchase's first SKU is read.
     * When several purchases match, the last matching one in the list is reported; when none do,
     * an empty product and token are reported.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
      String curS = "";
      hasBlack = false;
      hasMonthly = false;
      hasHalfYearly = false;
      hasAnnual = false;
      String purchaseToken = "";
      for(Purchase purchase : purchases) {
        String s = "Purchase json: " + purchase.toString();
        String s2 = "Purchase: " + purchase.getSkus().get(0) + " Token: " + purchase.getPurchaseToken();
        String sku = purchase.getSkus().get(0);
        switch (sku) {
          case "bralevex_black": {
            hasBlack = true;
            blackToken = purchase.getPurchaseToken();
            AppPreferences preferences = AppPreferences.getInstance(BralevexApp.getAppContext());
            preferences.setUpgrade(Boolean.TRUE);
            purchaseToken = blackToken;
            curS = "bralevex_black";
          } break;

          case "bralevex_black_half_yearly" : {
            if(purchase.isAutoRenewing()) {
              hasHalfYearly = true;
              halfYearlyToken = purchase.getPurchaseToken();
              purchaseToken = halfYearlyToken;
              curS = "bralevex_black_half_yearly";
            }
          } break;

          case "bralevex_black_monthly" : {
            if(purchase.isAutoRenewing()) {
              hasMonthly = true;
              monthlyToken = purchase.getPurchaseToken();
              purchaseToken = monthlyToken;
              curS = "bralevex_black_monthly";
            }
          } break;

          case "bralevex_black_annually" : {
            if(purchase.isAutoRenewing()) {
              hasAnnual = true;
              annualToken = purchase.getPurchaseToken();
              purchaseToken = annualToken;
              curS = "bralevex_black_annually";
            }
          } break;

          default: {
            String skuS = "Other sku: " + purchase.getSkus().get(0);
          }
        }
      }
      activity.onPurchaseResult(curS, purchaseToken);
    }
  }
}
