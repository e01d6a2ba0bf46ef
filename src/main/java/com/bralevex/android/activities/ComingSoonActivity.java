/*
 * Shows a coming-soon screen under the bralevex_black toolbar title by placing a
 * ComingSoonFragment into the comingSoonContent frame.
 */
package com.bralevex.android.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bralevex.android.R;
import com.bralevex.android.fragments.ComingSoonFragment;
import com.bralevex.android.utils.Utils;

public class ComingSoonActivity extends BaseActivity {

    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
        setupToolbarResource(R.string.bralevex_black);
        contentFrame = findViewById(R.id.comingSoonContent);
        Fragment fragment = new ComingSoonFragment();
        // The arguments come from Utils.comingSoonBundle, called with 4; the fragment fills
        // comingSoonContent.
        fragment.setArguments(Utils.comingSoonBundle(getApplicationContext(), 4));
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the earlier fragment, and the one built above goes unused.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .add(R.id.comingSoonContent, fragment)
                .commit();
    }

}
