/*
 * Shows the terms screen: a toolbar titled with the term string, and a TermsFragment placed in
 * termsContainer that replaces any fragment already there.
 */
package com.bralevex.android.activities;

import android.os.Bundle;

import com.bralevex.android.R;
import com.bralevex.android.fragments.TermsFragment;

public class TermActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms_activity);

        setupToolbarResource(R.string.term);

        TermsFragment fragment = new TermsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.termsContainer, fragment).commit();

    }
}
