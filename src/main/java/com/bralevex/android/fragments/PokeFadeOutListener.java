/*
 * Runs when the poke fade-out ends. It collapses the bar to zero width and puts the image's left
 * margin back to -3dp, which are the start values that playPokeAnimation animates from. Then it
 * calls playPokeAnimation on the same card 500 ms later, so the poke highlight loops for as long
 * as the fragment stays attached.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bralevex.android.utils.Utils;

class PokeFadeOutListener implements AnimationListener {
    final SwiperFragment fragment;
	final View animView;
	final ImageView pokeImage;
	final RelativeLayout pokeLayout;
	final View root;

	PokeFadeOutListener(SwiperFragment fragment, View animView, ImageView pokeImage, RelativeLayout pokeLayout, View root) {
		this.fragment = fragment;
		this.animView = animView;
		this.pokeImage = pokeImage;
		this.pokeLayout = pokeLayout;
		this.root = root;
	}

	@Override
    public void onAnimationEnd(Animation animation) {
		if (fragment.getActivity() == null)
			return;
		LayoutParams params = (LayoutParams) animView.getLayoutParams();
		params.width = 0;
		LayoutParams paramsImg = (LayoutParams) pokeImage.getLayoutParams();
		paramsImg.leftMargin = Utils.dpToPx(fragment.getResources(), -3);
		// Editing the params objects in place has no effect until a layout pass, so one request on
		// the container covers both the bar and the image.
		pokeLayout.requestLayout();

		animView.postDelayed(new Runnable() {
			@Override
			public void run() {
				fragment.playPokeAnimation(root);
			}
		}, 500);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
		// nothing to do
    }

    @Override
    public void onAnimationStart(Animation animation) {
		// nothing to do
    }
}
