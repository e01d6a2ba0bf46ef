/*
 * Shows the member's own profile. loadProfiles requests the member's profiles, and
 * onProfilesLoaded puts the first one in the main inner fragment; when a second profile comes
 * back, it becomes a small card that a tap morphs into the centre. The shared fields
 * currentProfile, nextProfile, displayedProfile and currentSwiper decide which inner fragment,
 * which card photos and which album pages changeProfile, refreshSwipers, showProfileFragment and
 * loadAlbum show. albumPhotoUrls backs the album pager and must be refilled before setupAlbumPager
 * and a fresh adapter run, while the couple photo pager reads its images from AppSession. onResume
 * rebuilds both pagers from session state and replays any stored profiles result.
 */
package com.bralevex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.EditMyProfileActivity;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.ProfileImage;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.SwipeTouchListener;
import com.bralevex.android.utils.ViewMorphAnimation;
import com.bralevex.android.widget.SquareCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen of the member, with an Edit action in the host activity's toolbar and a swap
 * between the member's profile and a second profile.
 */
public class MyProfileFragment extends BaseFragment {

    @BindView(R.id.couplePhotoPager)
    ViewPager photoPager;
    @BindView(R.id.couplePagerIndicator)
    LinearLayout pagerIndicator;
    @BindView(R.id.couple_layout)
    RelativeLayout coupleLayout;
    @BindView(R.id.content)
    RelativeLayout contentLayout;
    @BindView(R.id.my_profile_layout)
    RelativeLayout profileLayout;
    @BindView(R.id.couple_name)
    TextView coupleName;
    @BindView(R.id.couple_about)
    TextView coupleAbout;
    @BindView(R.id.photo_view)
    ImageView photoView;
    @BindView(R.id.dash)
    View dashView;
    @BindView(R.id.couple_text)
    TextView coupleText;
    @BindView(R.id.userAlbumPager)
    ViewPager mAlbumPager;
    @BindView(R.id.pagerIndicatorUser)
    LinearLayout mAlbumPagerIndicator;
    @BindView(R.id.rightSwiperImage)
    CardView mRightSwiper;
    @BindView(R.id.leftSwiperImage)
    CardView mLeftSwiper;
    @BindView(R.id.swipeTargetAnchorCenter)
    View mSwiperAnchorCenter;
    @BindView(R.id.swipeTargetAnchorLeft)
    View mSwiperAnchorLeft;
    @BindView(R.id.swipeTargetAnchorRight)
    View mSwiperAnchorRight;
    @BindView(R.id.rightSwiperImagePhoto)
    ImageView rightSwiperImage;
    @BindView(R.id.leftSwiperImagePhoto)
    ImageView leftSwiperImage;
    @BindView(R.id.coupleCardLayout)
    SquareCardView coupleCard;

    /**
     * currentProfile starts as the first profile of the response and nextProfile as the second, or
     * null when there is one; refreshSwipers may swap them.
     */
    private UserProfile currentProfile, nextProfile;
    /**
     * Profile whose album is on screen; onResume rebuilds the album from this profile's images.
     */
    private UserProfile displayedProfile;
    /**
     * Card that is current, starting as mRightSwiper; the animate methods set it and both the
     * album page listener and refreshSwipers branch on it.
     */
    private View currentSwiper;
    /**
     * Last album page seen for each card, so that switching back restores it through loadAlbum.
     */
    private int rightPageIndex, leftPageIndex;
    /**
     * Created in onCreateView and refilled in place, so the AlbumPagerAdapter instances always
     * read this same list.
     */
    private ArrayList<String> albumPhotoUrls;

    /**
     * Paints every album dot inactive; selectAlbumIndicator then paints the chosen one green.
     */
    private void resetAlbumIndicators() {
        for (int i = 0; i < mAlbumPagerIndicator.getChildCount(); i++) {
            mAlbumPagerIndicator.getChildAt(i).setBackground(getResources().
                    getDrawable(R.drawable.pager_indicator_inactive_white));
        }
    }

