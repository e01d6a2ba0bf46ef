/*
 * Shows the user's own profile by putting a new MyProfileFragment in the container under a toolbar
 * titled from drawer_my_profile; start adds a boolean extra to the launch intent.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralevex.android.R;
import com.bralevex.android.fragments.MyProfileFragment;

public class MyProfileActivity extends BaseActivity {

    public static void start(Context ctx, boolean flag) {
        Intent intent = new Intent(ctx, MyProfileActivity.class);
        intent.putExtra("***MyProfileActivity.extra_switch", flag);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myprofile_activity);

        setupToolbarResource(R.string.drawer_my_profile);

        MyProfileFragment fragment = new MyProfileFragment();

        // replace rather than add, so the container holds only this one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

}
