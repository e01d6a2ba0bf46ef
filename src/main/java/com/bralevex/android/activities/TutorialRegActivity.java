/*
 * Runs a paged tutorial: a ViewPager of TutorialSingleFragment pages, a row of indicator dots, and
 * a next button that becomes a play button on the last page. The pages are either the nine default
 * tutorial entries, opened at a given index, or a caller-supplied array of entry ids, opened at
 * position 0. onCreate fills currentPage, pageCount and itemsToShow, and the adapter, the dot
 * builder and every click handler read them. Each page reached is recorded through
 * AppPreferences.setTutorialShown, and finishing can open MainActivity first. When the permission
 * extra is set, a notification dialog opens on top and ends in a location permission request.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.LocationTracker;
import com.bralevex.android.fragments.TutorialSingleFragment;
import com.bralevex.android.network.RestApi;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Back presses are swallowed, so the tutorial is left only through the skip, play or last-page
 * handlers, each of which calls finish().
 */
public class TutorialRegActivity extends BaseActivity {
    private static final String EXTRA_INDEX = "TutorialRegAct.EXTRA_INDEX";
    private static final String EXTRA_TO_SHOW = "TutorialRegAct.EXTRA_TO_SHOW";
    /**
     * Read once in onCreate; when true, the notification dialog is shown over the opening page.
     */
    private static final String EXTRA_ASK_PERMISSION = "TutorialRegAct.EXTRA_ASK_PERMISSION";
    /**
     * Read at click time by every finishing handler; when true, MainActivity.startWithOffer is
     * launched before finish().
     */
    private static final String EXTRA_START_MAIN = "TutorialRegAct.EXTRA_START_MAIN";

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    LinearLayout mFeaturePagerIndicator;
    @BindView(R.id.next)
    Button next;
    /**
     * Not bound by ButterKnife: it is looked up in the toolbar after setupToolbarResource, and
     * every path in onCreate then sets its visibility.
     */
    private TextView skipButton;

    /**
     * Opening position; it is only assigned in the index branch, so it stays 0 when itemsToShow is
     * given.
     */
    private int currentPage;

    /**
     * Kept equal to the adapter's getCount(): 9 without itemsToShow, otherwise the array length.
     * The last-page checks compare against pageCount - 1.
     */
    private int pageCount;
    /**
     * Tutorial entry ids in display order, or null for the default nine; pager position p maps to
     * itemsToShow[p] whenever a page is marked as shown.
     */
    private int[] itemsToShow;

    /**
     * Packs the arguments into extras. startItem only matters when itemsToShow is null, because a
     * supplied array always opens at position 0.
     */
    public static void start(final Activity c,
                             final int startItem,
                             final int[] itemsToShow,
                             boolean shouldAskForPermission,
                             boolean startActivity) {
        final Intent intent = new Intent(c, TutorialRegActivity.class);
        intent.putExtra(EXTRA_INDEX, startItem);
        intent.putExtra(EXTRA_TO_SHOW, itemsToShow);
        intent.putExtra(EXTRA_ASK_PERMISSION, shouldAskForPermission);
        intent.putExtra(EXTRA_START_MAIN, startActivity);

        c.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // back press is disabled on the tutorial
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_reg_activity);
        ButterKnife.bind(this);

        // 3 * 3 + 1 = 10 pages are kept alive on each side of the current one, which exceeds the
        // nine default pages, so none of those page fragments is torn down while swiping.
        viewPager.setOffscreenPageLimit(3 * 3 + 1);

        // Written on every creation, including recreation after a configuration change, before any
        // page is marked.
        AppPreferences.getInstance(this).setTutorialCouple(true);

        setupToolbarResource(R.string.how_play);

        final Toolbar tb = findViewById(R.id.toolbar_actionbar);
        skipButton = tb.findViewById(R.id.toolbar_right);