    /**
     * Removes the couple dots so that setupPhotoPager can add a fresh set instead of doubling them
     * on each resume.
     */
    private void clearPhotoIndicatorViews() {
        if (pagerIndicator != null) {
            pagerIndicator.removeAllViews();
        }
    }

    /**
     * Hides both cards and makes the right one current. A tap on the left card goes back to
     * currentProfile, and a tap on the right card shows nextProfile.
     */
    private void setupSwipers() {
        mLeftSwiper.setVisibility(View.GONE);
        mRightSwiper.setVisibility(View.GONE);
        currentSwiper = mRightSwiper;

        mLeftSwiper.setOnTouchListener(new SwipeTouchListener(getActivity()) {

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onTap() {
                // The animation sets currentSwiper before loadAlbum runs. Because the profile is
                // currentProfile, loadAlbum restores rightPageIndex.
                animateToRightSwiper();
                loadAlbum(currentProfile);
                changeProfile(currentProfile, SlideDirection.LEFT_TO_RIGHT, true, null);
                // Recorded so that onResume rebuilds this profile's album.
                displayedProfile = currentProfile;

                TextView editText = ((Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar)).
                        findViewById(R.id.toolbar_right);

                // Edit is shown only while the first profile is on screen; tapping the other card
                // hides it again.
                editText.setVisibility(View.VISIBLE);
            }
        });

        mRightSwiper.setOnTouchListener(new SwipeTouchListener(getActivity()) {

            @Override
            public void onTap() {
                animateToLeftSwiper();
                loadAlbum(nextProfile);
                changeProfile(nextProfile, SlideDirection.RIGHT_TO_LEFT, true, null);
                displayedProfile = nextProfile;

                TextView editText = ((Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar)).
                        findViewById(R.id.toolbar_right);


                editText.setVisibility(View.GONE);
            }

            @Override
            public void onSwipeLeft() {
            }
        });
    }

