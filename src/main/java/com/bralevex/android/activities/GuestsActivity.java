/*
 * Shows a dialog screen with three tabs of guests for the event held in the app session: the
 * current event or, when none is set, the current invitation. Choosing a tab restyles the three
 * headers and counters and reconfigures one shared list adapter. Each of the three list fetches
 * stores its list and updates its badge, but refills the list only when its own tab is selected.
 * Resuming the screen refetches all three lists, and so does a successful accept or decline. An
 * accept or decline also lowers the session's suggestion count and posts a sync event.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.adapters.GuestSelectionAdapter;
import com.bralevex.android.events.ToggleState;
import com.bralevex.android.events.SyncEvent;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.network.RestApi;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuestsActivity extends BaseDialogActivity {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.participants)
    TextView participants;
    @BindView(R.id.invited)
    TextView invited;
    @BindView(R.id.suggested)
    TextView suggested;
    @BindView(R.id.part_counter)
    TextView partCounter;
    @BindView(R.id.invited_counter)
    TextView invCounter;
    @BindView(R.id.suggested_counter)
    TextView suggCounter;
    @BindView(R.id.participants_layout)
    RelativeLayout partLayout;
    @BindView(R.id.invited_layout)
    RelativeLayout invLayout;
    @BindView(R.id.suggested_layout)
    RelativeLayout suggLayout;
    @BindView(R.id.listview)
    ListView listView;
    /**
     * One adapter serves all three tabs: selectTab switches its host and decision flags, and
     * showGuests swaps its data, so it always reflects the tab currently selected.
     */
    private GuestSelectionAdapter guestAdapter;

    /**
     * Both are read from the session in onCreate. Every fetch and action uses currentEvent when it
     * is set and otherwise falls back to pastEvent; when both are null, nothing is requested.
     */
    private Event currentEvent;
    private EventInvitation pastEvent;


    /**
     * 0 = participants, 1 = suggested, 2 = invited
     */
    private int tab;
    private List<EventGuest> invitedList;
    private List<EventGuest> participantList;
    private List<EventGuest> suggestedList;

    /**
     * Both flags travel as intent extras. The past flag disables the toolbar invite action, and
     * showSuggested opens tab 1 instead of tab 0. The guest data itself comes from the session,
     * not from the intent.
     */
    public static void start(Context context, boolean past, boolean showSuggested) {
        Intent intent = new Intent(context, GuestsActivity.class);
        intent.putExtra("GuestActivity.extra_past", past);
        intent.putExtra("GuestActivity.extra_show_suggested", showSuggested);
        context.startActivity(intent);
    }

    /**
     * Fetch callback for tab 0. The badge shows "0" for a null or empty list, and otherwise the
     * size formatted by Utils.formatBadgeCount. The list and empty state change only while tab 0
     * is active, so a response arriving after the user switched tabs leaves the visible tab alone.
     */
    private void onParticipantsLoaded(List<EventGuest> eventGuests) {
        participantList = eventGuests;
        partCounter.setText(eventGuests != null && !eventGuests.isEmpty() ? Utils.formatBadgeCount(eventGuests.size()) : "0");
        if (tab == 0) {
            text.setText(R.string.no_guests);
            showGuests(eventGuests);
        }
    }

    /**
     * Follows the same pattern for tab 2. Setting the empty text after showGuests still works,
     * because showGuests changes only visibility, never the message.
     */
    private void onInvitedGuestsLoaded(List<EventGuest> eventGuests) {
        invitedList = eventGuests;
        invCounter.setText(eventGuests != null && !eventGuests.isEmpty() ? Utils.formatBadgeCount(eventGuests.size()) : "0");
        if (tab == 2) {
            showGuests(eventGuests);
            text.setText(R.string.no_invited);
        }
    }

    /**
     * Tab 1 counterpart; its empty-state message is set before the list is shown.
     */
    private void onSuggestedGuestsLoaded(List<EventGuest> eventGuests) {
        suggestedList = eventGuests;
        suggCounter.setText(eventGuests != null && !eventGuests.isEmpty() ? Utils.formatBadgeCount(eventGuests.size()) : "0");
        if (tab == 1) {
            text.setText(R.string.no_sugg);
            showGuests(eventGuests);
        }
    }

    /**
     * Hands the list to the shared adapter and chooses between list and empty state. A non-empty
     * list hides the image and text; a null or empty list shows them, together with whatever
     * message the caller set.
     */
    private void showGuests(List<EventGuest> eventGuests) {
        guestAdapter.setGuests(eventGuests);
        guestAdapter.notifyDataSetChanged();
        if (eventGuests != null && !eventGuests.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a suggestion or reset call succeeds. It restyles the current tab without hiding
     * its content, lowers the session's suggestion count, and broadcasts a SyncEvent. Then it
     * refetches all three lists so every badge stays accurate.
     */
    private void reloadGuests() {
        // refresh=false avoids a second fetch of the current tab, because all three lists are
        // fetched below. neutral=false keeps the current list on screen until new data arrives.
        selectTab(tab, false, false);
        AppSession.getInstance().decrementSuggestionCount();
        EventBus.getDefault().post(new SyncEvent());
        if (currentEvent != null) {
            disposables.add(RestApi.get().getEventParticipants(currentEvent.getId())
                    .subscribe(this::onParticipantsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventInvitedGuests(currentEvent.getId())
                    .subscribe(this::onInvitedGuestsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventSuggestedGuests(currentEvent.getId())
                    .subscribe(this::onSuggestedGuestsLoaded, this::handleError));
        } else if (pastEvent != null) {
            disposables.add(RestApi.get().getEventParticipants(pastEvent.getEventId())
                    .subscribe(this::onParticipantsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventInvitedGuests(pastEvent.getEventId())
                    .subscribe(this::onInvitedGuestsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventSuggestedGuests(pastEvent.getEventId())
                    .subscribe(this::onSuggestedGuestsLoaded, this::handleError));
        }
    }

    /**
     * Sets every header, counter and background to inactive and clears both adapter flags, then
     * highlights only tab t. The host flag is turned on only for tab 0 and decisions only for tab
     * 1. With refresh true, only that tab's list is refetched. With neutral true, the list, image
     * and text are all hidden until a callback calls showGuests. A t outside 0–2 leaves every tab
     * inactive.
     */
    private void selectTab(int t, boolean refresh, boolean neutral) {
        tab = t;
        participants.setTextColor(getResources().getColor(R.color.colorHintText1));
        suggested.setTextColor(getResources().getColor(R.color.colorHintText1));
        invited.setTextColor(getResources().getColor(R.color.colorHintText1));
        partCounter.setBackgroundResource(R.drawable.counter_rect_inactive);
        invCounter.setBackgroundResource(R.drawable.counter_rect_inactive);
        suggCounter.setBackgroundResource(R.drawable.counter_rect_inactive);
        partLayout.setBackgroundResource(R.drawable.left_button_inactive);
        invLayout.setBackgroundResource(R.drawable.middle_button_inactive);
        suggLayout.setBackgroundResource(R.drawable.right_button_inactive);
        // Clearing both flags first ensures that switching tabs never carries one tab's adapter
        // mode into another.
        guestAdapter.setShowDecisions(false);
        guestAdapter.setHost(false);
        switch (t) {
            case 0:
                partLayout.setBackgroundResource(R.drawable.left_button);
                participants.setTextColor(getResources().getColor(R.color.colorText));
                partCounter.setBackgroundResource(R.drawable.counter_rect_active);
                guestAdapter.setHost(true);
                if (refresh) {
                    if (currentEvent != null) {
                        disposables.add(RestApi.get().getEventParticipants(currentEvent.getId())
                                .subscribe(this::onParticipantsLoaded, this::handleError));
                    } else if (pastEvent != null) {
                        disposables.add(RestApi.get().getEventParticipants(pastEvent.getEventId())
                                .subscribe(this::onParticipantsLoaded, this::handleError));
                    }
                }
                break;
            case 2:
                invLayout.setBackgroundResource(R.drawable.middle_button);
                invited.setTextColor(getResources().getColor(R.color.colorText));
                invCounter.setBackgroundResource(R.drawable.counter_rect_active);
                if (refresh) {
                    if (currentEvent != null) {
                        disposables.add(RestApi.get().getEventInvitedGuests(currentEvent.getId())
                                .subscribe(this::onInvitedGuestsLoaded, this::handleError));
                    } else if (pastEvent != null) {
                        disposables.add(RestApi.get().getEventInvitedGuests(pastEvent.getEventId())
                                .subscribe(this::onInvitedGuestsLoaded, this::handleError));
                    }
                }
                break;
            case 1:
                suggLayout.setBackgroundResource(R.drawable.right_button);
                suggested.setTextColor(getResources().getColor(R.color.colorText));
                suggCounter.setBackgroundResource(R.drawable.counter_rect_active);
                guestAdapter.setShowDecisions(true);
                if (refresh) {
                    if (currentEvent != null) {
                        disposables.add(RestApi.get().getEventSuggestedGuests(currentEvent.getId())
                                .subscribe(this::onSuggestedGuestsLoaded, this::handleError));
                    } else if (pastEvent != null) {
                        disposables.add(RestApi.get().getEventSuggestedGuests(pastEvent.getEventId())
                                .subscribe(this::onSuggestedGuestsLoaded, this::handleError));
                    }
                }
                break;
        }
        // Blanking the area prevents the previous tab's rows or empty message from showing under
        // the newly selected header while its fetch is pending.
        if (neutral) {
            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Every subscription in this class routes its failures here, and they go on with an empty map.
     */
    @Override
    public void handleError(Throwable error) {
        handleErrorWithMap(error, Collections.emptyMap());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guests);
        ButterKnife.bind(this);
        // Both values are captured once, so later changes to the session are not seen by this
        // instance.
        currentEvent = AppSession.getInstance().getCurrentEvent();
        pastEvent = AppSession.getInstance().getCurrentInvitation();
        if (currentEvent != null) {
            setupToolbar(String.format(getString(R.string.guests_on), currentEvent.getTitle()));
        } else if (pastEvent != null) {
            setupToolbar(String.format(getString(R.string.guests_on), pastEvent.getEventTitle()));
        }
        // The toolbar's right-hand text becomes an invite action that opens InviteGuestsActivity.
        TextView rightText = ((Toolbar) findViewById(R.id.toolbar_actionbar)).findViewById(R.id.toolbar_right);
        rightText.setText(R.string.invite);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteGuestsActivity.start(GuestsActivity.this, false);
            }
        });
        // For past events the action stays visible but is disabled and drawn in the hint colour.
        if (getIntent().getBooleanExtra("GuestActivity.extra_past", false)) {
            rightText.setEnabled(false);
            rightText.setTextColor(getResources().getColor(R.color.colorHintText1));
        }
        // The adapter has to exist before selectTab runs, because selectTab sets its flags.
        guestAdapter = new GuestSelectionAdapter(this, false);
        listView.setAdapter(guestAdapter);
        // The first selection does not refresh, because onResume follows onCreate and fetches all
        // three lists. neutral=true keeps the list area blank until that data arrives.
        if (getIntent().getBooleanExtra("GuestActivity.extra_show_suggested", false)) {
            selectTab(1, false, true);
        } else {
            selectTab(0, false, true);
        }
        // Each header ignores taps on the tab already selected, so tapping it again neither
        // refetches nor blanks the list.
        partLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab != 0) {
                    selectTab(0, true, true);
                }
            }
        });
        invLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab != 2) {
                    selectTab(2, true, true);
                }
            }
        });
        suggLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab != 1) {
                    selectTab(1, true, true);
                }
            }
        });
    }

    /**
     * Runs on the main thread for each ToggleState. enabled chooses accept or decline. For the
     * current event, visible chooses the guest-suggestion call over the event-reset call; a past
     * invitation always uses the suggestion call. event.count is passed through unchanged, and
     * each success runs reloadGuests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleState event) {
        if (event.enabled) {
            if (currentEvent != null) {
                if (event.visible) {
                    disposables.add(RestApi.get().acceptGuestSuggestionToEvent(currentEvent.getId(), event.count)
                            .subscribe(this::reloadGuests, this::handleError));
                } else {
                    disposables.add(RestApi.get().acceptEventReset(currentEvent.getId(), event.count)
                            .subscribe(this::reloadGuests, this::handleError));
                }
            } else if (pastEvent != null) {
                disposables.add(RestApi.get().acceptGuestSuggestionToEvent(pastEvent.getEventId(), event.count)
                        .subscribe(this::reloadGuests, this::handleError));
            }
        } else {
            if (currentEvent != null) {
                if (event.visible) {
                    disposables.add(RestApi.get().declineGuestSuggestionToEvent(currentEvent.getId(), event.count)
                            .subscribe(this::reloadGuests, this::handleError));
                } else {
                    disposables.add(RestApi.get().declineEventReset(currentEvent.getId(), event.count)
                            .subscribe(this::reloadGuests, this::handleError));
                }
            } else if (pastEvent != null) {
                disposables.add(RestApi.get().declineGuestSuggestionToEvent(pastEvent.getEventId(), event.count)
                        .subscribe(this::reloadGuests, this::handleError));
            }
        }
    }

    /**
     * Reapplies the remembered tab without fetching or blanking, then refetches all three lists so
     * the badges pick up changes made while the screen was away, such as invites sent from
     * InviteGuestsActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        selectTab(tab, false, false);
        if (currentEvent != null) {
            disposables.add(RestApi.get().getEventParticipants(currentEvent.getId())
                    .subscribe(this::onParticipantsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventInvitedGuests(currentEvent.getId())
                    .subscribe(this::onInvitedGuestsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventSuggestedGuests(currentEvent.getId())
                    .subscribe(this::onSuggestedGuestsLoaded, this::handleError));
        } else if (pastEvent != null) {
            disposables.add(RestApi.get().getEventParticipants(pastEvent.getEventId())
                    .subscribe(this::onParticipantsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventInvitedGuests(pastEvent.getEventId())
                    .subscribe(this::onInvitedGuestsLoaded, this::handleError));
            disposables.add(RestApi.get().getEventSuggestedGuests(pastEvent.getEventId())
                    .subscribe(this::onSuggestedGuestsLoaded, this::handleError));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
