package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralevex.android.R;
import com.bralevex.android.fragments.CoupleFragment;

/**
 * Hosts a CoupleFragment under the my-couple toolbar title.
 */
public class MyCoupleActivity extends BaseActivity {

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, MyCoupleActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_couple);

        setupToolbarResource(R.string.drawer_my_couple);

        CoupleFragment fragment = new CoupleFragment();
        // The photo flag is read from the launching intent and is false whenever the intent
        // carries no such extra.
        fragment.setUsePhoto(getIntent().getBooleanExtra("MyCoupleActivity.EXTRA_FACEBOOK", false));
        getSupportFragmentManager().beginTransaction().replace(R.id.myCoupleContent, fragment).commit();
    }

}
