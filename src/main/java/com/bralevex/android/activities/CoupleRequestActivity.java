/*
 * Shows an incoming couple request with the sender's name and round photo, and sends an accept or
 * decline for the couple id through RestApi. launch passes the name, photo URL and id as extras,
 * and onCreate closes at once when the id is 0 or absent. Both outcomes clear the registered flag
 * in AppPreferences: declining restarts MainActivity and clears the task beneath, while accepting
 * opens the couple tutorial.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.CircleTransformation;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.network.RestApi;

import java.util.Collections;

/**
 * Shows a couple request and lets the user accept or decline it
 */
public class CoupleRequestActivity extends BaseActivity {
    /**
     * finishAffinity closes this activity and those beneath it in the task, leaving the newly
     * started MainActivity.
     */
    private void onDeclined() {
        AppPreferences.getInstance(this).setRegistered(false);
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }

    private void onAccepted() {
        // This activity is not finished here; the tutorial opens on top of it.
        AppPreferences.getInstance(this).setRegistered(false);
        TutorialCoupleActivityNew.start(this);
    }


    public static void launch(Activity activity, String sourceName, String photoUrl, Integer coupleId) {
        Intent intent = new Intent(activity, CoupleRequestActivity.class);
        intent.putExtra("CoupleRequestActivity.EXTRA_NAME", sourceName);
        intent.putExtra("CoupleRequestActivity.EXTRA_URL", photoUrl);
        intent.putExtra("CoupleRequestActivity.EXTRA_CODE", coupleId);
        activity.startActivity(intent);
    }

    /**
     * Shared error callback for both requests; it shows the error with no custom messages.
     */
    public void showError(final Throwable throwable)  {
        super.handleErrorWithMap(throwable, Collections.emptyMap());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.couple_request_activity);
        setupToolbarResource(R.string.rel_status);

        String userName = getIntent().getStringExtra("CoupleRequestActivity.EXTRA_NAME");
        String photoUrl = getIntent().getStringExtra("CoupleRequestActivity.EXTRA_URL");
        // getIntExtra returns 0 when the extra is absent, so 0 serves as the missing-id value
        // checked next.
        final int coupleId = getIntent().getIntExtra("CoupleRequestActivity.EXTRA_CODE", 0);

        if (coupleId == 0) {
            finish();
            return;
        }

        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        Button declineButton = (Button) findViewById(R.id.decline);
        Button confirmButton = (Button) findViewById(R.id.confirm);

        ImageView photoView = (ImageView) findViewById(R.id.photo_view);
        TextView inviteText = (TextView) findViewById(R.id.invite_text);

        // Without a name, the invite text uses the generic partner string in the same format.
        if (!Utils.isEmptyText(userName)) {
            inviteText.setText(String.format(getString(R.string.invite_text_new), userName));
        } else {
            inviteText.setText(String.format(getString(R.string.invite_text_new), getString(R.string.your_partner)));
        }

        // Without a URL, the image view keeps whatever it already shows.
        if (!Utils.isEmptyText(photoUrl)) {
            RequestCreator requestCreator = Picasso.get().load(photoUrl);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.transform(new CircleTransformation());
            requestCreator.into(photoView);
        }

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is added to disposables; success clears registration and returns to
                // MainActivity.
                disposables.add(RestApi.get().declineCouple(coupleId)
                        .subscribe(() -> { onDeclined(); },
                                (Throwable throwable) -> { showError(throwable); }));
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposables.add(RestApi.get().acceptCoupleCreation(coupleId)
                        .subscribe(() -> { onAccepted(); }, (Throwable throwable) -> { showError(throwable); }));
            }
        });

    }
}
