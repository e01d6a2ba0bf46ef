package com.bralevex.android.activities;

import com.android.billingclient.api.e_2;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.billing.BillingManager;

import java.util.List;

public class PurchaseManager {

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

    @Override
    public void onPurchasesUpdated(List<e_2> purchases) {
      String curS = "";
      hasBlack = false;
      hasMonthly = false;
      hasHalfYearly = false;
      hasAnnual = false;
      String purchaseToken = "";
      for(e_2 purchase : purchases) {
        String s = "Purchase json: " + purchase.toString();
        String s2 = "Purchase: " + purchase.d() + " Token: " + purchase.b();
        String sku = purchase.d();
        switch (sku) {
          case "bralevex_black": {
            hasBlack = true;
            blackToken = purchase.b();
            AppPreferences preferences = AppPreferences.getInstance(BralevexApp.getAppContext());
            preferences.setUpgrade(Boolean.TRUE);
            purchaseToken = blackToken;
            curS = "bralevex_black";
          } break;

          case "bralevex_black_half_yearly" : {
            if(purchase.e()) {
              hasHalfYearly = true;
              halfYearlyToken = purchase.b();
              purchaseToken = halfYearlyToken;
              curS = "bralevex_black_half_yearly";
            }
          } break;

          case "bralevex_black_monthly" : {
            if(purchase.e()) {
              hasMonthly = true;
              monthlyToken = purchase.b();
              purchaseToken = monthlyToken;
              curS = "bralevex_black_monthly";
            }
          } break;

          case "bralevex_black_annually" : {
            if(purchase.e()) {
              hasAnnual = true;
              annualToken = purchase.b();
              purchaseToken = annualToken;
              curS = "bralevex_black_annually";
            }
          } break;

          default: {
            String skuS = "Other sku: " + purchase.d();
          }
        }
      }
      activity.onPurchaseResult(curS, purchaseToken);
    }
  }
}
