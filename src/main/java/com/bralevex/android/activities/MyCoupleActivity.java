/*
 * Hosts the couple screen: it inflates the layout, sets the toolbar title and puts a new
 * CoupleFragment in the content container. It also builds dialog 5, whose yes button asks the
 * server to break the couple and, once that succeeds, clears the couple from the session profile
 * and posts the change on the default EventBus.
 */
package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.bralevex.android.R;
import com.bralevex.android.events.BooleanHolder;
import com.bralevex.android.fragments.CoupleFragment;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.RestApi;

import org.greenrobot.eventbus.EventBus;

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
        // start puts no extras on the intent, so a launch through start reads false here and the
        // fragment is told not to use the photo.
        fragment.setUsePhoto(getIntent().getBooleanExtra("MyCoupleActivity.EXTRA_FACEBOOK", false));
        getSupportFragmentManager().beginTransaction().replace(R.id.myCoupleContent, fragment).commit();
    }

    /**
     * Dialog id 5: the fragment's breakup confirmation, as MainActivity shows it.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id != 5) return super.onCreateDialog(id, args);
        return new AlertDialog.Builder(this)
                .setMessage(R.string.warning_couple_breakup)
                .setPositiveButton(R.string.yes, (dialog, which) -> disposables.add(RestApi.get().breakCouple()
                        .subscribe(() -> {
                            // The session profile is cleared before the event is posted, so
                            // subscribers to BooleanHolder already see no couple. If the request
                            // fails, handleError runs and the profile keeps its couple.
                            AppSession.getInstance().getProfile().setCouple(null);
                            EventBus.getDefault().post(new BooleanHolder(true));
                        }, this::handleError)))
                .setNegativeButton(R.string.no, null)
                .create();
    }

}