        // Defaults to 0 when the extra is absent; it is only read in the branches where
        // itemsToShow is null.
        final int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        this.itemsToShow = getIntent().getIntArrayExtra(EXTRA_TO_SHOW);

        if (itemsToShow == null) {
            AppPreferences.getInstance(this).setTutorialShown(index, true);
        }

        // The adapter reads itemsToShow directly, so the field must be assigned before this line.
        // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged drops and rebuilds
        // any existing page fragments.
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        viewPager.getAdapter().notifyDataSetChanged();

        // For a caller-supplied list, the toolbar's custom view and up arrow are turned off.
        if (itemsToShow != null) {
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
        }

        // Example: index 3 without itemsToShow opens page 3 of 9. With itemsToShow {4, 7}, the
        // pager opens at 0, shows two pages, and offers skip because the length exceeds 1.
        if (itemsToShow == null) {
            viewPager.setCurrentItem(index);
            currentPage = index;
            pageCount = 9;
        } else {
            viewPager.setCurrentItem(0);
            pageCount = itemsToShow.length;
            final int itemsLenght = itemsToShow.length;
            if (itemsLenght > 1) {
                skipButton.setText(R.string.skip);
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(this::onSkipClicked);
            }
        }
        // Marks the opening page. With itemsToShow the stored key is the entry id at position
        // currentPage (0), not the position itself.
        if (itemsToShow == null) {
            AppPreferences.getInstance(this).setTutorialShown(index, true);
        } else {
            AppPreferences.getInstance(this).setTutorialShown(itemsToShow[currentPage], true);
        }

