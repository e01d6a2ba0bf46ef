/*
 * Shows the member's own events in one swipe-menu list, future events first and past events after
 * them, the past ones fetched page by page. onResume calls reloadEvents, which fetches the future
 * events. onFutureEventsLoaded then resets the past list and its offset and asks for the first
 * past page, and the scroll listener asks for each later page. Every page goes through
 * onPastEventsLoaded and showEvents into EventAdapter, which holds both lists by reference. The
 * loaders and the scroll listener share loadingMore, pastOffset and reachedEnd, and the identity
 * of pastEvents tells a current page from one asked for before a later reload.
 */
package com.bralevex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.CreateEventActivity;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.models.Event;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.CircleTransformation;
import com.bralevex.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's own events: drawer row 5 and push screen "my_events" of MainActivity.
 *
 * The future events come first, then the past events, paged 25 at a time while the list is
 * scrolled to its end. A tap opens the event, editable only when it is still to come. A future
 * event can be swiped away with delete. The toolbar's right text starts a new event.
 */
public class EventsFragment extends BaseFragment {

    SwipeMenuListView listView;
    /**
     * The image and text form the empty state, shown instead of the list when both lists are
     * empty.
     */
    ImageView image;
    TextView text;

    EventAdapter adapter;

    /**
     * Replaced with a new object on each reload, never cleared in place.
     */
    List<Event> futureEvents = new ArrayList<>();
    /**
     * Gets a new list on each reload, so a page callback can compare identities to learn whether
     * its reload is still the current one.
     */
    List<Event> pastEvents = new ArrayList<>();

    /**
     * True while a request is out, so the scroll listener starts no second page;
     * onPastEventsLoaded and showError clear it.
     */
    boolean loadingMore;
    /**
     * Number of past events received so far, sent as the next page's offset: after pages of 25 and
     * 10 it is 35.
     */
    private int pastOffset;
    /**
     * Set only by an empty page and reset by each reload; while set, scrolling asks for nothing
     * more.
     */
    private boolean reachedEnd;

    /**
     * Reloads both lists from the start. Past paging restarts at offset 0 once the future events
     * have arrived.
     */
    private void reloadEvents() {
        // Set before the request, so scrolling cannot ask for a past page while the offset is
        // about to go back to 0.
        loadingMore = true;
        disposables.add(RestApi.get().getFutureEvents().subscribe(this::onFutureEventsLoaded, this::showError));
    }

    private void onFutureEventsLoaded(List<Event> events) {
        // A null answer counts as no future events.
        futureEvents = events != null ? events : new ArrayList<>();
        // A new list rather than clear(): the adapter keeps drawing the old one until showEvents
        // hands over this one, and older page callbacks no longer match it.
        pastEvents = new ArrayList<>();
        pastOffset = 0;
        reachedEnd = false;

        final List<Event> page = pastEvents;
        disposables.add(RestApi.get().getPastEvents(25, pastOffset).subscribe(loaded -> {
            // A page from an earlier reload is dropped, so it neither adds old rows nor moves the
            // new offset.
            if (page == pastEvents) {
                onPastEventsLoaded(loaded);
            }
        }, this::showError));
    }

    /**
     * Appends one page of past events. An empty page stops further paging.
     */
    private void onPastEventsLoaded(List<Event> events) {
        // Lets the scroll listener ask for the next page.
        loadingMore = false;

        // The offset grows by the rows received, not by 25. A short page does not end paging; only
        // a following empty page does.
        pastOffset += events.size();
        if (events.isEmpty()) {
            reachedEnd = true;
        }
        pastEvents.addAll(events);

        showEvents();
    }

