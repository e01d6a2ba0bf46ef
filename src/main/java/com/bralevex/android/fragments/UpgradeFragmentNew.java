/*
 * Shows an upgrade screen with three subscription plan cards (index 0, 1, 2) below a swipeable
 * pager of feature pages with dot indicators. refreshPrices reads the session's subscription
 * features to fill the price texts and to set activePlan, subscribedPlan, trialAvailable and the
 * remaining time; onCreateView then draws the cards with plan 1 selected. Card taps go to
 * selectMonthly, selectHalfYearly or selectAnnually, which move the grow/decrease animations and
 * the elevation to the tapped card, repaint all three cards and relabel the action button. The
 * button posts a SubscriptionInitiateEvent carrying planId, and a CountDownTimer moves the pager
 * forward every five seconds while the fragment is resumed.
 */
package com.bralevex.android.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.events.SubscriptionInitiateEvent;
import com.bralevex.android.events.ToggleEvent;
import com.bralevex.android.events.VisibilityEvent;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.FeatureItem;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeFragmentNew extends BaseFragment {

    /**
     * Pager whose adapter is backed by the features list; its page changes drive
     * highlightIndicator.
     */
    @BindView(R.id.comingSoonPager)
    ViewPager mFeaturePager;

    /**
     * Plan cards: card1 is plan 0 (monthly planId), card2 plan 1, card3 plan 2. Only the selected
     * card gets 12dp elevation and the grow animation.
     */
    @BindView(R.id.card1)
    CardView card1;
    @BindView(R.id.card2)
    CardView card2;
    @BindView(R.id.card3)
    CardView card3;

    /**
     * Status panels shown on a card whose plan is active or subscribed, holding its act and days
     * texts; hidden otherwise.
     */
    @BindView(R.id.active1)
    LinearLayout active1;
    @BindView(R.id.active2)
    LinearLayout active2;
    @BindView(R.id.active3)
    LinearLayout active3;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.days1)
    TextView days1;
    @BindView(R.id.days2)
    TextView days2;
    @BindView(R.id.days3)
    TextView days3;
    @BindView(R.id.act1)
    TextView act1;
    @BindView(R.id.act2)
    TextView act2;
    @BindView(R.id.act3)
    TextView act3;

    /**
     * price1 also marks the first card: the card updaters compare their price argument with it to
     * decide whether priceTrialTv must be shown or hidden too.
     */
    @BindView(R.id.price1)
    TextView price1;
    @BindView(R.id.price2)
    TextView price2;
    @BindView(R.id.price3)
    TextView price3;

    /**
     * Card frames whose background is swapped between the active, price_off and price_on
     * drawables.
     */
    @BindView(R.id.frame1)
    FrameLayout frame1;
    @BindView(R.id.frame2)
    FrameLayout frame2;
    @BindView(R.id.frame3)
    FrameLayout frame3;

    /**
     * Backgrounds played with days_on for the selected card and days_off for the other two.
     */
    @BindView(R.id.white1)
    LinearLayout white1;
    @BindView(R.id.white2)
    LinearLayout white2;
    @BindView(R.id.white3)
    LinearLayout white3;

    @BindView(R.id.button)
    Button button;

    @BindView(R.id.tv_month)
    TextView monthTv;
    @BindView(R.id.tv_one)
    TextView oneTv;

    /**
     * Shown in place of price1 while a trial is available, holding the two-line "then" price text.
     */
    @BindView(R.id.price_trial)
    TextView priceTrialTv;

    @BindView(R.id.wrapLayout)
    LinearLayout wrapLayout;
    @BindView(R.id.wrapLayout2)
    RelativeLayout wrapLayout2;

    /**
     * Feature pages built by loadFeatures; their count sets both the adapter's page count and the
     * number of indicator dots.
     */
    private ArrayList<FeatureItem> features;
    /**
     * Page the pager opens on and whose dot starts active; onCreateView sets it to 0 before
     * loadFeatures may override it from the arguments.
     */
    private int activeFeatureIndex;
    /**
     * Holds the dot views created in setupPager, each tagged "indicatorIndex" plus its position.
     */
    private LinearLayout indicatorLayout;
    /**
     * Highlighted card index, 0 to 2. It starts at 1 to match the half-yearly card drawn selected
     * in onCreateView, and each select method returns early when its own card is tapped again.
     */
    private int selectedPlan = 1;
    /**
     * Product id posted by onActionClicked; each select method sets it together with selectedPlan.
     */
    private String planId = "bralevex_black_half_yearly";

    /**
     * Plan index with an active feature, or -1 when none; refreshPrices resets it on every call.
     */
    private int activePlan = -1;
    /**
     * Plan index whose feature entry is present but inactive; unlike activePlan it is not reset by
     * refreshPrices, so a value from an earlier call stays.
     */
    private int subscribedPlan = -1;
    /**
     * Display prices after spaceOutDigits; priceText holds "$9.99" and the others are empty until
     * setPrices supplies values.
     */
    private String priceText = "$9.99";
    private String price2Text = "";
    private String price3Text = "";
    /**
     * Copied from the session in refreshPrices; decides the trial labels and which price view card
     * 0 shows.
     */
    private boolean trialAvailable = true;

    /**
     * Clears every dot, then scans for the child tagged for this position and gives it the active
     * drawable, stopping at the first match. Every child must carry a String tag, as setupPager
     * assigns.
     */
    private void highlightIndicator(int position) {

        clearIndicators();

        for (int x = 0; x < indicatorLayout.getChildCount(); x++) {
            View view = indicatorLayout.getChildAt(x);
            String tag = (String) view.getTag();
            // For example, position 2 looks for the tag "indicatorIndex2".
            String expectedTag = "indicatorIndex" + position;
            if (tag.equals(expectedTag)) {
                view.setBackground(getResources().getDrawable(R.drawable.indicator_active_upgrade));
                break;
            }
        }

    }

    /**
     * Resets every dot to the inactive drawable so exactly one can be re-highlighted afterwards.
     */
    private void clearIndicators() {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {

            indicatorLayout.getChildAt(i)
                    .setBackground(getResources().getDrawable(R.drawable.indicator_inactive_coming_soon));
        }
    }

    /**
     * Each argument must be non-null, since replaceAll is called on it. The views must already be
     * bound, because refreshPrices writes to them straight away.
     */
    public void setPrices(String price1, String price2, String price3) {
        this.priceText = spaceOutDigits(price1);
        this.price2Text = spaceOutDigits(price2);
        this.price3Text = spaceOutDigits(price3);
        refreshPrices();
    }

    /**
     * Example: "USD9.99" becomes "USD 9.99", while "$9.99" is unchanged because "$" and "." are
     * outside both character classes.
     */
    private String spaceOutDigits(String price) {
        // Adds a space between letters/cyrillic chars and numbers (both directions)
        return price.replaceAll("(?<=[A-Za-z \\u0400-\\u04FF])(?=[0-9])|(?<=[0-9])(?=[A-Za-z \\u0400-\\u04FF])", " ");
    }

    /**
     * Redraws the price texts, then, if the session has subscription features, sets the trial
     * labels, the plan indices and the remaining time. It is run from onCreateView before the
     * cards are drawn and again from setPrices.
     */
    private void refreshPrices() {
        // Reset defaults
        activePlan = -1;
        // Cleared so a count from an earlier call is not shown when no active expiry is found
        // below.
        timeLeft = 0;

        // This local shadows the features field: it is the session's subscription state, not the
        // list of pager pages.
        AppSession.UserSessionFeatures features = AppSession.getInstance().getFeatures();

        SpannableString monthSpannable= new SpannableString(priceText);
        // The monthly price is always enlarged 1.4 times over its whole length.
        monthSpannable.setSpan(new RelativeSizeSpan(1.4f), 0,priceText.length(), 0);
        price1.setText(monthSpannable);

        // Long strings are shrunk to fit the card: "USD 12.99" has nine characters and keeps its
        // size, while "USD 129.99" has ten and is drawn at 0.9.
        if (price2Text.length() > 9) {
            SpannableString priceSpannable= new SpannableString(price2Text);
            priceSpannable.setSpan(new RelativeSizeSpan(0.9f), 0, price2Text.length(), 0);
            price2.setText(priceSpannable);
        } else {
            price2.setText(price2Text);
        }

        if (price3Text.length() > 9) {
            SpannableString priceSpannable= new SpannableString(price3Text);
            priceSpannable.setSpan(new RelativeSizeSpan(0.9f), 0, price3Text.length(), 0);
            price3.setText(priceSpannable);
        } else {
            price3.setText(price3Text);
        }

        // Without session features only the prices are drawn; the plan indices stay as reset and
        // trialAvailable keeps its earlier value.
        if (features == null) {
            return;
        }

        trialAvailable = features.isTrialAvailable();

        // With a trial available, card 0 shows the free and seven-day-trial labels, and price1 is
        // swapped for priceTrialTv.
        if (features.isTrialAvailable()) {
            oneTv.setText(R.string.free);
            monthTv.setText(R.string.seven_day_trial);
            monthTv.setBackgroundResource(R.drawable.background_trial);
            monthTv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.free_trial_color));

            String lastPrice = priceText;

            String thenFormat = getString(R.string.then_month_with_param_two_lines, lastPrice);

            SpannableString titleSpannable= new SpannableString(thenFormat);
            // The 1.2 size span starts at offset 5 and covers the price's length, so it expects
            // the formatted resource to put the price right after its first five characters; for
            // "$9.99" that is characters 5 to 9.
            titleSpannable.setSpan(new RelativeSizeSpan(1.2f), 5, lastPrice.length() + 5, 0);

            price1.setVisibility(View.GONE);

            priceTrialTv.setVisibility(View.VISIBLE);
            priceTrialTv.setText(titleSpannable);
        }

        // Every matching entry overwrites expiryDate, so the last matching feature in the list
        // decides the expiry, active or not.
        long expiryDate = 0;
        if (features.getActiveFeatures() != null && !features.getActiveFeatures().isEmpty()) {
            for (AppSession.UserSessionFeatures.ActiveFeature activeFeature : features.getActiveFeatures()) {

                String message = "Features: " + activeFeature.getFeature() + " " + activeFeature.isActive();

                if (activeFeature.isActive()) {
                    // Names are matched by lowercase substring in the order monthly, half,
                    // annually; "bralevex_black_half_yearly" contains "half" and maps to plan 1,
                    // and a name matching none of them leaves every index unchanged.
                    if (activeFeature.getFeature().toLowerCase().contains("monthly")) {
                        activePlan = 0;
                        expiryDate = activeFeature.getExpiresAt();

                        // A monthly plan still in its trial replaces card 0's labels with the
                        // trial text and hides both price views; the span over characters 0 to 5
                        // needs the trial string to have at least five characters.
                        if (activeFeature.isTrialPeriod()) {
                            oneTv.setText(R.string.free);
                            SpannableString titleSpannable= new SpannableString(getString(R.string.trial));
                            titleSpannable.setSpan(new RelativeSizeSpan(1.2f), 0,5, 0);
                            monthTv.setText(titleSpannable);
                            monthTv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.month_color));
                            priceTrialTv.setVisibility(View.GONE);
                            price1.setVisibility(View.GONE);
                        }
                    } else if (activeFeature.getFeature().toLowerCase().contains("half")) {
                        activePlan = 1;
                        expiryDate = activeFeature.getExpiresAt();
                    } else if (activeFeature.getFeature().toLowerCase().contains("annually")) {
                        activePlan = 2;
                        expiryDate = activeFeature.getExpiresAt();
                    }
                } else {
                    // An inactive entry sets subscribedPlan instead, which makes that card say it
                    // will be active soon and labels the button for managing.
                    if (activeFeature.getFeature().toLowerCase().contains("monthly")) {
                        subscribedPlan = 0;
                        expiryDate = activeFeature.getExpiresAt();
                    } else if (activeFeature.getFeature().toLowerCase().contains("half")) {
                        subscribedPlan = 1;
                        expiryDate = activeFeature.getExpiresAt();
                    } else if (activeFeature.getFeature().toLowerCase().contains("annually")) {
                        subscribedPlan = 2;
                        expiryDate = activeFeature.getExpiresAt();
                    }
                }
            }
        }

        // Both values are in seconds: expiryDate comes from the feature and now is milliseconds
        // divided by 1000.
        if (expiryDate != 0) {
            long now = System.currentTimeMillis() / 1000L;

            String message = "Now " + now + " expiries " + expiryDate;

            // Once expired, timeLeft stays 0 and days_mode_hours keeps its earlier value.
            if (now > expiryDate) {
                // Expired.

            } else {
                // Calculate days left till it expires
                long secondsLeft = expiryDate - now;
                // Integer division truncates: 200,000 seconds left gives 2 days, while 7,200
                // seconds gives 0 days, so the branch below switches to hours and shows 2.
                long daysLeft = secondsLeft / 60 / 60 / 24;

                if (daysLeft <= 0) {
                    days_mode_hours = true;

                    long hours = secondsLeft / 60 / 60;
                    timeLeft = (int)hours;
                } else {
                    days_mode_hours = false;
                    timeLeft = (int)daysLeft;
                }

            }

        }
    }

    /**
     * Reads pages from the argument keys title1, text1, icon1, then title2 and onwards, and takes
     * the start page from "active". Without a non-empty title1 it builds four placeholder pages
     * and leaves activeFeatureIndex unchanged.
     */
    private void loadFeatures() {
        features = new ArrayList<>();

        Bundle arguments = getArguments();
        if (arguments != null && !Utils.isEmptyText(arguments.getString("title1"))) {
            // List
            features.add(new FeatureItem(arguments.getString("title1"), arguments.getString("text1"), arguments.getInt("icon1")));
            int counter = 2;
            // Stops at the first missing or empty title, so pages after a gap in the numbering are
            // never read.
            while (!Utils.isEmptyText(arguments.getString("title" + counter))) {
                features.add(new FeatureItem(arguments.getString("title" + counter), arguments.getString("text" + counter), arguments.getInt("icon" + counter)));
                counter += 1;
            }
            activeFeatureIndex = arguments.getInt("active");
        } else {
            for (int min = 0; min < 4; min++) {
                FeatureItem item = new FeatureItem("Feature #" + min, "This is a very cool feature, but you can't use it right now. Sorry :(", R.mipmap.image_gallery);
                features.add(item);
            }
        }

    }

    /**
     * Sets the start page, then adds one tagged dot per feature with the start page's dot active
     * and listens for page changes. It must run after loadFeatures and after the adapter is set,
     * because it reads features.size() and moves the pager.
     */
    private void setupPager(View view) {
        indicatorLayout = view.findViewById(R.id.comingSoonPagerIndicator);

        mFeaturePager.setCurrentItem(activeFeatureIndex);

        /**
         * Pager indicator setup
         */
        for (int i = 0; i < features.size(); i++) {

            View indicatorView = new View(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.pager_indicator_item), (int)getResources().getDimension(R.dimen.pager_indicator_item));
            // Each side margin is half the dot size, so neighbouring dots are one full dot width
            // apart.
            params.leftMargin = ((int)getResources().getDimension(R.dimen.pager_indicator_item)) / 2;
            params.rightMargin = ((int)getResources().getDimension(R.dimen.pager_indicator_item)) / 2;
            indicatorView.setLayoutParams(params);

            if (i == activeFeatureIndex) {
                indicatorView.setBackground(getResources().getDrawable(R.drawable.indicator_active_upgrade));
            } else {
                indicatorView.setBackground(getResources().getDrawable(R.drawable.indicator_inactive_coming_soon));
            }

            // This tag is what highlightIndicator matches against.
            indicatorView.setTag("indicatorIndex" + i);

            indicatorLayout.addView(indicatorView);

        }

        // Only onPageSelected does any work: it moves the active dot to the new page.
        mFeaturePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                highlightIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The days_on drawable must be an AnimationDrawable or the cast below fails; it plays once
     * with a 248 ms exit fade.
     */
    private void animateDaysOn(ViewGroup layout) {
        layout.setBackgroundResource(R.drawable.days_on);

        AnimationDrawable frameAnimation = (AnimationDrawable) layout.getBackground();
        frameAnimation.setExitFadeDuration(248);

        frameAnimation.setOneShot(true);
        frameAnimation.start();
    }

    /**
     * Same as animateDaysOn, but plays the days_off drawable.
     */
    private void animateDaysOff(ViewGroup layout) {
        layout.setBackgroundResource(R.drawable.days_off);

        AnimationDrawable frameAnimation = (AnimationDrawable) layout.getBackground();
        frameAnimation.setExitFadeDuration(248);

        frameAnimation.setOneShot(true);
        frameAnimation.start();
    }
    /**
     * Auto-advance timer built in onCreateView, started in onResume and cancelled in onPause.
     */
    private CountDownTimer countDownTimer;
    /**
     * Remaining days or hours, as set by days_mode_hours; refreshPrices computes it and it is
     * passed as left to the card updaters.
     */
    private int timeLeft;
    private boolean days_mode_hours;

    /**
     * Order matters: views are bound before refreshPrices writes to them, refreshPrices runs
     * before the cards are drawn because they read its plan indices, and the features are loaded
     * before the adapter and setupPager use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upgrade_new, container, false);
        ButterKnife.bind(this, v);

        refreshPrices();

        /**
         * Load features
         */
        activeFeatureIndex = 0;
        loadFeatures();
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mFeaturePager.setAdapter(new FeaturePagerAdapter(getChildFragmentManager()));

        /**
         * Hide progress
         */
        progressBar.setVisibility(View.GONE);
        /**
         * Setup pager
         */
        setupPager(v);

        /**
         * Define anims
         */
        final Animation grow = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_layout);
        final Animation decrease = AnimationUtils.loadAnimation(getActivity(), R.anim.decrease_layout);

        // card2 starts raised, matching the initial selectedPlan of 1.
        ViewCompat.setElevation(card2, Utils.dpToPx(getResources(), 12.0f));
        ViewCompat.setElevation(card1, Utils.dpToPx(getResources(), 2.0f));
        ViewCompat.setElevation(card3, Utils.dpToPx(getResources(), 2.0f));

        /**
         * Show plan
         */
        card2.startAnimation(grow);
        // Draws the same state selectHalfYearly would; calling it here would return at once,
        // because selectedPlan is already 1.
        animateDaysOff(white1);
        animateDaysOff(white3);
        updateUnselectedCard(frame1, activePlan == 0, subscribedPlan == 0, price1, active1, days1, act1, timeLeft);
        updateUnselectedCard(frame3, activePlan == 2, subscribedPlan == 2, price3, active3, days3, act3, timeLeft);
        updateSelectedCard(frame2, activePlan == 1, subscribedPlan == 1, price2, active2, days2, act2, timeLeft);
        animateDaysOn(white2);
        updateActionButton(1);

        /**
         * Plan selector
         */
        card1.setOnClickListener(view -> selectMonthly(decrease, grow, view));
        card2.setOnClickListener(view -> selectHalfYearly(decrease, grow, view));
        card3.setOnClickListener(view -> selectAnnually(decrease, grow, view));

        button.setOnClickListener(view -> onActionClicked(view));

        /**
         * Prevent clip
         */
        wrapLayout.setClipChildren(false);
        wrapLayout.setClipToPadding(false);
        wrapLayout2.setClipChildren(false);
        wrapLayout2.setClipToPadding(false);

        // Total time and interval are both 5000 ms, so only onFinish matters. It restarts the
        // timer while the current page is below 6 and moves to the next page up to index 6: on
        // page 5 it restarts and moves to 6, while on page 6 it stops.
        countDownTimer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                /**
                 * Next page
                 */
                int current = mFeaturePager.getCurrentItem();
                if (current < 6) {
                    countDownTimer.start();
                }

                int next = current+1;

                if (next <=  6) {
                    mFeaturePager.setCurrentItem(next);
                }

            }
        };


        return v;
    }

    /**
     * Only an enabled toggle acts, hiding the action button; the null check covers events arriving
     * while no view is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToggleEvent event) {
        if (event.enabled) {
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops auto-advancing while the fragment is paused.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    /**
     * Shows or hides the progress bar to match the event, skipping it when no view is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(VisibilityEvent event){
        if (event.visible) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restarts a full five-second wait; the timer exists here because onCreateView
        // runs before onResume.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits bus delivery to the started
        // state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Serves one FeaturePageFragment per features entry, each built with the
     * upgrade_single_fragment layout.
     */
    private class FeaturePagerAdapter extends FragmentPagerAdapter {

        private FeaturePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return features.size();
        }

        @Override
        public Fragment getItem(int position) {
            return FeaturePageFragment.newInstanceWithLayout(features.get(position).getTitle(), features.get(position).getFillerText(), features.get(position).getDrawableId(),R.layout.upgrade_single_fragment);
        }
    }

    /**
     * Draws a card that is not highlighted: an active or subscribed plan gets the active
     * background and status panel instead of its price, and any other plan gets its price with the
     * price_off animation. left is the shared timeLeft, whichever card is drawn.
     */
    private void updateUnselectedCard(ViewGroup layout, boolean active, boolean subscribed, TextView price, ViewGroup layout2, TextView days, TextView act, long left) {
        if (active || subscribed) {
            layout.setBackgroundResource(R.drawable.active);
            layout2.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            // TextView does not override equals, so this is an identity check that singles out
            // card 0.
            if (price.equals(price1)) {
                priceTrialTv.setVisibility(View.GONE);
            }
            if (active) {
                act.setText(R.string.active);
                // Values of 1 or below use the singular resource: 1 gives hour_left, 3 gives
                // hours_left, and 0 also gives the singular form.
                if (days_mode_hours) {
                    if (left <= 1) {
                        days.setText(String.format(getString(R.string.hour_left), left));
                    } else {
                        days.setText(String.format(getString(R.string.hours_left), left));
                    }
                } else {
                    if (left <= 1) {
                        days.setText(String.format(getString(R.string.day_left), left));
                    } else {
                        days.setText(String.format(getString(R.string.days_left), left));
                    }
                }
            } else {
                // Card 0 gets its will-be and active-soon texts enlarged 1.2 times; the other
                // cards use the plain resources.
                if (price.equals(price1)) {
                    SpannableString string1 = new SpannableString(getString(R.string.will_be));
                    string1.setSpan(new RelativeSizeSpan(1.2f), 0, string1.length(), 0);
                    act.setText(string1);

                    SpannableString string = new SpannableString(getString(R.string.active_soon));
                    string.setSpan(new RelativeSizeSpan(1.2f), 0, string.length(), 0);
                    days.setText(string);
                } else {
                    act.setText(R.string.will_be);
                    days.setText(R.string.active_soon);
                }
            }
        } else {
            layout2.setVisibility(View.GONE);
            // With a trial, card 0 shows priceTrialTv, and price1 keeps the visibility
            // refreshPrices left it with.
            if (trialAvailable && price.equals(price1)) {
                priceTrialTv.setVisibility(View.VISIBLE);
            } else {
                price.setVisibility(View.VISIBLE);
            }
            layout.setBackgroundResource(R.drawable.price_off);

            // The price_off drawable must be an AnimationDrawable for this cast.
            AnimationDrawable frameAnimation = (AnimationDrawable) layout.getBackground();
            frameAnimation.setExitFadeDuration(250);

            frameAnimation.setOneShot(true);
            frameAnimation.start();
        }
    }

    /**
     * Draws the highlighted card, mirroring updateUnselectedCard but with price_on. It reads the
     * trial flag from the session rather than trialAvailable, so AppSession's features must be
     * non-null here.
     */
    private void updateSelectedCard(ViewGroup layout, boolean active, boolean subscribed, TextView price, ViewGroup layout2, TextView days, TextView act, long left) {
        if (!active && !subscribed) {
            layout2.setVisibility(View.GONE);
            boolean trial = AppSession.getInstance().getFeatures().isTrialAvailable();
            if (trial && price.equals(price1)) {
                priceTrialTv.setVisibility(View.VISIBLE);
            } else {
                price.setVisibility(View.VISIBLE);
            }

            // Card 0 with a trial keeps its current background, which is then restarted below and
            // must already be an AnimationDrawable.
            if (price.equals(price1) && trial) {

            } else {
                layout.setBackgroundResource(R.drawable.price_on);
            }

            AnimationDrawable frameAnimation = (AnimationDrawable) layout.getBackground();
            frameAnimation.setExitFadeDuration(250);

            frameAnimation.setOneShot(true);
            frameAnimation.start();
        } else {
            layout.setBackgroundResource(R.drawable.active);
            layout2.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            if (price.equals(price1)) {
                priceTrialTv.setVisibility(View.GONE);
            }
            // The act label is not written here, so it keeps whatever text it already had.
            if (active) {
                if (days_mode_hours) {
                    if (left <= 1) {
                        days.setText(String.format(getString(R.string.hour_left), left));
                    } else {
                        days.setText(String.format(getString(R.string.hours_left), left));
                    }
                } else {
                    if (left <= 1) {
                        days.setText(String.format(getString(R.string.day_left), left));
                    } else {
                        days.setText(String.format(getString(R.string.days_left), left));
                    }
                }
            } else {
                if (price.equals(price1)) {
                    SpannableString string1 = new SpannableString(getString(R.string.will_be));
                    string1.setSpan(new RelativeSizeSpan(1.2f), 0, string1.length(), 0);
                    act.setText(string1);

                    SpannableString string = new SpannableString(getString(R.string.active_soon));
                    string.setSpan(new RelativeSizeSpan(1.2f), 0, string.length(), 0);
                    days.setText(string);
                } else {
                    act.setText(R.string.will_be);
                    days.setText(R.string.active_soon);
                }
            }
        }
    }

    /**
     * Does nothing if monthly is already selected; otherwise shrinks the previously selected card,
     * grows card1, repaints all three cards and relabels the button. selectedPlan is updated only
     * after the decrease branch, which still needs the old value.
     */
    private void selectMonthly(Animation decrease, Animation grow, View v) {
        if (selectedPlan == 0) {
            return;
        }

        planId = "bralevex_black_monthly";

        card1.clearAnimation();
        card2.clearAnimation();
        card3.clearAnimation();

        if (selectedPlan == 1) {
            card2.startAnimation(decrease);
        } else if (selectedPlan == 2) {
            card3.startAnimation(decrease);
        }

        card1.startAnimation(grow);

        animateDaysOff(white2);
        animateDaysOff(white3);

        animateDaysOn(white1);

        ViewCompat.setElevation(card2, Utils.dpToPx(getResources(), 2.0f));
        ViewCompat.setElevation(card1, Utils.dpToPx(getResources(), 12.0f));
        ViewCompat.setElevation(card3, Utils.dpToPx(getResources(), 2.0f));

        updateUnselectedCard(frame2, activePlan == 1, subscribedPlan == 1, price2, active2, days2, act2, timeLeft);
        updateUnselectedCard(frame3, activePlan == 2, subscribedPlan == 2, price3, active3, days3, act3, timeLeft);
        updateSelectedCard(frame1, activePlan == 0, subscribedPlan == 0, price1, active1, days1, act1, timeLeft);

        selectedPlan = 0;

        updateActionButton(0);
    }

    /**
     * Same flow as selectMonthly, moving the highlight and planId to card2.
     */
    private void selectHalfYearly(Animation decrease, Animation grow, View v) {
        if (selectedPlan == 1) {
            return;
        }

        planId = "bralevex_black_half_yearly";

        card1.clearAnimation();
        card2.clearAnimation();
        card3.clearAnimation();

        if (selectedPlan == 0) {
            card1.startAnimation(decrease);
        } else if (selectedPlan == 2) {
            card3.startAnimation(decrease);
        }

        card2.startAnimation(grow);

        animateDaysOff(white1);
        animateDaysOff(white3);

        animateDaysOn(white2);

        updateUnselectedCard(frame1, activePlan == 0, subscribedPlan == 0, price1, active1, days1, act1, timeLeft);
        updateUnselectedCard(frame3, activePlan == 2, subscribedPlan == 2, price3, active3, days3, act3, timeLeft);
        updateSelectedCard(frame2, activePlan == 1, subscribedPlan == 1, price2, active2, days2, act2, timeLeft);

        ViewCompat.setElevation(card2, Utils.dpToPx(getResources(), 12.0f));
        ViewCompat.setElevation(card1, Utils.dpToPx(getResources(), 2.0f));
        ViewCompat.setElevation(card3, Utils.dpToPx(getResources(), 2.0f));

        selectedPlan = 1;

        updateActionButton(1);
    }

    /**
     * Same flow as selectMonthly, moving the highlight and planId to card3.
     */
    private void selectAnnually(Animation decrease, Animation grow, View v) {
        if (selectedPlan == 2) {
            return;
        }

        planId = "bralevex_black_annually";

        card1.clearAnimation();
        card2.clearAnimation();
        card3.clearAnimation();

        if (selectedPlan == 0) {
            card1.startAnimation(decrease);
        } else if (selectedPlan == 1) {
            card2.startAnimation(decrease);
        }

        card3.startAnimation(grow);

        animateDaysOff(white1);
        animateDaysOff(white2);

        animateDaysOn(white3);

        updateUnselectedCard(frame1, activePlan == 0, subscribedPlan == 0, price1, active1, days1, act1, timeLeft);
        updateUnselectedCard(frame2, activePlan == 1, subscribedPlan == 1, price2, active2, days2, act2, timeLeft);
        updateSelectedCard(frame3, activePlan == 2, subscribedPlan == 2, price3, active3, days3, act3, timeLeft);

        ViewCompat.setElevation(card2, Utils.dpToPx(getResources(), 2.0f));
        ViewCompat.setElevation(card1, Utils.dpToPx(getResources(), 2.0f));
        ViewCompat.setElevation(card3, Utils.dpToPx(getResources(), 12.0f));


        selectedPlan = 2;

        updateActionButton(2);
    }

    /**
     * Picks the label for the given plan. With subscribedPlan 1 and plan 1 it shows manage; with
     * no active plan and a trial, plan 0 shows start free trial; with activePlan 2, plan 2 shows
     * cancel and plan 0 shows change.
     */
    private void updateActionButton(int plan) {
        if (subscribedPlan == plan) {
            button.setText(R.string.manage_subs);
        } else {
            if (activePlan == -1) {
                if (trialAvailable && plan == 0) {
                    button.setText(R.string.start_free_trial_caps);
                } else {
                    button.setText(R.string.buy_black);
                }
            } else if (activePlan == plan) {
                button.setText(R.string.cancel_subs);
            } else {
                button.setText(R.string.change_subs);
            }
        }
    }

    /**
     * Follows the same branches as updateActionButton for selectedPlan. The first event argument
     * is false for managing a subscribed plan or for the active plan, and true for buying or
     * changing; isTrial is set only for plan 0 while a trial is available.
     */
    private void onActionClicked(View v) {
        // User clicked the action button
        boolean isTrial = selectedPlan == 0 && trialAvailable;
        if (subscribedPlan == selectedPlan) {
            // Manage
            EventBus.getDefault().post(new SubscriptionInitiateEvent(false, planId, isTrial));
        } else {
            if (activePlan == -1) {
                EventBus.getDefault().post(new SubscriptionInitiateEvent(true, planId, isTrial));
            } else if (activePlan == selectedPlan) {
                EventBus.getDefault().post(new SubscriptionInitiateEvent(false, planId, isTrial));
            } else {
                EventBus.getDefault().post(new SubscriptionInitiateEvent(true, planId, isTrial));
            }
        }
    }
}