    /**
     * Does nothing until currentProfile is known, since PhotoPagerAdapter also reports zero pages
     * without it.
     */
    private void setupPhotoPager() {

        if (currentProfile == null) {
            return;
        }

        List<CoupleImage> list = AppSession.getInstance().getCoupleImages();

        // With zero or one couple image no dots are added. With 3 images, 3 dots are added, tagged
        // indicatorIndex0 to indicatorIndex2, and only the first is green.
        if (list == null || list.isEmpty() || list.size() == 1) {
            pagerIndicator.setVisibility(View.INVISIBLE);
        } else {
            pagerIndicator.setVisibility(View.VISIBLE);

            for (int i = 0; i < list.size(); i++) {
                View v = new View(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.pager_indicator_item), (int) getResources().getDimension(R.dimen.pager_indicator_item));
                // Half a dot width on each side, so neighbouring dots sit one full dot width
                // apart.
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
                v.setLayoutParams(layoutParams);
                if (i == 0) {
                    v.setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_green));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
                }
                // selectPhotoIndicator finds the dot by this tag, not by child index.
                v.setTag("indicatorIndex" + i);
                pagerIndicator.addView(v);
            }

        }

        // The previous listener is replaced on every call, and onResume calls this method each time.
        photoPager.clearOnPageChangeListeners();
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPhotoIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Old dots are always removed first. With fewer than 2 URLs the method returns before the
     * listener lines, so the pager keeps whatever listener it had.
     */
    private void setupAlbumPager() {

        mAlbumPagerIndicator.removeAllViews();
        if (albumPhotoUrls.size() < 2) {
            mAlbumPagerIndicator.setVisibility(View.INVISIBLE);
            return;
        } else {
            mAlbumPagerIndicator.setVisibility(View.VISIBLE);

            for (int i = 0; i < albumPhotoUrls.size(); i++) {
                View v = new View(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.pager_indicator_item), (int) getResources().getDimension(R.dimen.pager_indicator_item));
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
                v.setLayoutParams(layoutParams);
                if (i == 0) {
                    v.setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_green));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
                }
                v.setTag("indicatorIndex" + i);
                mAlbumPagerIndicator.addView(v);
            }
        }

        mAlbumPager.clearOnPageChangeListeners();
        mAlbumPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                selectAlbumIndicator(position);
                // Keeps the photo on the card of the profile now shown in step with the selected
                // page. position indexes getImages(), the same list that albumPhotoUrls was built
                // from.
                if (currentSwiper == mRightSwiper) {
                    RequestCreator rc = Picasso.get()
                            .load(currentProfile.getImages().get(position).getAvatarUrl());
                    rc.fit();
                    rc.centerCrop();
                    rc.into(leftSwiperImage);
                } else {
                    RequestCreator rc = Picasso.get()
                            .load(nextProfile.getImages().get(position).getAvatarUrl());
                    rc.fit();
                    rc.centerCrop();
                    rc.into(rightSwiperImage);
                }
                // Stores the page for the current card, so loadAlbum can restore it after a
                // switch.
                if (currentSwiper == mLeftSwiper) {
                    leftPageIndex = position;
                } else if (currentSwiper == mRightSwiper) {
                    rightPageIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The subscription goes into the inherited disposables. A result goes to onProfilesLoaded and
     * a failure goes to showError.
     */
    private void loadProfiles() {

        disposables.add(RestApi.get().getOwnProfileExt()
                .subscribe(MyProfileFragment.this::onProfilesLoaded, MyProfileFragment.this::showError));
    }

    /**
     * Re-enables the Edit action that onCreateView disabled.
     */
    private void onProfilesLoaded(GetProfilesResult response) {


        ((TextView) ((Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar)).
                findViewById(R.id.toolbar_right)).setEnabled(true);

        List<UserProfile> profiles = response.getProfiles();
        List<CoupleImage> couples = response.getCoupleImages();
        // Stored in the session because setupPhotoPager and PhotoPagerAdapter read couple images
        // from there.
        AppSession.getInstance().setCoupleImages(couples);

        // With a null or empty list the content stays hidden and no profile state changes.
        if (profiles != null && !profiles.isEmpty()) {

            contentLayout.setVisibility(View.VISIBLE);

            displayedProfile = currentProfile = profiles.get(0);
            // The partner, for a member in a couple, fills the other card.
            nextProfile = profiles.size() > 1 ? profiles.get(1) : null;
            AppSession.getInstance().setProfile(currentProfile);

            profileLayout.setVisibility(View.VISIBLE);
            coupleLayout.setVisibility(View.GONE);

            // Both cards start hidden with the right card current; refreshSwipers below then
            // shows it when there is a partner.
            setupSwipers();
            // NONE means no slide animation; through refreshSwipers this replaces the inner
            // fragment, loads the album and sets up the cards.
            switchProfile(currentProfile, SlideDirection.NONE, null);
            rightPageIndex = leftPageIndex = 0;

            // A new adapter makes the pager rebuild its pages for the freshly filled
            // albumPhotoUrls.
            mAlbumPager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager()));
            mAlbumPager.getAdapter().notifyDataSetChanged();

            setupAlbumPager();
        }

    }


    /**
     * Clears all couple dots, then lights the one whose tag matches. For example, position 2
     * lights the dot tagged indicatorIndex2.
     */
    private void selectPhotoIndicator(int position) {
        resetPhotoIndicators();
        for (int i = 0; i < pagerIndicator.getChildCount(); i++) {
            if (((String) pagerIndicator.getChildAt(i).getTag()).equals("indicatorIndex" + position)) {
                pagerIndicator.getChildAt(i).setBackground(getResources().
                        getDrawable(R.drawable.pager_indicator_active_green));
                break;
            }
        }
    }

    private void selectAlbumIndicator(int position) {
        resetAlbumIndicators();
        for (int i = 0; i < mAlbumPagerIndicator.getChildCount(); i++) {
            if (mAlbumPagerIndicator.getChildAt(i).getTag().equals("indicatorIndex" + position)) {
                mAlbumPagerIndicator.getChildAt(i).setBackground(getResources().
                        getDrawable(R.drawable.pager_indicator_active_green));
                break;
            }
        }
    }

    /**
     * Full switch path: refreshes the cards as well as the inner fragment.
     */
    private void switchProfile(UserProfile profile, SlideDirection direction, OnProfileSelectedListener listener) {

        changeProfile(profile, direction, false, listener);
    }

    /**
     * With individual true only the inner fragment and album change, which the card taps use. With
     * false, refreshSwipers also reloads and shows the cards.
     */
    private void changeProfile(UserProfile profile, SlideDirection direction, boolean individual, OnProfileSelectedListener listener) {

        if (individual) {
            showProfileFragment(profile, direction, listener);
        } else {
            refreshSwipers(direction, listener);
        }
    }

    /**
     * profile and its image list must be non-null. The URLs are copied into the shared list, then
     * the dots are rebuilt, then a new adapter is set.
     */
    private void loadAlbum(UserProfile profile) {

        List<ProfileImage> list = profile.getImages();

        albumPhotoUrls.clear();
        for (ProfileImage pi : list) {
            albumPhotoUrls.add(pi.getAvatarUrl());
        }
        setupAlbumPager();
        mAlbumPager.removeAllViews();
        mAlbumPager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager()));
        mAlbumPager.getAdapter().notifyDataSetChanged();
        // Returning to currentProfile restores rightPageIndex; any other profile gets
        // leftPageIndex.
        if (profile == currentProfile) {
            mAlbumPager.setCurrentItem(rightPageIndex);
        } else {
            mAlbumPager.setCurrentItem(leftPageIndex);
        }
    }

    /**
     * The left card is placed on the centre anchor at its size and shrinks to the left anchor in
     * 500 ms. The right card grows from its place to the centre. Their corner radii swap between
     * big and small. The album pager is hidden during the move and shown again when the right
     * card's animation ends.
     */
    private void animateToLeftSwiper() {
        float startX, startY, startW, startH;


        startW = mSwiperAnchorCenter.getWidth();
        startH = mSwiperAnchorCenter.getHeight();
        startX = mSwiperAnchorCenter.getX();
        startY = mSwiperAnchorCenter.getY();

        mLeftSwiper.setX(startX);
        mLeftSwiper.setY(startY);

        // Raised so the morphing card draws above its siblings.
        mLeftSwiper.getParent().bringChildToFront(mLeftSwiper);
        mLeftSwiper.getLayoutParams().width = (int) startW;
        mLeftSwiper.getLayoutParams().height = (int) startH;
        mLeftSwiper.setVisibility(View.VISIBLE);

        mAlbumPager.setVisibility(View.INVISIBLE);

        ViewMorphAnimation leftAnimation = new ViewMorphAnimation(mLeftSwiper, mSwiperAnchorLeft.getWidth(),
                mSwiperAnchorLeft.getHeight(), mSwiperAnchorLeft.getX(), mSwiperAnchorLeft.getY(), 500);

        ViewMorphAnimation rightAnimation = new ViewMorphAnimation(mRightSwiper, mSwiperAnchorCenter.getWidth(),
                mSwiperAnchorCenter.getHeight(), mSwiperAnchorCenter.getX(), mSwiperAnchorCenter.getY(), 500);

        rightAnimation.setCornerRadius(getResources()
                .getDimension(R.dimen.swiper_image_corner_radius_big), getResources().getDimension(R.dimen.swiper_image_corner_radius_small));
        leftAnimation.setCornerRadius(getResources()
                .getDimension(R.dimen.swiper_image_corner_radius_small), getResources().getDimension(R.dimen.swiper_image_corner_radius_big));

        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAlbumPager.setVisibility(View.VISIBLE);
                mRightSwiper.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mLeftSwiper.startAnimation(leftAnimation);
        mRightSwiper.startAnimation(rightAnimation);

        // Set at once rather than at the animation's end, so a page change during the move already
        // updates the right card's photo.
        currentSwiper = mLeftSwiper;
    }

    /**
     * Mirror of animateToLeftSwiper: the right card shrinks from the centre to the right anchor,
     * the left card grows to the centre, and the left card is hidden at the end.
     */
    private void animateToRightSwiper() {
        float startX, startY, startW, startH;

        startW = mSwiperAnchorCenter.getWidth();
        startH = mSwiperAnchorCenter.getHeight();
        startX = mSwiperAnchorCenter.getX();
        startY = mSwiperAnchorCenter.getY();

        mRightSwiper.setX(startX);
        mRightSwiper.setY(startY);

        mRightSwiper.getParent().bringChildToFront(mRightSwiper);
        mRightSwiper.getLayoutParams().width = (int) startW;
        mRightSwiper.getLayoutParams().height = (int) startH;
        mRightSwiper.setVisibility(View.VISIBLE);

        mAlbumPager.setVisibility(View.INVISIBLE);

        ViewMorphAnimation leftAnimation = new ViewMorphAnimation(mLeftSwiper, mSwiperAnchorCenter.getWidth(),
                mSwiperAnchorCenter.getHeight(), mSwiperAnchorCenter.getX(), mSwiperAnchorCenter.getY(), 500);

        ViewMorphAnimation rightAnimation = new ViewMorphAnimation(mRightSwiper, mSwiperAnchorRight.getWidth(),
                mSwiperAnchorRight.getHeight(), mSwiperAnchorRight.getX(), mSwiperAnchorRight.getY(), 500);

        leftAnimation.setCornerRadius(getResources().getDimension(R.dimen.swiper_image_corner_radius_big),
                getResources().getDimension(R.dimen.swiper_image_corner_radius_small));
        rightAnimation.setCornerRadius(getResources().getDimension(R.dimen.swiper_image_corner_radius_small),
                getResources().getDimension(R.dimen.swiper_image_corner_radius_big));

        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAlbumPager.setVisibility(View.VISIBLE);
                mLeftSwiper.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mLeftSwiper.startAnimation(leftAnimation);
        mRightSwiper.startAnimation(rightAnimation);

        currentSwiper = mRightSwiper;
    }

    /**
     * Always replaces the inner fragment with currentProfile and hides both cards. With a second
     * profile, if the left card was current the two profiles swap; for example current A and next
     * B become current B and next A. The left card then shows currentProfile, the right card shows
     * nextProfile, and only currentSwiper is made visible.
     */
    private void refreshSwipers(SlideDirection direction, OnProfileSelectedListener listener) {
        showProfileFragment(currentProfile, direction, listener);
        mLeftSwiper.setVisibility(View.GONE);
        mRightSwiper.setVisibility(View.GONE);
        if (nextProfile != null) {
            if (currentSwiper == mLeftSwiper) {
                UserProfile temp = currentProfile;
                currentProfile = nextProfile;
                nextProfile = temp;
            }

            RequestCreator rc = Picasso.get()
                    .load(currentProfile.getAvatarLargeUrl());
            rc.fit();
            rc.centerCrop();
            rc.into(leftSwiperImage);

            rc = Picasso.get()
                    .load(nextProfile.getAvatarLargeUrl());
            rc.fit();
            rc.centerCrop();
            rc.into(rightSwiperImage);
            currentSwiper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the activity's fragment manager, not the child one. direction picks the slide pair, and
     * NONE adds none. The album loads and the listener runs before the commit.
     */
    private void showProfileFragment(UserProfile profile, SlideDirection direction, OnProfileSelectedListener listener) {

        MyProfileInnerFragment fragment = new MyProfileInnerFragment();
        fragment.setProfile(profile);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (direction) {
            case LEFT_TO_RIGHT:
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case RIGHT_TO_LEFT:
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case NONE:
                break;
        }

        loadAlbum(profile);

        if (listener != null) {
            listener.onProfileSelected(profile);
        }

        // The commit allows state loss, so it also applies after the activity's state has been
        // saved. Any other exception is dropped and the previous inner fragment stays.
        try {
            transaction.replace(R.id.infoHolderPrimary, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Paints every couple dot inactive before one is relit.
     */
    private void resetPhotoIndicators() {
        for (int i = 0; i < pagerIndicator.getChildCount(); i++) {
            pagerIndicator.getChildAt(i).setBackground(getResources().
                    getDrawable(R.drawable.pager_indicator_inactive_white));
        }
    }

    /**
     * Clears the stored profiles result, so onResume only replays a result stored after this view
     * was made. Edit is disabled until profiles load, and the content stays hidden until a profile
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupToolbar();
        View view = inflater.inflate(R.layout.fragment_myprofile, container, false);

        ButterKnife.bind(this, view);

        AppSession.getInstance().setProfilesResult(null);
        loadProfiles();

        TextView editText = ((Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar)).
                findViewById(R.id.toolbar_right);

        editText.setText(R.string.edit);
        editText.setVisibility(View.VISIBLE);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditMyProfileActivity.class);
                startActivity(intent);
            }
        });
        editText.setEnabled(false);

        contentLayout.setVisibility(View.GONE);

        // Created before the album adapter is set, because getCount reads its size.
        albumPhotoUrls = new ArrayList<>();

        photoPager.setAdapter(new PhotoPagerAdapter(getChildFragmentManager()));

        mAlbumPager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager()));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the profile from the session, which may now hold a newer copy.
        currentProfile = AppSession.getInstance().getProfile();

        // Rebuilds the couple pager from the first page, with fresh dots, and resets both saved
        // album pages.
        if (photoPager != null && photoPager.getAdapter() != null) {
            photoPager.getAdapter().notifyDataSetChanged();
            photoPager.setCurrentItem(0);
            clearPhotoIndicatorViews();
            setupPhotoPager();
            rightPageIndex = leftPageIndex = 0;
        }

        if ((mAlbumPager != null) && (mAlbumPager.getAdapter() != null)) {
            if (displayedProfile != null) {
                // When ids match, the session copy replaces the displayed one, so its current
                // images are shown.
                if (displayedProfile.getId() == currentProfile.getId()) {
                    displayedProfile = currentProfile;
                }
                List<ProfileImage> list = displayedProfile.getImages();
                albumPhotoUrls.clear();
                for (ProfileImage pi : list) {
                    albumPhotoUrls.add(pi.getAvatarUrl());
                }
                mAlbumPager.getAdapter().notifyDataSetChanged();
                mAlbumPager.setCurrentItem(0);
                resetAlbumIndicators();
                setupAlbumPager();
            }
        }

        // Reloads the card photos with the current large avatars.
        if (currentProfile != null) {
            RequestCreator rc = Picasso.get()
                    .load(currentProfile.getAvatarLargeUrl());
            rc.fit();
            rc.centerCrop();
            rc.into(leftSwiperImage);
        }

        if (nextProfile != null) {
            RequestCreator rc = Picasso.get()
                    .load(nextProfile.getAvatarLargeUrl());
            rc.fit();
            rc.centerCrop();
            rc.into(rightSwiperImage);
        }

        // A stored result is applied as if it had just arrived from the network.
        if (AppSession.getInstance().getProfilesResult() != null) {
            onProfilesLoaded(AppSession.getInstance().getProfilesResult());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Maps to the slide animation pair in showProfileFragment.
     */
    private enum SlideDirection {
        NONE,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
    }

    /**
     * Called with the shown profile before the fragment commit; every caller in this class passes
     * null.
     */
    private interface OnProfileSelectedListener {

        void onProfileSelected(UserProfile profile);
    }

    /**
     * Couple photo pages taken from AppSession; the count is 0 without currentProfile or a list.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        private PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // pages are recreated on every notifyDataSetChanged
        }

        @Override
        public Fragment getItem(int position) {
            // position must be within the session list, which getCount bounds.
            return ImageFragment.newInstance(AppSession.getInstance().getCoupleImages().get(position).getAvatarUrl());
        }

        @Override
        public int getCount() {

            if (currentProfile == null) {
                return 0;
            }

            List<CoupleImage> list = AppSession.getInstance().getCoupleImages();

            return list == null ? 0 : list.size();
        }
    }

    /**
     * Reads albumPhotoUrls live, so after each refill notifyDataSetChanged or a new adapter is
     * needed for the count to change.
     */
    private class AlbumPagerAdapter extends FragmentStatePagerAdapter {

        private AlbumPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // pages are recreated on every notifyDataSetChanged
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoPageFragment.newInstance(albumPhotoUrls.get(position));
        }

        @Override
        public int getCount() {
            return albumPhotoUrls.size();
        }
    }
}
