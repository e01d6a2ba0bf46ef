/*
 * Shows the user's event invitations in two swipeable lists behind a two-button tab switch:
 * accepted (upcoming invitations followed by past ones loaded in pages of 25) and pending. On
 * creation it fetches pending invitations first, with both tab buttons disabled. It then opens the
 * pending tab if any exist and otherwise loads the accepted tab. Loading the accepted tab fetches
 * the upcoming invitations and then the first past page; the scroll listener requests later pages,
 * and a generation counter drops answers from past-page requests that a newer load has superseded.
 * Swipe-menu buttons send a status code for one invitation and then reload both lists, with every
 * request added to the inherited disposables and failures routed to showError.
 */
package com.bralevex.android.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.activities.BaseActivity;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.activities.TutorialActivity;
import com.bralevex.android.adapters.EventInvitationAdapter;
import com.bralevex.android.events.PauseEvent;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventsInvitationsFragment extends BaseFragment {
    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.text)
    TextView text;

    @BindView(R.id.accepted)
    TextView accepted;

    @BindView(R.id.pending)
    TextView pending;

    @BindView(R.id.listview_accepted)
    SwipeMenuListView listViewAccepted;

    @BindView(R.id.listview_pending)
    SwipeMenuListView listViewPending;

    /**
     * The accepted adapter is told how many leading rows are upcoming (setUpcomingCount), and row
     * clicks rely on that split; the pending adapter has no such split.
     */
    EventInvitationAdapter acceptedAdapter;
    EventInvitationAdapter pendingAdapter;

    /**
     * Row clicks index into these lists rather than the adapters. acceptedEvents holds the
     * upcoming invitations with each loaded past page appended after them.
     */
    List<EventInvitation> pendingEvents;
    List<EventInvitation> acceptedEvents;

    /**
     * 0 is the accepted tab and 1 the pending tab. -1 means the first pending load is still
     * running: no tab is highlighted, every load callback's tab check fails so no views change,
     * and onResume does not reselect.
     */
    private int currentTab;

    /**
     * True while a past-page request is outstanding, so that repeated scroll events at the list
     * end send only one request. onPastEventsLoaded and showError clear it.
     */
    boolean loadingMore;
    /**
     * Number of past invitations received so far, sent as the offset of the next page. It is reset
     * to 0 whenever the accepted tab's upcoming list reloads.
     */
    private int acceptedOffset;
    /**
     * Set when a past page comes back empty; the scroll listener then stops asking for more.
     */
    private boolean reachedEnd;
    /**
     * Incremented by each fresh accepted load. Page callbacks compare it with the value they
     * captured. Example: a scroll request captures 3, a reload raises it to 4, and when the old
     * page arrives 3 != 4, so it is ignored instead of being appended to the new list.
     */
    private int pastRequestGeneration;

    /**
     * Kept so that onPause can cancel the delayed tutorial launch.
     */
    private Runnable tutorialRunnable;

    /**
     * Resets both buttons to the inactive look, then highlights the chosen one. A tab other than 0
     * or 1 leaves both inactive. When loadContent is set, it requests that tab's list, and the
     * response handler decides which views become visible.
     */
    private void selectTab(int tab, boolean loadContent, boolean hideLists) {
        currentTab = tab;

        accepted.setTextColor(getResources().getColor(R.color.colorHintText1));
        pending.setTextColor(getResources().getColor(R.color.colorHintText1));

        accepted.setBackgroundResource(R.drawable.left_button_inactive);
        pending.setBackgroundResource(R.drawable.right_button_inactive);

        switch (tab) {
            case 0: {
                accepted.setBackgroundResource(R.drawable.left_button);
                accepted.setTextColor(getResources().getColor(R.color.colorText));
                if (loadContent) {
                    // onAcceptedEventsLoaded also starts the first past-page request when this tab
                    // is still shown.
                    disposables.add(RestApi.get().getAcceptedEventInvitations().subscribe(this::onAcceptedEventsLoaded, this::showError));
                }
                break;
            }
            case 1: {
                pending.setBackgroundResource(R.drawable.right_button);
                pending.setTextColor(getResources().getColor(R.color.colorText));
                if (loadContent) {
                    disposables.add(RestApi.get().getPendingEventInvitations().subscribe(this::onPendingEventsLoaded, this::showError));
                }
                break;
            }
        }

        // Hiding everything keeps the previous tab's list or empty message off screen until the
        // new response arrives; the load callbacks make the correct view visible again.
        if (hideLists) {
            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            listViewAccepted.setVisibility(View.GONE);
            listViewPending.setVisibility(View.GONE);
        }
    }

    /**
     * Gives one list its swipe menu and its click handling. It must run after both adapters are
     * created, because the matching adapter is captured here once and used for every later click.
     */
    private void setupSwipeMenu(SwipeMenuListView listView, final int tab) {
        EventInvitationAdapter auxAdapter = tab == 0 ? acceptedAdapter : pendingAdapter;

        // The menu's view type decides the buttons: 1 gives "will come" and "can't come", 2 gives
        // "not sure" and "can't come", and 3 gives all three. Any other type adds no items. The
        // click handler below depends on this button order.
        SwipeMenuCreator creator = menu -> {

            switch (menu.getViewType()) {
                case 1:
                    SwipeMenuItem willComeItem = new SwipeMenuItem(getActivity());
                    willComeItem.setBackground(new ColorDrawable(getResources().getColor(R.color.choiceBkg)));
                    willComeItem.setWidth(Utils.dpToPx(getResources(), 80.0F));
                    willComeItem.setTitle(R.string.will_come);
                    willComeItem.setIcon(R.mipmap.willcome);
                    willComeItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    // Every button uses the same width (80 dp), background, title size, colour and
                    // bold typeface; only the title and icon differ.
                    willComeItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    willComeItem.setTitleColor(getResources().getColor(R.color.colorText));
                    willComeItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(willComeItem);

                    SwipeMenuItem cantComeItem = new SwipeMenuItem(getActivity());
                    cantComeItem.setBackground(new ColorDrawable(getResources().getColor(R.color.choiceBkg)));
                    cantComeItem.setWidth(Utils.dpToPx(getResources(), 80.0F));
                    cantComeItem.setTitle(R.string.cant_come);
                    cantComeItem.setIcon(R.mipmap.cantcome);
                    cantComeItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    cantComeItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    cantComeItem.setTitleColor(getResources().getColor(R.color.colorText));
                    cantComeItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(cantComeItem);

                    break;
                case 2:
                    SwipeMenuItem notSureItem = new SwipeMenuItem(getActivity());
                    notSureItem.setBackground(new ColorDrawable(getResources().getColor(R.color.choiceBkg)));
                    notSureItem.setWidth(Utils.dpToPx(getResources(), 80.0F));
                    notSureItem.setTitle(R.string.not_sure);
                    notSureItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    notSureItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    notSureItem.setIcon(R.mipmap.notsure);
                    notSureItem.setTitleColor(getResources().getColor(R.color.colorText));
                    notSureItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(notSureItem);

                    cantComeItem = new SwipeMenuItem(getActivity());
                    cantComeItem.setBackground(new ColorDrawable(getResources().getColor(R.color.choiceBkg)));
                    cantComeItem.setWidth(Utils.dpToPx(getResources(), 80.0F));
                    cantComeItem.setTitle(R.string.cant_come);
                    cantComeItem.setIcon(R.mipmap.cantcome);
                    cantComeItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    cantComeItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    cantComeItem.setTitleColor(getResources().getColor(R.color.colorText));
                    cantComeItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(cantComeItem);

                    break;
                case 3: {
                    SwipeMenuItem willcome = new SwipeMenuItem(getActivity());
                    willcome.setBackground(new ColorDrawable(getResources().getColor(R.color.choiceBkg)));
                    willcome.setWidth(Utils.dpToPx(getResources(), 80.0F));
                    willcome.setTitle(R.string.will_come);
                    willcome.setIcon(R.mipmap.willcome);
                    willcome.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    willcome.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    willcome.setTitleColor(getResources().getColor(R.color.colorText));
                    willcome.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(willcome);

                    SwipeMenuItem notsure = new SwipeMenuItem(getActivity());
                    notsure.setBackground(new ColorDrawable(getResources().getColor(R.color.choiceBkg)));
                    notsure.setWidth(Utils.dpToPx(getResources(), 80.0F));
                    notsure.setTitle(R.string.not_sure);
                    notsure.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    notsure.setIcon(R.mipmap.notsure);
                    notsure.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    notsure.setTitleColor(getResources().getColor(R.color.colorText));
                    notsure.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(notsure);

                    cantComeItem = new SwipeMenuItem(getActivity());
                    cantComeItem.setBackground(new ColorDrawable(getResources().getColor(R.color.choiceBkg)));
                    cantComeItem.setWidth(Utils.dpToPx(getResources(), 80.0F));
                    cantComeItem.setTitle(R.string.cant_come);
                    cantComeItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    cantComeItem.setIcon(R.mipmap.cantcome);
                    cantComeItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    cantComeItem.setTitleColor(getResources().getColor(R.color.colorText));
                    cantComeItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(cantComeItem);
                }
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // A missing item makes the click do nothing.
                Object auxItem = auxAdapter.getItem(position);

                if (auxItem == null) {
                    return false;
                }
                final EventInvitation item = (EventInvitation) auxItem;

                // Across every branch, "will come" sends 1, "not sure" sends 2 and "can't come"
                // sends 3. The index is the button's position in the menu built above, so
                // reordering addMenuItem calls changes which code is sent.
                switch (menu.getViewType()) {
                    case 1:
                        switch (index) {
                            case 0: {
                                disposables.add(RestApi.get().changeEventInvitationStatus(item.getEventId(), 1).subscribe(() -> reloadEvents(), EventsInvitationsFragment.this::showError));
                                break;
                            }
                            case 1: {
                                disposables.add(RestApi.get().changeEventInvitationStatus(item.getEventId(), 3).subscribe(() -> reloadEvents(), EventsInvitationsFragment.this::showError));
                                break;
                            }
                        }
                        break;
                    case 2:
                        switch (index) {
                            case 0: {
                                disposables.add(RestApi.get().changeEventInvitationStatus(item.getEventId(), 2).subscribe(() -> reloadEvents(), EventsInvitationsFragment.this::showError));
                                break;
                            }
                            case 1: {
                                disposables.add(RestApi.get().changeEventInvitationStatus(item.getEventId(), 3).subscribe(() -> reloadEvents(), EventsInvitationsFragment.this::showError));
                                break;
                            }
                        }
                        break;
                    case 3:
                        // With view type 3, the accepted tab changes an existing answer and
                        // reloads. The pending tab instead calls setEventInvitationStatus and
                        // reloadEventsAndNotify, which also posts a PauseEvent.
                        if (tab == 0) {
                            switch (index) {
                                case 0: {
                                    disposables.add(RestApi.get().changeEventInvitationStatus(item.getEventId(), 1).subscribe(() -> reloadEvents(), EventsInvitationsFragment.this::showError));
                                    break;
                                }
                                case 1: {
                                    disposables.add(RestApi.get().changeEventInvitationStatus(item.getEventId(), 2).subscribe(() -> reloadEvents(), EventsInvitationsFragment.this::showError));
                                    break;
                                }
                                case 2: {
                                    disposables.add(RestApi.get().changeEventInvitationStatus(item.getEventId(), 3).subscribe(() -> reloadEvents(), EventsInvitationsFragment.this::showError));
                                    break;
                                }
                            }
                        } else {
                            switch (index) {
                                case 0: {
                                    disposables.add(RestApi.get().setEventInvitationStatus(item.getEventId(), 1).subscribe(() -> reloadEventsAndNotify(), EventsInvitationsFragment.this::showError));
                                    break;
                                }
                                case 1: {
                                    disposables.add(RestApi.get().setEventInvitationStatus(item.getEventId(), 2).subscribe(() -> reloadEventsAndNotify(), EventsInvitationsFragment.this::showError));
                                    break;
                                }
                                case 2: {
                                    disposables.add(RestApi.get().setEventInvitationStatus(item.getEventId(), 3).subscribe(() -> reloadEventsAndNotify(), EventsInvitationsFragment.this::showError));
                                    break;
                                }
                            }
                        }
                        break;

                }

                // In this swipe-menu library, returning false closes the menu after the click.
                return false;
            }
        });

        // Rows reveal their buttons when swiped to the left.
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
    }

    /**
     * Handles the upcoming accepted invitations. It stores them and records their count for the
     * adapter, and if the accepted tab is shown it restarts past-page loading from offset 0. With
     * an empty or null answer the adapter's items stay untouched here, and onPastEventsLoaded
     * later chooses between the list and the empty message.
     */
    private void onAcceptedEventsLoaded(List<EventInvitation> events) {
        acceptedEvents = events;
        // Reset first so that an empty or null answer leaves no stale count from an earlier load.
        acceptedAdapter.setUpcomingCount(0);

        if (events != null && !events.isEmpty()) {
            acceptedAdapter.setItems(events);
            acceptedAdapter.setUpcomingCount(events.size());
            acceptedAdapter.notifyDataSetChanged();


            // On another tab the data is stored, but the views stay as they are and no past page
            // is requested.
            if (currentTab != 0) {
                return;
            }

            listViewAccepted.setVisibility(View.VISIBLE);

            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);

        }

        if (currentTab != 0) {
            return;
        }

        // Paging state is reset, and the pre-increment makes any page still in flight from an
        // earlier chain stale.
        loadingMore = true;
        acceptedOffset = 0;
        reachedEnd = false;
        final int request = ++pastRequestGeneration;
        // Requests the first 25 past invitations.
        disposables.add(RestApi.get().getAcceptedPastEventInvitations(25, acceptedOffset).subscribe(page -> {
            if (request == pastRequestGeneration) {
                onPastEventsLoaded(page);
            }
        }, throwable -> {
            if (request == pastRequestGeneration) {
                showError(throwable);
            }
        }));


    }

    /**
     * Appends one past page. Example: with 3 upcoming invitations, a first page of 25 gives 28
     * entries and an offset of 25; a second page of 10 gives 38 entries and an offset of 35; an
     * empty page then sets reachedEnd.
     */
    private void onPastEventsLoaded(List<EventInvitation> events) {
        loadingMore = false;

        acceptedOffset += events.size();

        if (events.size() == 0) {
            reachedEnd = true;
        }

        if (acceptedEvents != null && !acceptedEvents.isEmpty()) {
            acceptedEvents.addAll(events);
        } else {
            // With no upcoming invitations, the page becomes a new list, so the first past row
            // sits at index 0.
            acceptedEvents = new ArrayList<>(events);
        }

        if (currentTab != 0) {
            return;
        }

        // Shows the accepted list when it has any upcoming or past entry, and otherwise the empty
        // image with its message.
        if (acceptedEvents != null && !acceptedEvents.isEmpty()) {
            listViewAccepted.setVisibility(View.VISIBLE);
            listViewPending.setVisibility(View.GONE);

            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);

            acceptedAdapter.setItems(acceptedEvents);
            acceptedAdapter.notifyDataSetChanged();
        } else {
            listViewAccepted.setVisibility(View.GONE);
            listViewPending.setVisibility(View.GONE);

            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            text.setText(R.string.no_events_visit);
        }
    }

    /**
     * Stores the pending list. The adapter is updated only when the list is non-empty. Views
     * change only while the pending tab is current: either the list or the empty image with its
     * message.
     */
    private void onPendingEventsLoaded(List<EventInvitation> events) {
        pendingEvents = events;

        if (events != null && !events.isEmpty()) {
            pendingAdapter.setItems(events);
            pendingAdapter.notifyDataSetChanged();

            if (currentTab != 1) {
                return;
            }

            listViewAccepted.setVisibility(View.GONE);
            listViewPending.setVisibility(View.VISIBLE);

            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        } else {

            if (currentTab != 1) {
                return;
            }

            listViewAccepted.setVisibility(View.GONE);
            listViewPending.setVisibility(View.GONE);

            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            text.setText(R.string.no_pending);
        }
    }

    /**
     * Picks the starting tab from the first pending answer. Pending invitations open the pending
     * tab without another request, because the adapter already holds them. Otherwise the accepted
     * tab is loaded with its views hidden.
     */
    private void onPendingEventsLoadedInitially(List<EventInvitation> events) {
        pendingEvents = events;

        if (events != null && !events.isEmpty()) {
            pendingAdapter.setItems(events);
            pendingAdapter.notifyDataSetChanged();

            selectTab(1, false, false);
        } else {
            selectTab(0, true, true);
        }

        // Re-enables the buttons that loadPendingEventsInitially disabled, so a tab switch cannot
        // overlap this first choice.
        accepted.setEnabled(true);
        pending.setEnabled(true);
    }

    /**
     * Calls selectTab without loading, which only restores the button styles. It then refetches
     * both lists, and each handler updates the views only if its tab is current.
     */
    private void reloadEvents() {
        selectTab(currentTab, false, false);

        disposables.add(RestApi.get().getAcceptedEventInvitations().subscribe(this::onAcceptedEventsLoaded, this::showError));
        disposables.add(RestApi.get().getPendingEventInvitations().subscribe(this::onPendingEventsLoaded, this::showError));
    }

    private void reloadEventsAndNotify() {
        selectTab(currentTab, false, false);

        disposables.add(RestApi.get().getAcceptedEventInvitations().subscribe(this::onAcceptedEventsLoaded, this::showError));
        disposables.add(RestApi.get().getPendingEventInvitations().subscribe(this::onPendingEventsLoaded, this::showError));

        // Unlike reloadEvents, it also posts a PauseEvent on the default EventBus.
        EventBus.getDefault().post(new PauseEvent());
    }

    private void showTutorial() {
        // Opens tutorial 7, the same number that onCreateView checks with isTutorialShown before
        // scheduling this call.
        TutorialActivity.startFromFragment(this, 0, new int[]{7});
    }

    /**
     * Sets up the state for the first load: no tab selected (currentTab -1), both buttons inactive
     * and disabled, and the empty image and text hidden. onPendingEventsLoadedInitially handles
     * the answer.
     */
    private void loadPendingEventsInitially() {
        currentTab = -1;
        accepted.setTextColor(getResources().getColor(R.color.colorHintText1));
        pending.setTextColor(getResources().getColor(R.color.colorHintText1));

        accepted.setBackgroundResource(R.drawable.left_button_inactive);
        pending.setBackgroundResource(R.drawable.right_button_inactive);

        accepted.setEnabled(false);
        pending.setEnabled(false);

        image.setVisibility(View.GONE);
        text.setVisibility(View.GONE);

        disposables.add(RestApi.get().getPendingEventInvitations().subscribe(this::onPendingEventsLoadedInitially, this::showError));
    }

    /**
     * Clears loadingMore so that a failed past page can be requested again on the next scroll. The
     * error is passed on only when the host is a BaseActivity, with an empty map; otherwise
     * nothing is shown.
     */
    @Override
    protected void showError(Throwable throwable) {
        loadingMore = false;
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleErrorWithMap(throwable, Collections.emptyMap());
        }
    }

    /**
     * The order matters here. Views are bound before listeners use them. Adapters are created
     * before setupSwipeMenu captures them. The first load starts only after all of that is in
     * place.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setupToolbar();
        View rootView = inflater.inflate(R.layout.fragment_events_invitations, container, false);
        ButterKnife.bind(this, rootView);

        accepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already current does nothing, so it does not trigger a
                // reload.
                if (currentTab != 0) {
                    selectTab(0, true, true);
                }
            }
        });

        pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 1) {
                    selectTab(1, true, true);
                }
            }
        });

        acceptedAdapter = new EventInvitationAdapter(getActivity(), true, new EventInvitationAdapter.DataChangeListener() {
            @Override
            public void onDataChanged() {
                listViewAccepted.invalidateViews();
            }
        });
        listViewAccepted.setAdapter(acceptedAdapter);
        listViewAccepted.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // A past page is requested when the last row is visible and the list has at least
                // upcomingCount + 26 rows. That count is the upcoming rows, the row at position
                // upcomingCount that the click listener treats as the expander, and a full first
                // page of 25. Example: with 4 upcoming invitations, 30 rows are needed.
                if (reachedEnd) {
                    return;
                }

                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (totalItemCount >= (acceptedAdapter.getUpcomingCount() + 26)) {
                        if (!loadingMore) {
                            loadingMore = true;
                            // The current generation is captured without incrementing it, so a
                            // later fresh load makes this page stale.
                            final int request = pastRequestGeneration;
                            disposables.add(RestApi.get().getAcceptedPastEventInvitations(25, acceptedOffset).subscribe(page -> {
                                if (request == pastRequestGeneration) {
                                    onPastEventsLoaded(page);
                                }
                            }, throwable -> {
                                if (request == pastRequestGeneration) {
                                    showError(throwable);
                                }
                            }));
                        }
                    }
                }
            }
        });

        pendingAdapter = new EventInvitationAdapter(getActivity(), false, null);
        listViewPending.setAdapter(pendingAdapter);

        listViewAccepted.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This local shadows the paging field of the same name; it holds the upcoming
                // count, which is the expander row's position.
                int acceptedOffset = acceptedAdapter.getUpcomingCount();

                // The row right after the upcoming events expands the past events.
                if (i == acceptedOffset) {
                    acceptedAdapter.setShowPast(true);
                    listViewAccepted.invalidateViews();
                } else {
                    boolean past = false;
                    // Rows after the expander are shifted by one. Example: with 3 upcoming
                    // invitations, row 3 expands the list and row 5 maps to index 4, the second
                    // past invitation.
                    if (i > acceptedOffset) {
                        i--;
                        past = true;
                    }

                    if (acceptedEvents.get(i) != null) {
                        EventDetailActivity.startInvitedEvent(getActivity(), acceptedEvents.get(i), past);

                        // Opening an invitation the host updated clears its flag, decrements the
                        // session's updated-events count, posts a PauseEvent and recomputes the
                        // launcher badge.
                        if (acceptedEvents.get(i).isUpdatedByHost()) {
                            acceptedEvents.get(i).setUpdatedByHost(false);
                            AppSession.getInstance().setUpdatedEventsCount(AppSession.getInstance().getUpdatedEventsCount() - 1);

                            EventBus.getDefault().post(new PauseEvent());

                            // The badge total is the sum of the side menu counters, as in
                            // MainActivity. The spy count is added only with a plan.
                            int badge = AppSession.getInstance().getUnreadChatCount() + AppSession.getInstance().getMatchesCount() + AppSession.getInstance().getEventsCount() + AppSession.getInstance().getEventInvitationsCount() + AppSession.getInstance().getUpdatedEventsCount();

                            if (AppSession.getInstance().getFeatures().hasAnyPlan()) {
                                badge += AppSession.getInstance().getSpyCount();
                            }

                            // A total of zero removes the launcher badge instead of showing 0.
                            if (badge != 0) {
                                me.leolin.shortcutbadger.ShortcutBadger.applyCount(BralevexApp.getContext(), badge);
                            } else {
                                me.leolin.shortcutbadger.ShortcutBadger.removeCount(BralevexApp.getContext());
                            }
                        }
                    }
                }
            }
        });

        listViewPending.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Pending rows have no extra row, so the position is used directly as the list
                // index.
                if (pendingEvents.get(i) != null) {
                    EventDetailActivity.startInvitedEvent(getActivity(), pendingEvents.get(i), false);
                }
            }
        });

        setupSwipeMenu(listViewAccepted, 0);
        setupSwipeMenu(listViewPending, 1);

        loadPendingEventsInitially();

        if (!AppPreferences.getInstance(getActivity()).isTutorialShown(7)) {
            tutorialRunnable = new Runnable() {
                @Override
                public void run() {
                    showTutorial();
                }
            };
            // The tutorial starts after 500 ms on the app's shared handler, unless onPause cancels
            // it first.
            BralevexApp.getHandler().postDelayed(tutorialRunnable, 500);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // A pause cancels a tutorial that has not started yet, and nothing schedules it again on
        // resume.
        if (tutorialRunnable != null) {
            BralevexApp.getHandler().removeCallbacks(tutorialRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the current tab's data without hiding the lists. On the first resume
        // currentTab is still -1 from onCreateView, so the initial load is not duplicated.
        if (currentTab != -1) {
            selectTab(currentTab, true, false);
        }
    }

}
