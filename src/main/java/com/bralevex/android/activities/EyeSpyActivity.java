/*
 * Hosts a single ComingSoonFragment in the comingSoonContent container of activity_coming_soon,
 * adding it only on a first creation.
 */
package com.bralevex.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bralevex.android.R;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.fragments.ComingSoonFragment;

/**
 * Shows ComingSoonFragment under the bralevex_black title, with arguments built by
 * Utils.comingSoonBundle.
 */
public class EyeSpyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
        setupToolbarResource(R.string.bralevex_black);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new ComingSoonFragment();
        // The arguments are built with the application context and 0 as comingSoonBundle's second
        // value.
        fragment.setArguments(Utils.comingSoonBundle(getApplicationContext(), 0));
        getSupportFragmentManager().beginTransaction().add(R.id.comingSoonContent,
            fragment).commit();
    }
}
