/*
 * Runs the couple-creation tutorial: a ViewPager of TutorialSingleFragment pages, indicator dots,
 * and a next button that changes label and action on the last page. The pages are either the nine
 * default entries, opened at a given index, or a caller-supplied array of entry ids, opened at
 * position 0. onCreate fills currentPage, pageCount and itemsToShow, and the adapter, the dots and
 * the click handlers read them. Each reached page, plus the one after it on non-last pages, is
 * recorded through AppPreferences.setTutorialShown. Both skip and the last-page button lead to
 * goToInvitePartner, which opens the invite screen and finishes.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.fragments.TutorialSingleFragment;

public class TutorialRegActivityCreate extends BaseActivity {
    private static final String EXTRA_INDEX = "TutorialRegActCreate.EXTRA_INDEX";
    /**
     * When present, this array replaces the default sequence and makes the index extra irrelevant
     * after the initial preference write.
     */
    private static final String EXTRA_TO_SHOW = "TutorialRegActCreate.EXTRA_TO_SHOW";

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    LinearLayout mFeaturePagerIndicator;
    @BindView(R.id.next)
    Button next;
    /**
     * Looked up in the toolbar rather than bound by ButterKnife; every path in onCreate sets its
     * visibility.
     */
    private TextView skipButton;

    /**
     * Stays 0 when itemsToShow is given, because only the index branch assigns it.
     */
    private int currentPage;

    /**
     * Mirrors the adapter's getCount(): 9 by default, otherwise the array length.
     */
    private int pageCount;
    private int[] itemsToShow;

    /**
     * Passes only the start index and the optional id array; the flow's end is fixed to the invite
     * screen.
     */
    public static void start(final Activity c,
                             final int startItem,
                             final int[] itemsToShow) {
        final Intent intent = new Intent(c, TutorialRegActivityCreate.class);
        intent.putExtra(EXTRA_INDEX, startItem);
        intent.putExtra(EXTRA_TO_SHOW, itemsToShow);

        c.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_reg_activity);
        ButterKnife.bind(this);

        // 3 * 3 + 1 = 10 pages are kept alive on each side, more than the nine default pages, so
        // swiping never tears one of them down.
        viewPager.setOffscreenPageLimit(3 * 3 + 1);

        // Written on every creation, including recreation after a configuration change.
        AppPreferences.getInstance(this).setTutorialCoupleCreate(true);

        setupToolbarResource(R.string.create_couple);

        final Toolbar tb = findViewById(R.id.toolbar_actionbar);
        skipButton = tb.findViewById(R.id.toolbar_right);

        final int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        this.itemsToShow = getIntent().getIntArrayExtra(EXTRA_TO_SHOW);

        // The adapter reads itemsToShow directly, so the field must already be assigned;
        // notifyDataSetChanged rebuilds pages because getItemPosition returns POSITION_NONE.
        viewPager.setAdapter(new CreateTutorialPagerAdapter(getSupportFragmentManager()));
        viewPager.getAdapter().notifyDataSetChanged();


        // For a caller-supplied list, the toolbar's custom view and up arrow are turned off.
        if (itemsToShow != null) {
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
        }


        // Example: index 2 without itemsToShow opens page 2 of 9. With itemsToShow {5, 6, 1}, the
        // pager opens at 0 with three pages and a visible skip button.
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
                // Skip appears only for lists longer than one entry and jumps straight to the
                // invite screen.
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        goToInvitePartner();
                    }
                });
            }
        }

        // Marks the opening page; with itemsToShow the key is the entry id at position 0.
        if (itemsToShow == null) {
            AppPreferences.getInstance(this).setTutorialShown(index, true);
        } else {
            AppPreferences.getInstance(this).setTutorialShown(itemsToShow[currentPage], true);
        }

        // A one-entry list, or index 8 by default, opens on the last page, so the button
        // immediately carries the create label and leads to the invite screen.
        if (currentPage == pageCount - 1) {
            next.setText(R.string.create_couple_2);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    goToInvitePartner();
                }
            });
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

        // Runs after pageCount and currentPage are settled, since the dots depend on both.
        setupPager();
    }

    /**
     * Position i maps to entry i by default, or to itemsToShow[i]; the count matches pageCount.
     */
    private class CreateTutorialPagerAdapter extends FragmentStatePagerAdapter {

        private CreateTutorialPagerAdapter(final FragmentManager fm) {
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
         * Forces every page fragment to be recreated on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(final Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Makes every dot inactive so that highlightIndicator can then activate exactly the matching
     * one.
     */
    private void resetIndicators() {
        for (int i = 0; i < mFeaturePagerIndicator.getChildCount(); i++) {
            final View childAt = mFeaturePagerIndicator.getChildAt(i);
            childAt.setBackground(getResources().getDrawable(R.drawable.indicator_inactive_coming_soon));
        }
    }

    /**
     * Builds one dot per page, so every position has a matching tag.
     */
    private void setupPager() {
        // Re-fetches the bound indicator row and syncs the pager to currentPage.
        mFeaturePagerIndicator = findViewById(R.id.indicator);
        viewPager.setCurrentItem(currentPage);

        // One square dot per page, sized by pager_indicator_item with half that as each side
        // margin, so dots are spaced one item width apart.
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

            // highlightIndicator locates dot i by this tag.
            dot.setTag("indicatorIndex" + i);

            mFeaturePagerIndicator.addView(dot);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                highlightIndicator(position);
                // With itemsToShow the stored key is the entry id, not the position.
                AppPreferences.getInstance(TutorialRegActivityCreate.this).setTutorialShown(
                        itemsToShow == null ? position : itemsToShow[position], true);

                // The last page swaps next to the filled create button, which opens the invite
                // screen, and hides skip.
                if (position == pageCount - 1) {
                    next.setText(R.string.create_couple_2);
                    skipButton.setVisibility(View.GONE);
                    next.setBackgroundResource(R.drawable.generic_color_button);
                    next.setTextColor(Color.WHITE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            goToInvitePartner();
                        }
                    });
                } else {
                    next.setText(R.string.next);
                    next.setBackgroundResource(R.drawable.generic_empty_white_button);
                    next.setTextColor(Color.WHITE);

                    if (itemsToShow != null) {
                        skipButton.setVisibility(View.VISIBLE);
                    } else {
                        skipButton.setVisibility(View.GONE);
                    }

                    // Clamped next position; for example, with 9 pages position 4 gives 5. That
                    // page is marked shown before it is reached.
                    int index = (position + 1 > pageCount - 1)
                            ? (pageCount - 1)
                            : (position + 1);

                    if (itemsToShow == null) {
                        AppPreferences.getInstance(TutorialRegActivityCreate.this).setTutorialShown(index, true);
                    } else {
                        AppPreferences.getInstance(TutorialRegActivityCreate.this).setTutorialShown(itemsToShow[index], true);
                    }

                    // Restores the advancing handler after swiping back from the last page.
                    bindNextButton();
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

    }

    /**
     * Clears all dots, then activates the first one whose tag matches idx; no match leaves all
     * inactive.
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
     * Advances one page per click. On the second-to-last page it first swaps the button to the
     * create label and invite handler, then moves. The target index is clamped to pageCount - 1
     * and marked shown.
     */
    private void bindNextButton() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int page = viewPager.getCurrentItem();
                if (page == pageCount - 2) {
                    next.setText(R.string.create_couple_2);
                    next.setBackgroundResource(R.drawable.generic_color_button);
                    next.setTextColor(Color.WHITE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            goToInvitePartner();
                        }
                    });
                    skipButton.setVisibility(View.GONE);
                }
                int index = (page + 1 > pageCount - 1) ? (pageCount - 1) : (page + 1);

                viewPager.setCurrentItem(index);

                if (itemsToShow == null) {
                    AppPreferences.getInstance(TutorialRegActivityCreate.this).setTutorialShown(index, true);
                } else {
                    AppPreferences.getInstance(TutorialRegActivityCreate.this).setTutorialShown(itemsToShow[index], true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts InvitePartnerActivity with both flags true, then finishes so this tutorial leaves the
     * back stack.
     */
    private void goToInvitePartner(){
        InvitePartnerActivity.start(this, true, true);
        finish();
    }
}
