/*
 * Shows the guest list of the current event. The event comes from the shared AppSession, or the
 * event id of the current invitation is used when there is no event. The list is fetched again on
 * every resume, and the empty-state views stay hidden until a result arrives. An empty or null
 * result shows an image and two texts in place of the list. A toolbar button opens guest
 * suggestion and is enabled only when the screen is launched with can_suggest.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.adapters.GuestListAdapter;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.network.RestApi;

import java.util.Collections;
import java.util.List;

public class GuestOnEventActivity extends BaseActivity {
    @BindView(R.id.listview)
    ListView listView;

    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.text1)
    TextView text1;

    @BindView(R.id.text2)
    TextView text2;

    private Event event;
    private EventInvitation eventGroup;
    private List<EventGuest> guests;
    private GuestListAdapter guestAdapter;
    private TextView suggestButton;

    /**
     * An empty or null list hides the ListView and shows image, text1 and text2. One or more
     * guests reverse all four visibilities.
     */
    private void showGuests(List<EventGuest> guests) {
        this.guests = guests;
        guestAdapter.setGuests(guests);
        guestAdapter.notifyDataSetChanged();

        if (guests == null || guests.isEmpty()) {
            listView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
        }
    }

    /**
     * canSuggest only decides whether the toolbar button is enabled. The event itself is taken
     * from AppSession, not from these extras.
     */
    public static void start(Context context, String eventName, boolean canSuggest) {
        Intent i = new Intent(context, GuestOnEventActivity.class);
        i.putExtra("GuestOnEventActivity.extra_name", eventName);
        i.putExtra("GuestOnEventActivity.can_suggest", canSuggest);
        context.startActivity(i);
    }

    /**
     * No status-specific messages are supplied, so every error uses handleErrorWithMap's general
     * handling.
     */
    @Override
    public void handleError(Throwable error) {
        handleErrorWithMap(error, Collections.emptyMap());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guests_on_event);
        ButterKnife.bind(this);

        String eventName = getIntent().getStringExtra("GuestOnEventActivity.extra_name");
        // guests_on is a format string whose first argument is the event name, and a missing extra
        // is formatted as "null".
        setupToolbar(String.format(getString(R.string.guests_on), eventName));

        // Read only once here, so a later change in AppSession is not seen until the activity is
        // created again.
        event = AppSession.getInstance().getCurrentEvent();
        eventGroup = AppSession.getInstance().getCurrentInvitation();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        suggestButton = (TextView) toolbar.findViewById(R.id.toolbar_right);
        suggestButton.setText(R.string.suggest2);
        suggestButton.setVisibility(View.VISIBLE);
        // The button starts disabled and in the hint colour, and the can_suggest extra switches
        // both.
        suggestButton.setEnabled(false);
        suggestButton.setTextColor(getResources().getColor(R.color.colorHintText1));

        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteGuestsActivity.start(GuestOnEventActivity.this, true);
            }
        });

        if (getIntent().getBooleanExtra("GuestOnEventActivity.can_suggest", false)) {
            suggestButton.setEnabled(true);
            suggestButton.setTextColor(getResources().getColor(R.color.colorText));
        }

        guestAdapter = new GuestListAdapter(this);
        listView.setAdapter(guestAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        image.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        image.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);

        // The event takes precedence over the invitation. With neither, nothing is fetched and the
        // empty-state views stay hidden.
        if (event != null) {
            disposables.add(RestApi.get().getEventGuests(event.getId())
                    .subscribe(g -> showGuests(g), this::handleError));
        } else if (eventGroup != null) {
            disposables.add(RestApi.get().getEventGuests(eventGroup.getEventId())
                    .subscribe(g -> showGuests(g), this::handleError));
        }
    }

}
