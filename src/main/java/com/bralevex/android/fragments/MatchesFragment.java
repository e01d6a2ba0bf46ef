/*
 * Shows two tabbed lists on one shared SwipeMenuListView, the user's matches and, for accounts
 * with a plan, eye spy entries, fetched through RestApi. selectTab swaps the styling, swipe menu
 * and adapter and may start a fetch. The showMatches and showSpyList callbacks store each result
 * and update its counter badge, but change the list only while their tab is still current.
 * currentTab, the two cached lists and the loading flags are shared by these paths and decide
 * whether the list or the empty-state image and texts appear. Showing a tab's result zeroes its
 * pending count in AppSession and recomputes the launcher badge, while like, dislike, block and
 * SaveEvent all end in reloading the lists.
 */
package com.bralevex.android.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.R;
import com.bralevex.android.activities.BaseActivity;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.activities.SearchMatchActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.android.adapters.MatchListAdapter;
import com.bralevex.android.adapters.EyeSpyListAdapter;
import com.bralevex.android.events.ClearEvent;
import com.bralevex.android.events.SaveEvent;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.EyeSpyEvent;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.network.RestApi;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchesFragment extends BaseFragment {

    @BindView(R.id.listview)
    SwipeMenuListView listView;

    @BindView(R.id.eye_spy_layout)
    RelativeLayout eye;

    @BindView(R.id.matches)
    TextView matches;

    @BindView(R.id.eye_spy)
    TextView eyeSpy;

    @BindView(R.id.matches_counter)
    TextView matchCounter;

    @BindView(R.id.spy_counter)
    TextView spyCounter;

    @BindView(R.id.matches_layout)
    RelativeLayout matchLayout;

    @BindView(R.id.spy_layout)
    RelativeLayout spyLayout;

    @BindView(R.id.frame)
    RelativeLayout frame;

    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.text1)
    TextView text1;

    @BindView(R.id.text2)
    TextView text2;

    @BindView(R.id.selector)
    LinearLayout selector;

    private MatchListAdapter matchAdapter;
    private EyeSpyListAdapter spyAdapter;

    /**
     * Set true when selectTab or onResume starts a list fetch, and cleared by the matching show
     * method or by showError; while a flag is true, selectTab leaves the empty state alone for a
     * list that is still loading.
     */
    boolean loadingMatches;
    boolean loadingSpy;

    /**
     * Last list delivered for each tab, or null when nothing has arrived yet or a reload cleared
     * it; selectTab passes these to the adapters as they are, null included.
     */
    private List<UserMatch> spyList;
    private List<UserMatch> matchList;

    /**
     * Read once in onCreateView from the account's plan; when false the tab selector is hidden and
     * no spy endpoint is called.
     */
    private boolean isSpy;

    /**
     * -1 means no tab yet, 0 matches, 1 eye spy; starting at -1 makes the first selectTab call,
     * which only acts on a change, always run.
     */
    private int currentTab = -1;

    /**
     * Result callback for every matches fetch. It stores the list in the field and in AppSession,
     * shows the counter and clears loadingMatches whatever tab is current, but changes the list
     * and empty-state views only on tab 0, so a result arriving on the other tab only updates the
     * badge.
     */
    private void showMatches(List<UserMatch> matches) {
        this.matchList = matches;

        AppSession.getInstance().setMatches(matches);

        matchCounter.setVisibility(View.VISIBLE);

        loadingMatches = false;

        if (matches != null && !matches.isEmpty()) {
            matchCounter.setText(Utils.formatBadgeCount(matches.size()));

            // The toolbar search icon is disabled in onCreateView and is enabled here once a
            // non-empty list has arrived.
            Toolbar toolbar = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar);
            ImageView imageView = toolbar.findViewById(R.id.toolbar_image_right);
            imageView.setEnabled(true);

            // Highlighted matches go first
            Collections.sort(matches, new Comparator<UserMatch>() {
                @Override
                public int compare(UserMatch o1, UserMatch o2) {
                    // Returning 0 for two entries of the same kind, with the stable
                    // Collections.sort, keeps their received order: [A, B*, C, D*] with *
                    // highlighted becomes [B*, D*, A, C].
                    if (o1.isHighlighted() && !o2.isHighlighted()) {
                        return -1;
                    } else if (!o1.isHighlighted() && o2.isHighlighted()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            if (currentTab == 0) {
                image.setVisibility(View.GONE);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);

                // The adapter is set again because the spy tab may have put its own adapter on the
                // shared list view.
                listView.setAdapter(matchAdapter);
                matchAdapter.setMatches(matches);
                matchAdapter.notifyDataSetChanged();

                listView.setVisibility(View.VISIBLE);
            }

        } else {
            if (currentTab == 0) {
                listView.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);

                text1.setText(R.string.no_matches_1);
            }

            matchCounter.setText(Utils.formatBadgeCount(0));
        }

        // Only a result shown on the matches tab clears its pending count; a ClearEvent is then
        // posted and the launcher badge is recomputed from the session counters.
        if (currentTab == 0) {
            // The matches counter is set to zero before the sum, so its term always adds 0
            // here.
            AppSession.getInstance().setMatchesCount(0);
            EventBus.getDefault().post(new ClearEvent());

            // Total of the pending counters shown on the launcher badge
            int count = AppSession.getInstance().getEventsCount() + AppSession.getInstance().getEventInvitationsCount()
                    + AppSession.getInstance().getMatchesCount() + AppSession.getInstance().getUnreadChatCount()
                    + AppSession.getInstance().getUpdatedEventsCount();

            // The spy count joins the total only with a plan; for example events 2, invitations 1,
            // matches 0, unread chats 3 and updated events 0 give 6, and a spy count of 4 makes
            // 10.
            if (AppSession.getInstance().getFeatures().hasAnyPlan()) {
                count = count + AppSession.getInstance().getSpyCount();
            }

            // A zero total removes the launcher badge through ShortcutBadger instead of showing 0.
            if (count == 0) {
                me.leolin.shortcutbadger.ShortcutBadger.removeCount(getActivity().getApplicationContext());
            } else {
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(getActivity().getApplicationContext(), count);
            }
        }
    }

    /**
     * Fills the matches badge from the count endpoint during onResume, before the full list
     * arrives; showMatches later overwrites it with the list size.
     */
    private void showMatchCount(int count) {
        matchCounter.setVisibility(View.VISIBLE);
        matchCounter.setText(Utils.formatBadgeCount(count));
    }

    /**
     * Runs after a failed like or dislike and fetches both lists again, the spy list only with a
     * plan.
     */
    private void retryLoad(Throwable error) {
        disposables.add(RestApi.get().getUserMatches()
                .subscribe(matches -> showMatches(matches), this::showError));
        if (isSpy) {
            disposables.add(RestApi.get().getEyeSpy()
                    .subscribe(spy -> showSpyList(spy), this::showError));
        }
    }

    /**
     * Reloads the matches and, with a plan, the spy list after a block or dislike succeeds; the
     * loading flags are not set, so the current tab keeps its content until the results replace
     * it.
     */
    private void loadAllMatches() {
        disposables.add(RestApi.get().getUserMatches()
                .subscribe(matches -> showMatches(matches), this::showError));
        if (isSpy) {
            disposables.add(RestApi.get().getEyeSpy()
                    .subscribe(spy -> showSpyList(spy), this::showError));
        }
    }

    /**
     * Same reload as loadAllMatches, run when a like succeeds.
     */
    private void onLikeSuccess(Suggestion suggestion) {
        disposables.add(RestApi.get().getUserMatches()
                .subscribe(matches -> showMatches(matches), this::showError));

        if (isSpy) {
            disposables.add(RestApi.get().getEyeSpy()
                    .subscribe(spy -> showSpyList(spy), this::showError));
        }
    }

    /**
     * Switches the shared list view to a tab and does nothing when tab is already current, so
     * tapping the active tab does not reload. force drops the cached list and fetches it again.
     * hideListView keeps the list hidden afterwards, so it appears only when showMatches or
     * showSpyList delivers.
     */
    private void selectTab(int tab, boolean force, boolean hideListView) {
        if (tab != currentTab) {
            currentTab = tab;

            // Both tabs are first reset to inactive colours and backgrounds, then the chosen one
            // is highlighted.
            matches.setTextColor(getResources().getColor(R.color.colorHintText1));
            eyeSpy.setTextColor(getResources().getColor(R.color.colorHintText1));

            matchCounter.setBackgroundResource(R.drawable.counter_rect_inactive);
            spyCounter.setBackgroundResource(R.drawable.counter_rect_inactive);

            matchLayout.setBackgroundResource(R.drawable.left_button_inactive);
            spyLayout.setBackgroundResource(R.drawable.right_button_inactive);

            switch(tab) {
                case 0: {
                    matchLayout.setBackgroundResource(R.drawable.left_button);
                    matches.setTextColor(getResources().getColor(R.color.colorText));

                    matchCounter.setBackgroundResource(R.drawable.counter_rect_active);


                    if (force) {
                        // The cached list is dropped before the fetch, so the adapter below is
                        // given null rather than old entries while loading.
                        matchList = null;
                        disposables.add(RestApi.get().getUserMatches().subscribe(matches -> showMatches(matches), this::showError));
                        loadingMatches = true;
                    }

                    // The swipe menu is built only for rows of view type 0: chat, unmatch and
                    // block, each 80 dp wide, added in that order so their indices 0, 1 and 2
                    // match the switch in onMenuItemClick.
                    SwipeMenuCreator creator = new SwipeMenuCreator() {
                        @Override
                        public void create(SwipeMenu menu) {
                            if (menu.getViewType() == 0) {
                                SwipeMenuItem chatItem = new SwipeMenuItem(getActivity());
                                chatItem.setBackground(new ColorDrawable(getResources().getColor(R.color.chatColor)));
                                chatItem.setWidth(Utils.dpToPx(getResources(), 80));
                                chatItem.setTitle(R.string.chat_option);
                                chatItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                                chatItem.setTitleGravity(1);
                                chatItem.setTitleColor(getResources().getColor(R.color.colorText));
                                chatItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                                menu.addMenuItem(chatItem);

                                SwipeMenuItem unmatchItem = new SwipeMenuItem(getActivity());
                                unmatchItem.setBackground(new ColorDrawable(getResources().getColor(R.color.unmatchColor2)));
                                unmatchItem.setWidth(Utils.dpToPx(getResources(), 80));
                                unmatchItem.setTitle(R.string.unmatch_button_text);
                                unmatchItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                                unmatchItem.setTitleGravity(1);
                                unmatchItem.setTitleColor(getResources().getColor(R.color.colorText));
                                unmatchItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                                menu.addMenuItem(unmatchItem);

                                SwipeMenuItem blockItem = new SwipeMenuItem(getActivity());
                                blockItem.setBackground(new ColorDrawable(getResources().getColor(R.color.colorGreen)));
                                blockItem.setWidth(Utils.dpToPx(getResources(), 80));
                                blockItem.setTitle(R.string.block);
                                blockItem.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                                blockItem.setTitleGravity(1);
                                blockItem.setTitleColor(getResources().getColor(R.color.colorText));
                                blockItem.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                                menu.addMenuItem(blockItem);
                            }
                        }
                    };

                    listView.setSwipeDirection(1);

                    matchAdapter.setMatches(matchList);

                    listView.setAdapter(matchAdapter);
                    // The menu creator is attached only on this tab; the spy tab sets it to null,
                    // so spy rows get no swipe menu.
                    listView.setMenuCreator(creator);

                    matchAdapter.notifyDataSetChanged();

                    listView.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    text1.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);

                    // The empty state is decided here only when no fetch is pending and the list
                    // may be shown; otherwise showMatches decides when the result comes in.
                    if (!loadingMatches && !hideListView) {
                        if (matchList == null || matchList.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);
                            text1.setVisibility(View.VISIBLE);
                            text2.setVisibility(View.VISIBLE);

                            text1.setText(R.string.no_matches_1);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            image.setVisibility(View.GONE);
                            text1.setVisibility(View.GONE);
                            text2.setVisibility(View.GONE);
                        }
                    }

                    break;
                }
                case 1: {
                    spyLayout.setBackgroundResource(R.drawable.right_button);
                    eyeSpy.setTextColor(getResources().getColor(R.color.colorText));

                    spyCounter.setBackgroundResource(R.drawable.counter_rect_active);

                    // Same reset-and-fetch as the matches tab, applied to the eye spy list.
                    if (force) {
                        spyList = null;
                        loadingSpy = true;
                        disposables.add(RestApi.get().getEyeSpy().subscribe(spy -> showSpyList(spy), this::showError));
                    }

                    listView.setMenuCreator(null);

                    listView.setAdapter(spyAdapter);
                    spyAdapter.setItems(spyList);
                    spyAdapter.notifyDataSetChanged();

                    if (!loadingSpy && !hideListView) {
                        if (spyList == null || spyList.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);
                            text1.setVisibility(View.VISIBLE);
                            // Unlike the matches empty state, text2 stays hidden for the spy list.
                            text2.setVisibility(View.GONE);

                            text1.setText(R.string.no_spy_1);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            image.setVisibility(View.GONE);
                            text1.setVisibility(View.GONE);
                            text2.setVisibility(View.GONE);
                        }
                    }

                    break;
                }
            }

            // Applied after the switch, so it overrides any visibility set inside the case.
            if (hideListView) {
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Spy counterpart of showMatches: it stores the list, updates the spy badge and clears
     * loadingSpy in every case, and touches the list view only while tab 1 is current; unlike
     * showMatches, it does not store the list in AppSession.
     */
    private void showSpyList(List<UserMatch> spy) {
        this.spyList = spy;
        spyCounter.setVisibility(View.VISIBLE);

        loadingSpy = false;

        if (spy != null && !spy.isEmpty()) {
            spyCounter.setText(Utils.formatBadgeCount(spy.size()));

            // Highlighted entries go first
            Collections.sort(spy, new Comparator<UserMatch>() {
                @Override
                public int compare(UserMatch o1, UserMatch o2) {
                    // Same stable ordering as the matches list: highlighted entries first, with
                    // the rest kept in their received order.
                    if (o1.isHighlighted() && !o2.isHighlighted()) {
                        return -1;
                    } else if (!o1.isHighlighted() && o2.isHighlighted()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            if (currentTab == 1) {
                image.setVisibility(View.GONE);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);

                listView.setAdapter(spyAdapter);
                spyAdapter.setItems(spy);
                spyAdapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            if (currentTab == 1) {
                listView.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                text1.setText(R.string.no_spy_1);
                text2.setVisibility(View.GONE);
            }

            spyCounter.setText(Utils.formatBadgeCount(0));
        }

        // Showing the spy tab clears the spy count; the total then adds the session's current
        // matches count, which this path does not reset.
        if (currentTab == 1) {
            // The spy count is zeroed before the sum, so the eye spy term always adds 0 when the total
            // is computed here.
            AppSession.getInstance().setSpyCount(0);
            EventBus.getDefault().post(new ClearEvent());

            // Total of the pending counters shown on the launcher badge
            int count = AppSession.getInstance().getEventsCount() + AppSession.getInstance().getEventInvitationsCount()
                    + AppSession.getInstance().getMatchesCount() + AppSession.getInstance().getUnreadChatCount()
                    + AppSession.getInstance().getUpdatedEventsCount();

            if (AppSession.getInstance().getFeatures().hasAnyPlan()) {
                count = count + AppSession.getInstance().getSpyCount();
            }

            if (count == 0) {
                me.leolin.shortcutbadger.ShortcutBadger.removeCount(getActivity().getApplicationContext());
            } else {
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(getActivity().getApplicationContext(), count);
            }
        }
    }

    /**
     * Fills the spy badge from the count endpoint during onResume until showSpyList replaces it
     * with the list size.
     */
    private void showSpyCount(int count) {
        spyCounter.setVisibility(View.VISIBLE);
        spyCounter.setText(Utils.formatBadgeCount(count));
    }

    /**
     * Passes the error with an empty map to the host activity's handler. The loading flags are
     * cleared only when the host is a BaseActivity; under any other host they stay set, and
     * selectTab keeps skipping the empty state.
     */
    @Override
    protected void showError(Throwable throwable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleErrorWithMap(throwable, Collections.emptyMap());

            loadingSpy = false;
            loadingMatches = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches_spy, container, false);

        // The plan is checked once per view creation, so a plan change takes effect only when the
        // view is created again.
        isSpy = AppSession.getInstance().getFeatures().hasAnyPlan();

        ButterKnife.bind(this, view);

        // With a plan, the content frame is anchored below the tab selector with a 25 dp top
        // margin; without one, the selector is hidden and the frame sits below the eye layout,
        // which opens UpgradeActivity when tapped.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();

        if (isSpy) {
            selector.setVisibility(View.VISIBLE);
            eye.setVisibility(View.GONE);

            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, selector.getId());
            layoutParams.topMargin = Utils.dpToPx(getActivity().getResources(), 25);
        } else {
            selector.setVisibility(View.GONE);
            eye.setVisibility(View.VISIBLE);

            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, eye.getId());
        }

        setupToolbar();

        // Both adapters are built before selectTab, which attaches and fills them.
        matchAdapter = new MatchListAdapter(getActivity(), false, true);
        spyAdapter = new EyeSpyListAdapter(getActivity(), false);

        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeActivity.start(getActivity());
            }
        });

        // One listener serves the shared list view but always reads from matchAdapter, since only
        // the matches tab has a menu creator; a null item ends the click with false before any
        // action.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                UserMatch match = (UserMatch) matchAdapter.getItem(position);
                if (match == null) {
                    return false;
                }

                // index follows the order of the menu items built in selectTab: 0 opens a chat
                // with the profile, 1 shows dialog id 2 with the match's id, name and a user flag,
                // and 2 blocks the profile and reloads both lists on success.
                switch(index) {
                    case 0: {
                        ChatActivity.startWithProfile(getActivity(), match.getName(), match.getId(), false, true);
                        break;
                    }
                    case 1: {
                        Bundle args = new Bundle();
                        args.putInt("id", match.getId());
                        args.putString("name", match.getName());
                        args.putBoolean("user", true);

                        getActivity().showDialog(2, args);
                        break;
                    }
                    case 2: {
                        disposables.add(RestApi.get().blockProfile(match.getId())
                                .subscribe(() -> loadAllMatches(), MatchesFragment.this::showError));
                        break;
                    }
                }

                return false;
            }
        });

        // The toolbar's right image becomes a search button that opens SearchMatchActivity; it
        // starts disabled until showMatches receives a non-empty list.
        Toolbar toolbar = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar);
        ImageView imageView = toolbar.findViewById(R.id.toolbar_image_right);

        imageView.setImageResource(R.mipmap.search);
        imageView.setVisibility(View.VISIBLE);
        imageView.setEnabled(false);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMatchActivity.start(getActivity());
            }
        });

        // Reset to -1 so selectTab treats tab 0 as a change even when the view is created again;
        // force false and hideListView true select the tab without fetching and leave the fetch to
        // onResume.
        currentTab = -1;
        selectTab(0, false, true);

        matchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0, true, false);
            }
        });

        spyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, true, true);
            }
        });

        // Both badges stay hidden until a count or list result makes them visible.
        spyCounter.setVisibility(View.GONE);
        matchCounter.setVisibility(View.GONE);

        return view;
    }

    /**
     * A SaveEvent reloads the matches and, with a plan, the spy list; EventBus delivers it on the
     * main thread, and only between onStart and onStop while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SaveEvent event) {
        disposables.add(RestApi.get().getUserMatches()
            .subscribe(matches -> showMatches(matches), this::showError));
        if (isSpy) {
            disposables.add(RestApi.get().getEyeSpy()
                    .subscribe(spy -> showSpyList(spy), this::showError));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume drops both cached lists and fetches only the current tab's list, marking it
        // as loading; currentTab is 0 or 1 here because onCreateView already selected tab 0, so
        // the else branch is the spy tab.
        spyList = null;
        matchList = null;

        if (currentTab == 0) {
            disposables.add(RestApi.get().getUserMatches()
                    .subscribe(matches -> showMatches(matches), this::showError));

            loadingMatches = true;
        } else {
            disposables.add(RestApi.get().getEyeSpy()
                    .subscribe(spy -> showSpyList(spy), this::showError));

            loadingSpy = true;
        }

        // Badge counts are fetched for both tabs, the spy count only with a plan, so the inactive
        // tab's badge is refreshed too.
        disposables.add(RestApi.get().getUserMatchesCount()
                .subscribe(matches -> showMatchCount((int) matches), this::showError));

        if (isSpy) {
            disposables.add(RestApi.get().getEyeSpyCount()
                    .subscribe(spy -> showSpyCount((int) spy), this::showError));
        }

        // The list and empty state stay hidden until the show method for the current tab decides
        // which to display.
        listView.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so both @Subscribe methods receive events
        // only in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 1 dislikes the entry and any other type likes it; a success reloads the lists, and a
     * failure goes to retryLoad, which reloads them too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EyeSpyEvent event) {
        if (event.getType() == 1) {
            disposables.add(RestApi.get().dislike(event.getId())
                    .subscribe(() -> loadAllMatches(), error -> retryLoad(error)));
        } else {
            disposables.add(RestApi.get().like(event.getId())
                    .subscribe(suggestion -> onLikeSuccess(suggestion), error -> retryLoad(error)));
        }
    }
}
