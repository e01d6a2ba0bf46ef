/*
 * Runs when the poke image's slide-in ends. After a 500 ms pause it starts the fade-out animation
 * that the fragment handed in, on the message, the bar and the image. The listener on that
 * fade-out then resets the views and starts the next round. Both the callback and the delayed task
 * return early once the fragment has no activity, which ends the loop.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.TextView;

class PokeFadeInListener implements AnimationListener {
    final SwiperFragment fragment;
	final View animView;
	final Animation fadeOutAnimation;
	final TextView pokeMessage;
	final ImageView pokeImage;

	PokeFadeInListener(SwiperFragment fragment, View animView, Animation fadeOutAnimation, TextView pokeMessage, ImageView pokeImage) {
		this.fragment = fragment;
		this.animView = animView;
		this.fadeOutAnimation = fadeOutAnimation;
		this.pokeMessage = pokeMessage;
		this.pokeImage = pokeImage;
	}

	@Override
    public void onAnimationEnd(Animation animation) {
		if (fragment.getActivity() == null)
			return;
		animView.postDelayed(new Runnable() {
			@Override
			public void run() {
                if (fragment.getActivity() == null)
                    return;

				// Fill-after keeps the views faded out until the next playPokeAnimation round
				// clears and restarts them.
				fadeOutAnimation.setFillAfter(true);
				fadeOutAnimation.setDuration(500);
				pokeMessage.startAnimation(fadeOutAnimation);
				animView.startAnimation(fadeOutAnimation);
				pokeImage.startAnimation(fadeOutAnimation);
				animView.startAnimation(fadeOutAnimation);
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
