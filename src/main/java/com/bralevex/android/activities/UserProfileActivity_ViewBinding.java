/*
 * Binds UserProfileActivity's annotated fields to views looked up by id in the given source view.
 * Each required lookup fails immediately if its id is absent, and most also fail on the wrong
 * type. The quoted field name is used in that failure message.
 */
package com.bralevex.android.activities;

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

public class UserProfileActivity_ViewBinding implements Unbinder {
  /**
   * Must run on the UI thread after the activity's layout is inflated into source. The order of
   * the assignments has no effect, since each lookup is independent.
   */
  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    target.coupleCard = Utils.findRequiredViewAsType(source, R.id.coupleCardLayout, "field 'coupleCard'", CardView.class);
    target.photoPager = Utils.findRequiredViewAsType(source, R.id.couplePhotoPager, "field 'photoPager'", ViewPager.class);
    target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.couplePagerIndicator, "field 'pagerIndicator'", LinearLayout.class);
    target.coupleLayout = Utils.findRequiredViewAsType(source, R.id.couple_layout, "field 'coupleLayout'", RelativeLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentLayout'", RelativeLayout.class);
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.my_profile_layout, "field 'profileLayout'", RelativeLayout.class);
    target.suggestedLayout = Utils.findRequiredViewAsType(source, R.id.suggested_layout, "field 'suggestedLayout'", RelativeLayout.class);
    target.coupleName = Utils.findRequiredViewAsType(source, R.id.couple_name, "field 'coupleName'", TextView.class);
    target.coupleAbout = Utils.findRequiredViewAsType(source, R.id.couple_about, "field 'coupleAbout'", TextView.class);
    target.mAlbumPager = Utils.findRequiredViewAsType(source, R.id.userAlbumPager, "field 'mAlbumPager'", ViewPager.class);
    target.mAlbumPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pagerIndicatorUser, "field 'mAlbumPagerIndicator'", LinearLayout.class);
    target.mRightSwiper = Utils.findRequiredViewAsType(source, R.id.rightSwiperImage, "field 'mRightSwiper'", CardView.class);
    target.mLeftSwiper = Utils.findRequiredViewAsType(source, R.id.leftSwiperImage, "field 'mLeftSwiper'", CardView.class);
    // These three anchors are bound as plain View, so their type is not checked.
    target.mSwiperAnchorCenter = Utils.findRequiredView(source, R.id.swipeTargetAnchorCenter, "field 'mSwiperAnchorCenter'");
    target.mSwiperAnchorLeft = Utils.findRequiredView(source, R.id.swipeTargetAnchorLeft, "field 'mSwiperAnchorLeft'");
    target.mSwiperAnchorRight = Utils.findRequiredView(source, R.id.swipeTargetAnchorRight, "field 'mSwiperAnchorRight'");
    target.rightSwiperImage = Utils.findRequiredViewAsType(source, R.id.rightSwiperImagePhoto, "field 'rightSwiperImage'", ImageView.class);
    target.leftSwiperImage = Utils.findRequiredViewAsType(source, R.id.leftSwiperImagePhoto, "field 'leftSwiperImage'", ImageView.class);
    target.suggestedText = Utils.findRequiredViewAsType(source, R.id.suggested_text, "field 'suggestedText'", TextView.class);
    target.suggestedOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'suggestedOk'", ImageView.class);
    target.suggestedCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'suggestedCancel'", ImageView.class);
  }

  /**
   * Leaves every bound field set; nothing is cleared on unbind.
   */
  @Override
  public void unbind() {
  }
}
