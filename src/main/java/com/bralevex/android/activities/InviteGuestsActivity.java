/*
 * Shows the members of the current event as a selectable list and sends the ids the user picks to
 * the server. When the suggest extra is set they are sent as suggestions, otherwise as
 * invitations. onCreate reads the session's event and invitation, sets up the toolbar's done
 * button and the list, then requests members. onMembersLoaded fills GuestSelectionAdapter. In
 * suggest mode it also fetches the already invited guests, which showGuests adds. Each request
 * uses the event's id when an event is present, otherwise the invitation's event id, and is not
 * made if both are null.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.adapters.GuestSelectionAdapter;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.network.RestApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteGuestsActivity extends BaseActivity {

    @BindView(R.id.listview)
    ListView listView;

    private Event event;
    private EventInvitation couple;
    private GuestSelectionAdapter guestAdapter;
    /**
     * The toolbar's right-hand text view, reused as the done button; it is looked up in onCreate
     * rather than bound by ButterKnife.
     */
    private TextView doneButton;

    /**
     * Called when a suggest or invite request completes.
     */
    private void close() {
        finish();
    }

    /**
     * List visibility follows the adapter's list after the update, not the argument, so it
     * reflects whatever addGuests leaves in the adapter.
     */
    private void showGuests(List<EventGuest> guests) {
        guestAdapter.addGuests(guests);
        guestAdapter.notifyDataSetChanged();
        List<EventGuest> guestList = guestAdapter.getGuests();
        if (guestList != null && !guestList.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the result of whichever member request onCreate made; the same suggest extra picks
     * the branch here, so the two stay in step.
     */
    private void onMembersLoaded(List<EventGuest> members) {
        if (getIntent().getBooleanExtra("InviteGuestsActivity.extra_suggest", false)) {
            // Members already suggested are dropped, e.g. 5 members with 2 already suggested
            // leaves 3.
            List<EventGuest> guests = new ArrayList<>(members.size());
            for (EventGuest g : members) {
                if (!g.isAlreadySuggested()) {
                    guests.add(g);
                }
            }

            guestAdapter.setGuests(guests);
            // The header position is the count of kept members, 3 in the example above.
            guestAdapter.setHeaderPosition(guests.size());

            // Visibility in this branch is left to showGuests; with neither event nor couple set
            // no request is made and the list stays hidden as onCreate left it.
            if (event != null) {
                disposables.add(RestApi.get().getEventInvitedGuests(event.getId())
                        .subscribe(this::showGuests, this::handleError));
            } else if (couple != null) {
                disposables.add(RestApi.get().getEventInvitedGuests(couple.getEventId())
                        .subscribe(this::showGuests, this::handleError));
            }
        } else {
            // Without suggest mode the members go in unfiltered, the header position is the full
            // count, and visibility is set here straight from the member list.
            guestAdapter.setGuests(members);
            guestAdapter.setHeaderPosition(members.size());
            if (members != null && !members.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
            guestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Started with true the screen suggests people, with false it invites them; the flag is read
     * back under the same key throughout the class.
     */
    public static void start(Context context, boolean suggest) {
        Intent intent = new Intent(context, InviteGuestsActivity.class);
        intent.putExtra("InviteGuestsActivity.extra_suggest", suggest);
        context.startActivity(intent);
    }

    @Override
    public void handleError(Throwable t) {
        // Errors are reported through handleErrorWithMap with an empty map.
        handleErrorWithMap(t, Collections.emptyMap());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_guests);
        ButterKnife.bind(this);

        if (getIntent().getBooleanExtra("InviteGuestsActivity.extra_suggest", false)) {
            setupToolbarResource(R.string.suggest_people);
        } else {
            setupToolbarResource(R.string.select_people);
        }


        // Note the crossing names: event is read from getCurrentEvent() and couple from getCurrentInvitation().
        // Every request below prefers event.
        event = AppSession.getInstance().getCurrentEvent();
        couple = AppSession.getInstance().getCurrentInvitation();

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        doneButton = toolbar.findViewById(R.id.toolbar_right);
        doneButton.setText(R.string.done);
        doneButton.setVisibility(View.VISIBLE);
        // Starts disabled in the hint colour; the item click listener below enables it once the
        // adapter reports a selection.
        doneButton.setEnabled(false);
        doneButton.setTextColor(getResources().getColor(R.color.colorHintText1));

        // Sends guestAdapter.getSelectedIds() to the suggest or invite endpoint, chosen by the
        // extra. Completion closes the screen, and failures go to handleError.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("InviteGuestsActivity.extra_suggest", false)) {
                    if (event != null) {
                        disposables.add(RestApi.get().suggestGuestsToEvent(event.getId(), guestAdapter.getSelectedIds())
                                .subscribe(() -> InviteGuestsActivity.this.close(), InviteGuestsActivity.this::handleError));
                    } else if (couple != null) {
                        disposables.add(RestApi.get().suggestGuestsToEvent(couple.getEventId(), guestAdapter.getSelectedIds())
                                .subscribe(() -> InviteGuestsActivity.this.close(), InviteGuestsActivity.this::handleError));
                    }
                } else {
                    if (event != null) {
                        disposables.add(RestApi.get().inviteGuestsToEvent(event.getId(), guestAdapter.getSelectedIds())
                                .subscribe(() -> InviteGuestsActivity.this.close(), InviteGuestsActivity.this::handleError));
                    } else if (couple != null) {
                        disposables.add(RestApi.get().inviteGuestsToEvent(couple.getEventId(), guestAdapter.getSelectedIds())
                                .subscribe(() -> InviteGuestsActivity.this.close(), InviteGuestsActivity.this::handleError));
                    }
                }
            }
        });

        // Created after the done listener above, which reads it only at click time, and before the
        // member requests below whose results fill it. Whether it has a header follows the suggest
        // extra.
        guestAdapter = new GuestSelectionAdapter(this, true);
        guestAdapter.setHasHeader(getIntent().getBooleanExtra("InviteGuestsActivity.extra_suggest", false));
        listView.setAdapter(guestAdapter);
        // Hidden until member data arrives and shows a non-empty list.
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // After each toggle the done button's colour and enabled state are recomputed from
                // hasSelection, so clearing the last pick disables it again.
                guestAdapter.toggleGuest(position);
                if (guestAdapter.hasSelection()) {
                    doneButton.setTextColor(getResources().getColor(R.color.colorText));
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setTextColor(getResources().getColor(R.color.colorHintText1));
                    doneButton.setEnabled(false);
                }
                // Redraws the visible rows so the toggled selection shows.
                listView.invalidateViews();
            }
        });

        // The suggest extra picks the endpoint, and onMembersLoaded handles either result.
        if (getIntent().getBooleanExtra("InviteGuestsActivity.extra_suggest", false)) {
            if (event != null) {
                disposables.add(RestApi.get().getMembersToSuggestToEvent(event.getId())
                        .subscribe(this::onMembersLoaded, this::handleError));
            } else if (couple != null) {
                disposables.add(RestApi.get().getMembersToSuggestToEvent(couple.getEventId())
                        .subscribe(this::onMembersLoaded, this::handleError));
            }
        } else {
            if (event != null) {
                disposables.add(RestApi.get().getMembersToInviteToEvent(event.getId())
                        .subscribe(this::onMembersLoaded, this::handleError));
            } else if (couple != null) {
                disposables.add(RestApi.get().getMembersToInviteToEvent(couple.getEventId())
                        .subscribe(this::onMembersLoaded, this::handleError));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
