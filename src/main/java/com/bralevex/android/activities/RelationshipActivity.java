/*
 * Asks whether the user is in a couple or single and routes on the answer. On entry it resets the
 * session's title, level and ready flag. Couple marks the session ready and opens MyCoupleActivity
 * above this screen. Single leaves the session not ready, starts the registration tutorial and
 * finishes this activity along with those below it that share its affinity. Back does nothing, so
 * the user has to pick one of the two buttons.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.prefs.AppPreferences;

public class RelationshipActivity extends BaseActivity {

    @BindView(R.id.couple)
    Button couple;

    @BindView(R.id.single)
    Button single;

    public static void start(Context ctx, boolean facebook) {
        Intent intent = new Intent(ctx, RelationshipActivity.class);
        intent.putExtra("RelationshipActivity.EXTRA_FACEBOOK", facebook);
        ctx.startActivity(intent);
    }

    /**
     * Counts as logged out whenever the notification preference is not set; the result goes to
     * TutorialRegActivity.
     */
    private boolean isLoggedOut() {
        return !AppPreferences.getInstance(this).isNotificationSet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relation);

        ButterKnife.bind(this);

        setupToolbarResource(R.string.rel_status);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        AppSession.getInstance().setTitle("");
        AppSession.getInstance().setReady(false);
        AppSession.getInstance().setLevel(0);

        getIntent().getBooleanExtra("RelationshipActivity.EXTRA_FACEBOOK", false);

        couple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSession.getInstance().setTitle("");
                AppSession.getInstance().setLevel(0);
                AppSession.getInstance().setReady(true);
                AppSession.getInstance().ignoreFlag(false);
                // This activity is not finished, so leaving the couple screen with back returns
                // here.
                MyCoupleActivity.start(RelationshipActivity.this);
            }
        });

        single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSession.getInstance().setTitle("");
                AppSession.getInstance().setLevel(0);
                AppSession.getInstance().setReady(false);
                int[] list = new int[]{4, 5, 6};
                TutorialRegActivity.start(RelationshipActivity.this, 0, list, isLoggedOut(), true);
                // Clears the task so back cannot return to this choice.
                finishAffinity();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

}
