/*
 * Displays an event's details, loads the full event over RestApi and, for an upcoming invitation,
 * lets the user answer it. onCreate reads the intent flags and the session objects to set the
 * toolbar title, the edit or report button, the visibility of the answer and suggestion controls,
 * and every click listener, and it clears the content views. onResume then fills the header from
 * the session copy and requests the event. The result goes through bindEvent, which writes the
 * views, stores the event back into AppSession and sets the suggestion badge. The suggestion count
 * is shared through AppSession: onCreate sets it to zero, bindEvent stores the fetched value and
 * onResume reads it back for the badge.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.events.PauseEvent;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.network.RestApi;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one event in one of two modes: the user's own event (AppSession current event) or an invitation
 * (AppSession current invitation). The event data travels through the AppSession singleton, and the intent
 * carries only flags.
 */
public class EventDetailActivity extends BaseActivity {
    /**
     * These views are injected by ButterKnife.bind in onCreate, so none of them may be used before
     * that call.
     */
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.date)
    TextView date;
    /**
     * This view is bound from R.id.location but the field is named address. The inner callbacks
     * reach it as EventDetailActivity.this.address because their own parameter is also named
     * address.
     */
    @BindView(R.id.location)
    TextView address;
    @BindView(R.id.about)
    TextView about;
    @BindView(R.id.num_guests)
    TextView guests;
    @BindView(R.id.photoView)
    ImageView photoView;
    @BindView(R.id.beverage_lic)
    TextView beverageLic;
    @BindView(R.id.beverage_byo)
    TextView beverageByo;
    @BindView(R.id.guestLayout)
    RelativeLayout guestLayout;
    /**
     * The suggested button is shown only for an upcoming invitation whose status is 1 or 2, and it
     * opens InviteGuestsActivity.
     */
    @BindView(R.id.suggested)
    Button suggested;
    /**
     * willCome, notSure and cantCome send invitation status 1, 2 and 3 respectively. iconLayout is
     * shown or hidden together with them in onCreate.
     */
    @BindView(R.id.will_come)
    LinearLayout willCome;
    @BindView(R.id.not_sure)
    LinearLayout notSure;
    @BindView(R.id.cant_come)
    LinearLayout cantCome;
    @BindView(R.id.icon_layout)
    LinearLayout iconLayout;
    @BindView(R.id.host)
    TextView host;
    @BindView(R.id.beverage_img)
    ImageView beveragesImg;
    /**
     * This badge shows the number of suggestions and is hidden whenever that count is zero.
     */
    @BindView(R.id.sugg_counter)
    TextView suggCounter;
    /**
     * Set to true once bindEvent or onResume sees a non-zero suggestion count. bindEvent resets it
     * first, but onResume never sets it back to false. The own-event guest tap passes it to
     * GuestsActivity.
     */
    boolean hasSuggestions;

    /**
     * The event id used for the answer requests and the report screen. It is the current event's
     * id, else the invitation's event id, else -1 when the session holds neither.
     */
    private int eventId;

    /**
     * Makes the change-status dialog in bindEvent appear at most once per activity instance,
     * because bindEvent runs again after every fetch started by onResume.
     */
    private boolean changeStatusPrompted;

    /**
     * Runs after a successful status request: it posts a PauseEvent on the default EventBus, then
     * closes the screen. The three finishAfter methods differ only in which answer they follow.
     */
    private void finishAfterCantCome() {
        EventBus.getDefault().post(new PauseEvent());
        finish();
    }

    private void finishAfterNotSure() {
        EventBus.getDefault().post(new PauseEvent());
        finish();
    }

    private void finishAfterWillCome() {
        EventBus.getDefault().post(new PauseEvent());
        finish();
    }

    /**
     * Chooses which beverage label is visible. Type 1 shows beverageLic, with text from
     * Utils.beverageName, plus the beverage image. Type 2 shows beverageByo without the image. Any
     * other value, such as 0, hides all three views.
     */
    private void showBeverageInfo(int beverageType) {
        if (beverageType == 1) {
            beverageLic.setText(Utils.beverageName(getResources(), beverageType));
            beverageLic.setVisibility(View.VISIBLE);
            beverageByo.setVisibility(View.GONE);
            beveragesImg.setVisibility(View.VISIBLE);
        } else if (beverageType == 2) {
            beverageByo.setText(Utils.beverageName(getResources(), beverageType));
            beverageByo.setVisibility(View.VISIBLE);
            beverageLic.setVisibility(View.GONE);
            beveragesImg.setVisibility(View.GONE);
        } else {
            beverageByo.setVisibility(View.GONE);
            beverageLic.setVisibility(View.GONE);
            beveragesImg.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the screen for the user's own event. The invitation is cleared so onCreate and
     * onResume take the own-event path, and canEdit and canInvite travel as extras.
     */
    public static void startOwnEvent(Context context, Event event, boolean canEdit,
        boolean canInvite) {
        Intent intent = new Intent(context, EventDetailActivity.class);

        // The session must be set before startActivity, because onCreate reads it rather than the
        // intent.
        AppSession.getInstance().setCurrentEvent(event);
        AppSession.getInstance().setCurrentInvitation(null);

        intent.putExtra(EXTRA_CAN_EDIT, canEdit);
        intent.putExtra(EXTRA_CAN_INVITE, canInvite);
        intent.putExtra(EXTRA_FROM_INVITATION, false);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for an invitation. Clearing the current event lets onCreate take the title
     * and host from the invitation, and isPast decides whether answer or suggestion controls can
     * appear.
     */
    public static void startInvitedEvent(Context context, final EventInvitation eventInvitation,
        boolean isPast) {
        Intent intent = new Intent(context, EventDetailActivity.class);

        AppSession.getInstance().setCurrentInvitation(eventInvitation);
        AppSession.getInstance().setCurrentEvent(null);

        intent.putExtra(EXTRA_PAST_INVITATION, isPast);
        intent.putExtra(EXTRA_FROM_INVITATION, true);
        context.startActivity(intent);
    }

    /**
     * These extra keys are shared by the start methods and the readers below. Each is read with a
     * false default, so a missing extra behaves like false.
     */
    private static final String EXTRA_CAN_EDIT = "EventDetailActivity.canEdit";
    private static final String EXTRA_CAN_INVITE = "EventDetailActivity.canInvite";
    private static final String EXTRA_FROM_INVITATION = "EventDetailActivity.fromInvitation";
    private static final String EXTRA_PAST_INVITATION = "EventDetailActivity.past";

    /**
     * Fills every content view from a fetched event. It is called from both RestApi subscriptions
     * in onResume, so it runs in both modes.
     */
    private void bindEvent(final Event event) {
        title.setText(event.getTitle());
        guests.setText(
            Utils.guestCountText(EventDetailActivity.this, event.getParticipants(), event.getCapacity()),
            TextView.BufferType.SPANNABLE);
        date.setText(Utils.formatDateAndTime(event.getDate()));
        // An empty thumbnail URL skips loading and leaves whatever image photoView already shows.
        // fit and centerCrop scale the image to the view's size.
        if (!Utils.isEmptyText(event.getImageThumbnailUrl())) {
            RequestCreator requestCreator = Picasso.get().load(event.getImageThumbnailUrl());
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(photoView);
        }
        about.setText(event.getAbout());
        showBeverageInfo(event.getBeverages());

        final LatLng latLng = new LatLng(event.getLatitude(), event.getLongitude());
        // The address text is resolved asynchronously from the coordinates. The text update is
        // posted through BralevexApp's handler instead of being set inside the callback.
        Utils.resolveAddressAsync(EventDetailActivity.this, latLng.latitude, latLng.longitude,
            new Utils.AddressCallback() {
                @Override
                public void onAddress(final Address address) {
                    BralevexApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            EventDetailActivity.this.address.setText(Utils.formatAddress(address));
                        }
                    });
                }
            });
        // Tapping the address opens a map at the event's coordinates, labelled with its title. The
        // listener is replaced on each bind.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openMapsLocation(EventDetailActivity.this, latLng.latitude, latLng.longitude,
                    event.getTitle());
            }
        });

        // Stores the fetched event in the session. In invitation mode the invitation stays set, so
        // both objects are present afterwards and the next onResume runs its invitation branch and
        // its event branch.
        AppSession.getInstance().setCurrentEvent(event);
        // Own event only: when the event reports isReset, a change-status message is shown once.
        // Its button opens GuestsActivity with the inverse of the can-invite flag and with
        // suggestions off.
        if (!getIntent().getBooleanExtra(EXTRA_FROM_INVITATION, false) &&
            event.isReset() && !changeStatusPrompted) {
            changeStatusPrompted = true;
            showMessageDialogWithListener(getString(R.string.change_status), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    GuestsActivity.start(EventDetailActivity.this,
                        !getIntent().getBooleanExtra(EXTRA_CAN_INVITE, false), false);
                }
            });
        }

        // Suggestions count only for the user's own event; an invitation forces zero. The value is
        // also stored in AppSession so onResume can restore the badge. For example, getSuggested()
        // of 3 stores 3, sets hasSuggestions and shows Utils.formatBadgeCount(3), while 0 leaves
        // the badge hidden.
        suggCounter.setVisibility(View.GONE);
        hasSuggestions = false;
        int numberOfSuggestions = getIntent().getBooleanExtra(EXTRA_FROM_INVITATION, false) ? 0 : event.getSuggested();
        AppSession.getInstance().setSuggestionCount(numberOfSuggestions);
        if (numberOfSuggestions != 0) {
            hasSuggestions = true;
            suggCounter.setVisibility(View.VISIBLE);
            suggCounter.setText(Utils.formatBadgeCount(numberOfSuggestions));
        }
    }

    /**
     * Request code for the edit screen started from the toolbar button.
     */
    private static final int REQ_EDIT = 1001;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit closes this screen instead of refreshing it; any other result or
        // request code leaves it open.
        if (requestCode == REQ_EDIT && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // bind must follow setContentView so the ids resolve in the inflated layout.
        ButterKnife.bind(this);
        // eventTitle and hostedBy stay empty when the session holds neither object. They feed the
        // report listener in invitation mode.
        String eventTitle = "";
        String hostedBy = "";
        // For the title, the current event is checked before the invitation. startInvitedEvent
        // clears the event, so a fresh invitation launch takes the second branch.
        if (AppSession.getInstance().getCurrentEvent() != null) {
            setupToolbar(AppSession.getInstance().getCurrentEvent().getTitle());
            eventTitle = AppSession.getInstance().getCurrentEvent().getTitle();
        } else if (AppSession.getInstance().getCurrentInvitation() != null) {
            setupToolbar(AppSession.getInstance().getCurrentInvitation().getEventTitle());
            eventTitle = AppSession.getInstance().getCurrentInvitation().getEventTitle();
            hostedBy = AppSession.getInstance().getCurrentInvitation().getHostedBy();
        }

        // The toolbar's right-hand text starts as an edit button, enabled and visible only with
        // the can-edit extra. Invitation mode later turns it into a report button.
        TextView rightView = (TextView) ((Toolbar) findViewById(R.id.toolbar_actionbar)).findViewById(R.id.toolbar_right);
        rightView.setText(R.string.edit);
        rightView.setVisibility(View.VISIBLE);
        if (getIntent().getBooleanExtra(EXTRA_CAN_EDIT, false)) {
            rightView.setTextColor(getResources().getColor(R.color.colorText));
            rightView.setEnabled(true);
        } else {
            rightView.setTextColor(getResources().getColor(R.color.colorHintText1));
            rightView.setEnabled(false);
            rightView.setVisibility(View.GONE);
        }

        // Passes the can-edit flag on and waits for a result under REQ_EDIT. In invitation mode
        // this listener is replaced below.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateEventActivity.start(EventDetailActivity.this, getIntent().getBooleanExtra(EXTRA_CAN_EDIT, false), REQ_EDIT);
            }
        });

        findViewById(R.id.info_holder).requestFocus();

        if (AppSession.getInstance().getCurrentEvent() != null) {
            eventId = AppSession.getInstance().getCurrentEvent().getId();
        } else if (AppSession.getInstance().getCurrentInvitation() != null) {
            eventId = AppSession.getInstance().getCurrentInvitation().getEventId();
        } else {
            eventId = -1;
        }

        // Clears the content and hides the beverage and badge views, so nothing stale shows until
        // onResume or bindEvent fills them.
        beveragesImg.setVisibility(View.GONE);
        beverageLic.setVisibility(View.GONE);
        beverageByo.setVisibility(View.GONE);
        address.setText("");
        about.setText("");
        guests.setText("");
        suggCounter.setVisibility(View.GONE);
        // Guest list tap: an invitation opens GuestOnEventActivity, and an own event opens
        // GuestsActivity with the inverse can-invite flag and the value hasSuggestions holds at
        // tap time.
        guestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getBooleanExtra(EXTRA_FROM_INVITATION, false)) {
                    String eventTitle = "";
                    // The title comes from the event when the session holds one. After bindEvent
                    // has run, that is the fetched event, even in invitation mode.
                    if (AppSession.getInstance().getCurrentEvent() != null) {
                        eventTitle = AppSession.getInstance().getCurrentEvent().getTitle();
                    } else if (AppSession.getInstance().getCurrentInvitation() != null) {
                        eventTitle = AppSession.getInstance().getCurrentInvitation().getEventTitle();
                    }

                    // Suggestions are allowed only for an invitation with status 1 or 2 that was
                    // not opened as past. For example, status 2 and not past gives true, while
                    // status 3 or a past invitation gives false.
                    boolean showSuggestions = false;
                    EventInvitation invitation = AppSession.getInstance().getCurrentInvitation();
                    if (invitation != null) {
                        int status = invitation.getStatus();
                        if (status == 1 || status == 2) {
                            // This literal equals the value of EXTRA_PAST_INVITATION, so both read
                            // the same flag; changing the constant's value means changing this
                            // string too.
                            if (!getIntent().getBooleanExtra("EventDetailActivity.past", false)) {
                                showSuggestions = true;
                            } else {
                                showSuggestions = false;
                            }
                        } else {
                            showSuggestions = false;
                        }
                    } else {
                        showSuggestions = false;
                    }

                    GuestOnEventActivity.start(EventDetailActivity.this, eventTitle, showSuggestions);
                } else {
                    GuestsActivity.start(EventDetailActivity.this,
                        !getIntent().getBooleanExtra(EXTRA_CAN_INVITE, false), hasSuggestions);
                }
            }
        });

        // Resets the shared count before the first onResume, so the own-event badge stays hidden
        // until bindEvent stores the fetched count.
        AppSession.getInstance().setSuggestionCount(0);
        // Invitation mode turns the toolbar button into an always enabled report button, replacing
        // the edit listener set above.
        if (getIntent().getBooleanExtra(EXTRA_FROM_INVITATION, false)) {
            rightView.setText(R.string.report1);
            rightView.setTextColor(getResources().getColor(R.color.colorText));
            rightView.setEnabled(true);
            rightView.setVisibility(View.VISIBLE);

            // Copied into locals so the listener can capture them; eventId is read at click time.
            String reportTitle = eventTitle;
            final String reportHost = hostedBy;

            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportActivity.start(EventDetailActivity.this, reportTitle,
                        reportHost, eventId);
                }
            });

            // Upcoming invitations show either the answer buttons or the suggested button. Past
            // invitations and own events show neither.
            if (!getIntent().getBooleanExtra(EXTRA_PAST_INVITATION, false)) {
                EventInvitation invitation = AppSession.getInstance().getCurrentInvitation();

                // Relies on the current invitation being set whenever the from-invitation flag is true, as
                // startInvitedEvent does.
                if (invitation.getStatus() != 1 && invitation.getStatus() != 2) {
                    // A status other than 1 or 2 shows the answer buttons and hides the one
                    // matching the current answer. For example, status 3 hides cantCome and leaves
                    // willCome and notSure, and any status outside 1 to 3 leaves all three.
                    iconLayout.setVisibility(View.VISIBLE);
                    suggested.setVisibility(View.GONE);

                    if (invitation != null) {
                        int status = invitation.getStatus();
                        if (status == 1) {
                            willCome.setVisibility(View.GONE);
                        } else if (status == 2) {
                            notSure.setVisibility(View.GONE);
                        } else if (status == 3) {
                            cantCome.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Status 1 or 2 hides the answer buttons and offers the suggested button
                    // instead.
                    suggested.setVisibility(View.VISIBLE);
                    iconLayout.setVisibility(View.GONE);
                }
            } else {
                iconLayout.setVisibility(View.GONE);
                suggested.setVisibility(View.GONE);
            }
        } else {
            iconLayout.setVisibility(View.GONE);
            suggested.setVisibility(View.GONE);
        }

        // The listeners below are attached in every mode; a view set to GONE cannot be tapped, so
        // visibility decides which ones are reachable.
        suggested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InviteGuestsActivity.start(EventDetailActivity.this, true);
            }
        });

        // Sends status 1 for eventId. On success the screen posts a PauseEvent and closes, errors
        // go to the inherited handleError, and the subscription is added to the inherited
        // disposables.
        willCome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposables.add(RestApi.get().setEventInvitationStatus(eventId, 1)
                    .subscribe(() -> finishAfterWillCome(), error -> handleError(error)));
            }
        });
        // The same request with status 2.
        notSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposables.add(RestApi.get().setEventInvitationStatus(eventId, 2)
                    .subscribe(() -> finishAfterNotSure(), error -> handleError(error)));
            }
        });
        // The same request with status 3. The codes 1, 2 and 3 match the statuses compared in
        // onCreate.
        cantCome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposables.add(RestApi.get().setEventInvitationStatus(eventId, 3)
                    .subscribe(() -> finishAfterCantCome(), error -> handleError(error)));
            }
        });
    }

    /**
     * Refreshes from the session on every resume. For an invitation it fills the header from the
     * invitation and fetches the event. Otherwise it restores the badge from the suggestion count.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both objects are read from the session on every resume, so any change made to the
        // session while this screen was paused is picked up.
        final Event event = AppSession.getInstance().getCurrentEvent();
        EventInvitation invitation = AppSession.getInstance().getCurrentInvitation();
        if (invitation != null) {
            title.setText(invitation.getEventTitle());
            date.setText(Utils.formatDateAndTime(invitation.getEventDate()));
            // As in bindEvent, the image is loaded only for a non-empty thumbnail URL.
            if (!Utils.isEmptyText(invitation.getEventThumbnailUrl())) {
                RequestCreator requestCreator = Picasso.get().load(invitation.getEventThumbnailUrl());
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(photoView);
            }
            // The full event arrives asynchronously and goes through bindEvent, which fills the
            // address, guests, description and beverages.
            disposables.add(RestApi.get().getEvent(invitation.getEventId())
                .subscribe(event1 -> bindEvent(event1), this::handleError));
            host.setVisibility(View.VISIBLE);
            // Fills the host line by formatting the hosted_by string with the invitation's host
            // name.
            host.setText(String.format(getString(R.string.hosted_by), invitation.getHostedBy()));
        } else {
            host.setVisibility(View.GONE);
            // Own event: restores the badge from the count stored by the last bindEvent. A zero
            // count leaves hasSuggestions and the badge as they were.
            int numberOfSuggestions = AppSession.getInstance().getSuggestionCount();
            if (numberOfSuggestions != 0) {
                hasSuggestions = true;
                suggCounter.setVisibility(View.VISIBLE);
                suggCounter.setText(Utils.formatBadgeCount(numberOfSuggestions));
            }
        }

        // Starts a refetch of the event and meanwhile fills the views from the session copy;
        // bindEvent later overwrites them with the fetched data.
        if (event != null) {
            disposables.add(RestApi.get().getEvent(event.getId())
                .subscribe(event12 -> bindEvent(event12), this::handleError));
            title.setText(event.getTitle());
            guests.setText(
                Utils.guestCountText(EventDetailActivity.this, event.getParticipants(), event.getCapacity()),
                TextView.BufferType.SPANNABLE);
            date.setText(Utils.formatDateAndTime(event.getDate()));
            if (!Utils.isEmptyText(event.getImageThumbnailUrl())) {
                RequestCreator requestCreator = Picasso.get().load(event.getImageThumbnailUrl());
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(photoView);
            }
            showBeverageInfo(event.getBeverages());

            about.setText(event.getAbout());

            // The same asynchronous address lookup, posted through the handler, as in bindEvent.
            final LatLng latLng = new LatLng(event.getLatitude(), event.getLongitude());
            Utils.resolveAddressAsync(EventDetailActivity.this, latLng.latitude, latLng.longitude,
                new Utils.AddressCallback() {
                    @Override
                    public void onAddress(final Address address) {
                        BralevexApp.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                EventDetailActivity.this.address.setText(Utils.formatAddress(address));
                            }
                        });
                    }
                });
        }

    }

    /**
     * Only calls through to BaseActivity; there is no work of its own on start or stop.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
