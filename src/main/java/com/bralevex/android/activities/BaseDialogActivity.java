package com.bralevex.android.activities;

/**
 * The common base of
 * the sign-in, upgrade, offer and guest screens. They use only what BaseActivity offers and
 * override its package-private queryPurchases().
 */
public class BaseDialogActivity extends BaseActivity {
}