        // A one-entry list, or index 8 in the default sequence, opens directly on the last page,
        // so the button starts as play and skip is hidden.
        if (currentPage == pageCount - 1) {
            final int[] items = itemsToShow;
            next.setText(R.string.play);
            next.setOnClickListener(this::onLastPageClicked);
            skipButton.setVisibility(View.GONE);
        } else {
            next.setText(R.string.next);
            if (itemsToShow != null) {
                skipButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.GONE);
            }
            bindNextButton();
        }

        // Must run after currentPage and pageCount are final, because the number of dots and the
        // active dot depend on them.
        setupPager();

        // Defaults to false; only when it is true does the dialog appear, and the dialog ends in
        // the location permission request.
        final boolean askForPush = getIntent().getBooleanExtra(EXTRA_ASK_PERMISSION, false);
        if (askForPush) {
            showNotificationPrompt();
        }
    }

    /**
     * The dialog cannot be cancelled, so one button must be chosen. Both buttons store the choice,
     * update the server subscription with errors turned into completion, and then call
     * requestRequiredPermissions.
     */
    private void showNotificationPrompt() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle("");
        dialogBuilder.setMessage(R.string.notifications);

        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(true);
                // The token arrives asynchronously through an activity-scoped listener, which is
                // dropped if the activity stops first. The subscribe call runs only once a token
                // arrives, while the permission request below does not wait for it.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(TutorialRegActivity.this, new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
                    @Override
                    public void onSuccess(final com.google.firebase.iid.InstanceIdResult result) {
                        final String pushToken = result.getToken();
                        // Kept in disposables alongside the activity's other subscriptions;
                        // onPushSetupComplete is the completion callback.
                        disposables.add(RestApi.get().subscribeToPushNotifications(pushToken)
                                .onErrorComplete()
                                .subscribe(TutorialRegActivity.this::onPushSetupComplete));
                    }
                });

                requestRequiredPermissions();
            }
        });

        dialogBuilder.setNegativeButton(R.string.dont_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(false);
                // Declining still calls the server's unsubscribe endpoint, using the same
                // error-to-completion pattern as the positive button.
                disposables.add(RestApi.get().unsubscribeToPushNotifications()
                        .onErrorComplete()
                        .subscribe(TutorialRegActivity.this::onPushSetupComplete));
                requestRequiredPermissions();
            }
        });

        dialogBuilder.setCancelable(false);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void onPushSetupComplete() {

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Paints every dot inactive; highlightIndicator calls this first so that at most one dot ends
     * up active.
     */
    private void resetIndicators() {
        for (int i = 0; i < mFeaturePagerIndicator.getChildCount(); i++) {
            final View childAt = mFeaturePagerIndicator.getChildAt(i);
            childAt.setBackground(getResources().getDrawable(R.drawable.indicator_inactive_coming_soon));
        }
    }

    /**
     * Builds pages on demand. Position i is tutorial entry i in the default sequence, or
     * itemsToShow[i] otherwise, and the count mirrors pageCount.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        private TutorialPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int i) {

            final boolean shouldShowTutorial = false;

            if (itemsToShow == null) {
                return TutorialSingleFragment.newInstance(i, shouldShowTutorial);
            } else {
                return TutorialSingleFragment.newInstance(itemsToShow[i], shouldShowTutorial);
            }
        }

        @Override
        public int getCount() {
            if (itemsToShow == null) {
                return 9;
            } else {
                return itemsToShow.length;
            }
        }

        /**
         * POSITION_NONE makes the pager treat every existing fragment as gone on
         * notifyDataSetChanged, so pages are recreated through getItem.
         */
        @Override
        public int getItemPosition(final Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Builds one dot per page, so every position has a matching tag.
     */
    private void setupPager() {
        // Re-fetches the view ButterKnife already bound, then syncs the pager to currentPage.
        mFeaturePagerIndicator = findViewById(R.id.indicator);
        viewPager.setCurrentItem(currentPage);

        // One dot per page. Each is a square of size pager_indicator_item with half that size as
        // its left and right margin, so neighbouring dots sit one full item width apart.
        for (int i = 0; i < pageCount; i++) {
            final View dot = new View(viewPager.getContext());
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.pager_indicator_item),
                    (int) getResources().getDimension(R.dimen.pager_indicator_item));

            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
            dot.setLayoutParams(layoutParams);

            if (i == currentPage) {
                dot.setBackground(getResources().getDrawable(R.drawable.indicator_active_tutorial));
            } else {
                dot.setBackground(getResources().getDrawable(R.drawable.indicator_inactive_coming_soon));
            }

            // highlightIndicator finds dot i by this tag.
            dot.setTag("indicatorIndex" + i);

            mFeaturePagerIndicator.addView(dot);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Fires for swipes and for the setCurrentItem calls made by onNextClicked alike.
                highlightIndicator(position);
                // Marks the reached page. With itemsToShow the key is the entry id; for example,
                // position 1 of {4, 7} stores 7.
                AppPreferences.getInstance(TutorialRegActivity.this).setTutorialShown(
                        itemsToShow == null ? position : itemsToShow[position], true);

                // On the last page the button switches to play with the filled style and finishes
                // through this listener's own onLastPageClicked.
                if (position == pageCount - 1) {
                    next.setText(R.string.play);
                    skipButton.setVisibility(View.GONE);
                    next.setBackgroundResource(R.drawable.generic_color_button);
                    next.setTextColor(Color.WHITE);
                    next.setOnClickListener(this::onLastPageClicked);
                } else {
                    next.setText(R.string.next);
                    next.setBackgroundResource(R.drawable.generic_empty_white_button);
                    next.setTextColor(Color.WHITE);

                    if (itemsToShow != null) {
                        skipButton.setVisibility(View.VISIBLE);
                    } else {
                        skipButton.setVisibility(View.GONE);
                    }

                    // Next position, clamped to the last page; for example, with 9 pages position
                    // 3 gives 4. That upcoming page is recorded as shown ahead of the move, and
                    // the clamp keeps the itemsToShow index in range.
                    int index = (position + 1 > pageCount - 1)
                            ? (pageCount - 1)
                            : (position + 1);

                    if (itemsToShow == null) {
                        AppPreferences.getInstance(TutorialRegActivity.this).setTutorialShown(index, true);
                    } else {
                        AppPreferences.getInstance(TutorialRegActivity.this).setTutorialShown(itemsToShow[index], true);
                    }

                    // Restores the advancing handler, which matters when the user swipes back from
                    // the last page after next had become play.
                    bindNextButton();
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            // Target of the this::onLastPageClicked reference above, which resolves inside this
            // listener. It behaves like the activity's own onLastPageClicked.
            private void onLastPageClicked(final View v) {
                if (getIntent().getBooleanExtra(EXTRA_START_MAIN, false)) {
                    MainActivity.startWithOffer(TutorialRegActivity.this, true);
                }
                finish();
            }

        });

    }

    /**
     * Skip ends the tutorial at once, optionally opening MainActivity first; pages that were never
     * reached are not marked as shown.
     */
    private void onSkipClicked(final View v) {
        if (getIntent().getBooleanExtra(EXTRA_START_MAIN, false)) {
            MainActivity.startWithOffer(TutorialRegActivity.this, true);
        }
        finish();
    }

    private void onLastPageClicked(final View v) {
        if (getIntent().getBooleanExtra(EXTRA_START_MAIN, false)) {
            MainActivity.startWithOffer(TutorialRegActivity.this, true);
        }
        finish();
    }

    private void onPlayClicked(final View v) {
        if (getIntent().getBooleanExtra(EXTRA_START_MAIN, false)) {
            MainActivity.startWithOffer(TutorialRegActivity.this, true);
        }
        finish();
    }

    /**
     * On the second-to-last page the button turns into play before the move. For example, with 9
     * pages a click on page 7 moves to 8, and the next click finishes. The target is clamped to
     * pageCount - 1 and marked shown, and onPageSelected also fires for it.
     */
    private void onNextClicked(final View v) {
        final int page = viewPager.getCurrentItem();
        if (page == pageCount - 2) {
            next.setText(R.string.play);
            next.setBackgroundResource(R.drawable.generic_color_button);
            next.setTextColor(Color.WHITE);
            next.setOnClickListener(this::onPlayClicked);
            skipButton.setVisibility(View.GONE);
        }
        int index = (page + 1 > pageCount - 1) ? (pageCount - 1) : (page + 1);

        viewPager.setCurrentItem(index);

        if (itemsToShow == null) {
            AppPreferences.getInstance(TutorialRegActivity.this).setTutorialShown(index, true);
        } else {
            AppPreferences.getInstance(TutorialRegActivity.this).setTutorialShown(itemsToShow[index], true);
        }
    }

    /**
     * Collects the location permissions not yet granted and requests them in one system dialog
     * with request code 0. Returns true only when nothing had to be requested.
     */
    private boolean requestRequiredPermissions() {
        final List<String> permissionsToBeRequested = new LinkedList<>();

        for (final String permission : LocationTracker.LOCATION_PERMISSIONS) {
            final int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsToBeRequested.add(permission);
            }
        }

        if (!permissionsToBeRequested.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsToBeRequested.toArray(new String[permissionsToBeRequested.size()]),
                    /* requestCode */ 0);
            return false;
        }

        return true;
    }

    /**
     * Resets all dots, then activates the first child whose tag matches idx; an idx with no
     * matching dot leaves every dot inactive.
     */
    private void highlightIndicator(final int idx) {
        resetIndicators();
        for (int i = 0; i < mFeaturePagerIndicator.getChildCount(); i++) {
            final View childAt = mFeaturePagerIndicator.getChildAt(i);
            if (((String) childAt.getTag()).equals("indicatorIndex" + idx)) {
                childAt.setBackground(getResources().getDrawable(R.drawable.indicator_active_tutorial));
                break;
            }
        }
    }

    /**
     * Reinstalls the advancing handler after next has been switched to play or set up on creation.
     */
    private void bindNextButton() {
        next.setOnClickListener(this::onNextClicked);
    }

}
