/*
 * Fills the view fields of MyProfileFragment by looking up each id in the inflated layout and
 * casting it to the field's type, using the same ids as its @BindView annotations. The lookups are
 * the required kind, so a missing id fails at binding time instead of leaving a null field.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;
import com.bralevex.android.widget.SquareCardView;

/**
 * Holds no state of its own; all work happens in the constructor.
 */
public class MyProfileFragment_ViewBinding implements Unbinder {

    @UiThread
    public MyProfileFragment_ViewBinding(final MyProfileFragment target, View view) {

        // The quoted field name is only used to describe the field if the lookup fails.
        target.photoPager = Utils.findRequiredViewAsType(view, R.id.couplePhotoPager, "field \'photoPager\'", ViewPager.class);
        target.pagerIndicator = Utils.findRequiredViewAsType(view, R.id.couplePagerIndicator, "field \'pagerIndicator\'", LinearLayout.class);
        target.coupleLayout = Utils.findRequiredViewAsType(view, R.id.couple_layout, "field \'coupleLayout\'", RelativeLayout.class);
        target.contentLayout = Utils.findRequiredViewAsType(view, R.id.content, "field \'contentLayout\'", RelativeLayout.class);
        target.profileLayout = Utils.findRequiredViewAsType(view, R.id.my_profile_layout, "field \'profileLayout\'", RelativeLayout.class);
        target.coupleName = Utils.findRequiredViewAsType(view, R.id.couple_name, "field \'coupleName\'", TextView.class);
        target.coupleAbout = Utils.findRequiredViewAsType(view, R.id.couple_about, "field \'coupleAbout\'", TextView.class);
        target.photoView = Utils.findRequiredViewAsType(view, R.id.photo_view, "field \'photoView\'", ImageView.class);
        // dashView and the three anchors are plain View fields, so these lookups need no cast.
        target.dashView = Utils.findRequiredView(view, R.id.dash, "field \'dashView\'");
        target.coupleText = Utils.findRequiredViewAsType(view, R.id.couple_text, "field \'coupleText\'", TextView.class);
        target.mAlbumPager = Utils.findRequiredViewAsType(view, R.id.userAlbumPager, "field \'mAlbumPager\'",
                ViewPager.class);
        target.mAlbumPagerIndicator = Utils.findRequiredViewAsType(view, R.id.pagerIndicatorUser, "field \'mAlbumPagerIndicator\'",
                LinearLayout.class);
        target.mRightSwiper = Utils.findRequiredViewAsType(view, R.id.rightSwiperImage, "field \'mRightSwiper\'",
                CardView.class);
        target.mLeftSwiper = Utils.findRequiredViewAsType(view, R.id.leftSwiperImage, "field \'mLeftSwiper\'",
                CardView.class);
        target.mSwiperAnchorCenter = Utils.findRequiredView(view, R.id.swipeTargetAnchorCenter, "field \'mSwiperAnchorCenter\'");
        target.mSwiperAnchorLeft = Utils.findRequiredView(view, R.id.swipeTargetAnchorLeft, "field \'mSwiperAnchorLeft\'");
        target.mSwiperAnchorRight = Utils.findRequiredView(view, R.id.swipeTargetAnchorRight, "field \'mSwiperAnchorRight\'");
        target.rightSwiperImage = Utils.findRequiredViewAsType(view, R.id.rightSwiperImagePhoto, "field \'rightSwiperImage\'",
                ImageView.class);
        target.leftSwiperImage = Utils.findRequiredViewAsType(view, R.id.leftSwiperImagePhoto, "field \'leftSwiperImage\'",
                ImageView.class);
        target.coupleCard = Utils.findRequiredViewAsType(view, R.id.coupleCardLayout, "field \'coupleCard\'", SquareCardView.class);
    }

    /**
     * Leaves every bound field set and does nothing else.
     */
    @Override
    public void unbind() {
    }
}