    /**
     * Runs only after a past page arrives, so future events are not drawn before the first past
     * page returns.
     */
    private void showEvents() {
        if (futureEvents.isEmpty() && pastEvents.isEmpty()) {
            listView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            text.setText(R.string.no_own_events);
        } else {
            listView.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);

            // Needed after every reload, because the lists are new objects the adapter does not
            // yet hold.
            adapter.setEvents(futureEvents, pastEvents);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing happens on cancel; on delete the event is removed on the server and, once that
     * completes, both lists are reloaded from offset 0.
     */
    private void confirmRemove(final Event event) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_event_warning)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disposables.add(RestApi.get().removeEvent(event).subscribe(() -> reloadEvents(), EventsFragment.this::showError));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void showError(Throwable throwable) {
        // Clearing loadingMore lets the scroll listener retry a page that failed.
        loadingMore = false;
        super.showError(throwable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setupToolbar();
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);
        image = (ImageView) rootView.findViewById(R.id.image);
        text = (TextView) rootView.findViewById(R.id.text);

        // Hidden until the first result chooses between the list and the empty state.
        listView.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        text.setVisibility(View.GONE);

        // The right-hand text view belongs to the activity's toolbar, not to this layout, so it is
        // looked up through the activity.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_actionbar);
        TextView create = (TextView) toolbar.findViewById(R.id.toolbar_right);
        // Keeps the current typeface and only adds bold.
        create.setTypeface(create.getTypeface(), Typeface.BOLD);
        create.setText(R.string.create_event);
        create.setVisibility(View.VISIBLE);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is reloaded in onResume when this screen comes back.
                CreateEventActivity.start(getActivity(), false, -1);
            }
        });

        // The adapter starts with two empty lists, so the list has no rows until showEvents runs.
        adapter = new EventAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions below the number of future events are future ones; the one flag is
                // passed to both boolean parameters.
                boolean future = adapter.isFuture(i);
                EventDetailActivity.startOwnEvent(getActivity(), (Event) adapter.getItem(i), future, future);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // This callback fires many times while scrolling; the flags keep it from
                // requesting past the end or twice at once.
                if (reachedEnd || loadingMore) {
                    return;
                }

                // The next page of past events is asked for when the last row is visible.
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Set before the request, so the following onScroll calls do not ask for the
                    // same offset again. Example: 30 rows, first visible 22, 8 visible gives 22 +
                    // 8 = 30, so one page is requested.
                    loadingMore = true;
                    // Same identity guard as in onFutureEventsLoaded.
                    final List<Event> page = pastEvents;
                    disposables.add(RestApi.get().getPastEvents(25, pastOffset).subscribe(loaded -> {
                        if (page == pastEvents) {
                            onPastEventsLoaded(loaded);
                        }
                    }, EventsFragment.this::showError));
                }
            }
        });

        // Only the future events (view type 1) get the delete button.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The view type comes from EventAdapter.getItemViewType, so past rows get a menu
                // with no items.
                if (menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.deleteColor)));
                    // 90 dp converted to pixels.
                    deleteItem.setWidth(Utils.dpToPx(getResources(), 90.0F));
                    deleteItem.setTitle(R.string.delete);
                    deleteItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    // The toolbar text size resource is in pixels; converting it to sp makes the
                    // button title match the toolbar text.
                    deleteItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    deleteItem.setTitleColor(getResources().getColor(R.color.colorText));
                    deleteItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is an adapter position. Only future rows carry the item, and the
                // menu holds one item, so index is not read.
                confirmRemove((Event) adapter.getItem(position));
                // Returning false lets the list close the opened menu after the click.
                return false;
            }
        });

        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so an event created, edited or removed elsewhere shows here.
        reloadEvents();
    }

    /**
     * The future events, then the past ones. View type 1 is a future event, 0 a past one.
     */
    static class EventAdapter extends BaseAdapter {
        /**
         * Used to inflate rows and to build the guest count text.
         */
        private Context context;
        private List<Event> future = new ArrayList<>();
        private List<Event> past = new ArrayList<>();

        EventAdapter(Context context) {
            this.context = context;
        }

        /**
         * Both lists are kept by reference.
         */
        void setEvents(List<Event> future, List<Event> past) {
            this.future = future;
            this.past = past;
        }

        /**
         * With 3 future and 5 past events, positions 0–2 are future and position 3 is past index
         * 0.
         */
        boolean isFuture(int position) {
            return position < future.size();
        }

        @Override
        public int getCount() {
            return future.size() + past.size();
        }

        @Override
        public Object getItem(int position) {
            // With 3 future events, position 5 gives past.get(2).
            return isFuture(position) ? future.get(position) : past.get(position - future.size());
        }

        @Override
        public long getItemId(int position) {
            // The position, not the event's id, so ids change when the lists change.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled future and past rows, and their swipe menus, apart.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isFuture(position) ? 1 : 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view comes from a row of the same view type.
            View v = convertView;
            if (v == null) {
                v = View.inflate(context, R.layout.single_own_event, null);
            }

            TextView name = (TextView) v.findViewById(R.id.name);
            TextView date = (TextView) v.findViewById(R.id.date);
            TextView guests = (TextView) v.findViewById(R.id.guests);
            ImageView image = (ImageView) v.findViewById(R.id.image);

            Event event = (Event) getItem(position);

            name.setText(event.getTitle());
            date.setText(Utils.formatLongDate(event.getDate()));
            guests.setText(Utils.guestCountText(context, event.getParticipants(), event.getCapacity()));

            String thumbnailUrl = event.getImageThumbnailUrl();
            // Cancels any load still pending for a recycled view, so an earlier row's image cannot
            // arrive here later.
            if (thumbnailUrl == null) {
                Picasso.get().cancelRequest(image);
                image.setImageBitmap(null);
            } else {
                // The image is scaled and cropped to the view's size, then clipped to a circle.
                RequestCreator creator = Picasso.get().load(thumbnailUrl);
                creator.fit();
                creator.centerCrop();
                creator.transform(new CircleTransformation());
                creator.into(image);
            }

            return v;
        }
    }
}
