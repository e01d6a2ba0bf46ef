/*
 * Drives a card-swiping browse screen. It loads user profiles from the REST API into a queue,
 * shows the head of the queue on a SwipeCardView, and turns swipes and button taps into like,
 * dislike, poke and rewind requests. Loading starts when location is enabled and permitted and
 * tutorial flag 4 is set: the location is sent first, then fetchProfiles runs five seconds later.
 * Swipe target callbacks pop the queue head into rewindProfile, and the finished-swipe callbacks
 * read it back, show the next card and call the API. When the queue drains, emptyReason picks the
 * follow-up screen; users with no plan also get a timed interstitial ad.
 */
package com.bralevex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.activities.BaseActivity;
import com.bralevex.android.activities.SearchActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.events.CoupleInviteEvent;
import com.bralevex.android.events.FlagEvent;
import com.bralevex.android.events.LogoutEvent;
import com.bralevex.android.events.ProfileHolder;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.WindowFocusListener;
import com.bralevex.android.network.BrowseResult;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.network.retrofit.dto.Response;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.LocationTracker;
import com.bralevex.android.widget.SwipeCardView;
import com.bralevex.android.widget.SwipeCardView.OnSwipeMoveListener;
import com.bralevex.android.widget.SwipeCardView.OnSwipeTargetListener;
import com.bralevex.android.widget.SwipeCardView.OnSwipedListener;
import com.bralevex.android.widget.SwipeCardView.OnTapListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

/**
 * The handlers treat the head of profileQueue as the profile on the current card, so any code that
 * reorders the queue must keep it in step with currentCard.
 */
public class SwiperFragment extends BaseFragment implements WindowFocusListener {

	// State variables
	private RelativeLayout messageLayout;
	/**
	 * The inflated layout; nearly every helper looks its views up here, so those helpers may only
	 * run after onCreateView.
	 */
	private View rootView;
	/**
	 * The card being shown. initSwiper replaces it and carries the old card's touch lock over to
	 * the new one.
	 */
	private SwipeCardView currentCard;
	/**
	 * Profiles still to show, head first. It is also stored in AppSession so refreshState can
	 * resume from it.
	 */
	private List<UserProfile> profileQueue;
	/**
	 * Every profile queued since the last full browse. mergeProfiles uses it to drop repeats from
	 * later refreshes, and swipes do not shrink it.
	 */
	private List<UserProfile> seenProfiles;
	/**
	 * Set while a card animation or a fetchMoreProfiles request runs. All five control button
	 * handlers return early while it is true.
	 */
	private boolean swipeInProgress = false;
	/**
	 * True from onCreateView until the next onResume, so that first onResume skips the location
	 * and refresh steps onCreateView has already done.
	 */
	private boolean justCreated = false;

	/**
	 * The profile last taken off the queue by a swipe. The onSwiped handlers read it as the liked
	 * or disliked profile, and the back button restores it; null leaves nothing to rewind.
	 */
	UserProfile rewindProfile;
	/**
	 * True once a poke has succeeded for the current card. A right swipe then sends no separate
	 * like and leaves nothing to rewind.
	 */
	private boolean pokeSent;
	/**
	 * Sent with the rewind request: 1 after a left swipe or a completed rewind, 2 after a right
	 * swipe without a poke, and 0 when reset.
	 */
	int rewindState = 0;
	/**
	 * Whether the location has been sent or is being sent. onResume only sends it again while this
	 * is false.
	 */
	boolean locationRequested = false;
	/**
	 * Armed by a browse result when the verified-only setting is on and browseCount is at most
	 * 125. The dialog then appears once the queue is empty.
	 */
	private boolean needsVerifyDialog = false;
	/**
	 * Taken from the first browse result that arrives while this is still zero. It is raised to
	 * 126 when the verify dialog is armed, so the <= 125 test never passes again.
	 */
	private int browseCount = 0;

	// Layout params for new swiper cards
	private RelativeLayout.LayoutParams cardLayoutParams;

	// Ad related objects
	private InterstitialAd interstitialAd;
	/**
	 * Counts 180 seconds between interstitial ads. onResume creates it, and onPause and onStop
	 * cancel it.
	 */
	private CountDownTimer adTimer;
	/**
	 * Set when an ad finishes loading and cleared after an ad closes.
	 */
	private boolean adLoaded;
	/**
	 * Set when the timer runs out before an ad is ready, so that onAdLoaded shows the ad at once.
	 * Pause and resume both clear it.
	 */
	private boolean showAdWhenLoaded;

	/**
	 * What to do when the queue runs out, taken from the flags of the last browse result.
	 */
	private enum EmptyReason {
		NO_SUGESTIONS_DROP_DISLIKES,
		NO_SUGGESTIONS_REQUEST_NEW,
		NO_SUGGESTIONS_TRY_LATER
	}

	/**
	 * Starts as REQUEST_NEW, so an empty queue before any browse result leads to a fetch.
	 */
	private EmptyReason emptyReason = EmptyReason.NO_SUGGESTIONS_REQUEST_NEW;

	/**
	 * Called by bindCard when the card's image step is done. The shown code passes true even when
	 * the image fails, so a broken URL still reveals the card.
	 */
	private interface ReadyCallback {
		void onReady(boolean isReady);
	}

    // Runnable to fetch new profiles
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Posted on the app handler five seconds after the location is sent. Each post is
            // preceded by removeCallbacks, so only one fetch is ever pending.
            fetchProfiles();
        }
    };

    // Runnable to retry setting the location
    private Runnable locationRetryTask = new Runnable() {
        // Runs once, two seconds after a null location. It either sends the location and schedules
        // a fetch, or shows the no-location screen; it does not post itself again.
        @Override
        public void run() {
            // Get location
            final Location location = LocationTracker.getInstance().getLocation();

            if (location != null) {
                // On success onLocationSet resets the queue; on failure onLocationError clears
                // locationRequested so the location can be sent again.
                disposables.add(RestApi.get().setLocation(location.getLatitude(), location.getLongitude())
                        .subscribe(
                                () -> onLocationSet(),
                                error -> onLocationError(error)
                        )
                );

                // Removing first keeps a single pending refresh even when the location is sent
                // more than once.
                BralevexApp.getHandler().removeCallbacks(refreshTask);
                BralevexApp.getHandler().postDelayed(refreshTask, 5000L);
            } else {
                // Hide spinner
                hideSpinner();

                // Show no location message
                showNoLocationMessage();

                // Hide Confirm/Cancel controlBar
                rootView.findViewById(R.id.controlLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.controlBackground).setVisibility(View.GONE);
                rootView.findViewById(R.id.swiperHolder).setVisibility(View.GONE);

	            // Hide search
	            setSearchVisible(false);
            }
        }
    };

    /**
     * Restores the last swiped profile after a successful rewind request or a rewind result from
     * the profile screen, redrawing it without animation. rewindProfile must be non-null on entry;
     * afterwards it is null and rewindState is 1.
     */
    private void rewindToPrevious() {
		// Index 0 makes it both the profile the new card shows and the one the next swipe callback
		// removes.
		profileQueue.add(0, rewindProfile);

		// Hide spinner
		hideSpinner();

		// Hide action selection
		rootView.findViewById(R.id.swiperActionSelectionLayout).setVisibility(View.INVISIBLE);

		// Hide try again button
		rootView.findViewById(R.id.again).setVisibility(View.INVISIBLE);

		((TextView) rootView.findViewById(R.id.swiperBackgroundMessage)).setVisibility(View.GONE);

		messageLayout.setVisibility(View.GONE);
		// This runs while rewindProfile is still set, so setControlsEnabled enables the back
		// button; the colour filter at the end only dims it, and its handler does nothing while
		// rewindProfile is null.
		setControlsEnabled(true);
		reinitSwiper(rewindProfile);
		rewindProfile = null;

		rewindState = 1;

		((ImageButton) rootView.findViewById(R.id.backButton)).setColorFilter(Color.argb(127, 0, 0, 0), Mode.DST_OUT);
	}

    /**
     * Opens the profile screen for the session's first profile with request code 1, passing along
     * the rewind target and state. The answer comes back in onActivityResult, and nothing happens
     * when the session list is empty.
     */
    private void openProfile() {
		if (!AppSession.getInstance().getProfiles().isEmpty()) {
			UserProfileActivity.startProfileForResult(this, AppSession.getInstance().getProfiles().get(0), false, true, true, 1, rewindProfile != null, rewindProfile, rewindState);
		}
	}

    /**
     * Used for the next card after a swipe: animated with the forward pulse, and the old card is
     * left for its swipe handler to remove.
     */
    private void showProfile(UserProfile profile) {
		initSwiper(profile, true, false);
	}

    /**
     * Builds a fresh SwipeCardView, adds it hidden to the holder, binds the buttons and content,
     * and reveals the card once bindCard reports ready. With animate false the old card is removed
     * first and the new one appears at once; with animate true the old card stays until its own
     * swipe callback removes it. reverse selects pulse_reverse instead of pulse.
     */
    private void initSwiper(final UserProfile profile, boolean animate, final boolean reverse) {

		// Hide spinner
		hideSpinner();

		// Clear current swiper view
		if (currentCard != null && !animate) {
			((ViewGroup) currentCard.getParent()).removeView(currentCard);
		}

		// Hide background text
		rootView.findViewById(R.id.swiperBackgroundMessage).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.swiperHolder).setVisibility(View.VISIBLE);

		// The old card's touch lock is copied over. It is cleared when the reveal animation ends
		// or when bindCard reports not ready.
		boolean disableTouch = false;
		if (currentCard != null) {
			disableTouch = currentCard.isTouchDisabled();
		}

		currentCard = new SwipeCardView(getContext(), null);
		currentCard.setDisableTouch(disableTouch);

		// Kept hidden until the reveal animation starts, so the card does not show before its
		// image is loaded.
		currentCard.setVisibility(View.INVISIBLE);
		currentCard.setLayoutParams(cardLayoutParams);
		((ViewGroup) rootView.findViewById(R.id.swiperHolder)).addView(currentCard);

        // The buttons are rebound for every card because their listeners capture the card.
        bindSwipeButtons(rootView, currentCard);
		bindCard(currentCard, profile, new ReadyCallback() {
			@Override
			public void onReady(boolean ready) {
				// The image loads asynchronously, so the fragment may be detached by the time this
				// runs.
				if (!isAdded()) {
					return;
				}

				if (ready) {
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);

					if (reverse) {
						fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_reverse);
					}

					// The end of the reveal animation is what clears swipeInProgress after a
					// swipe, letting the buttons work again.
					fadeOutAnimation.setAnimationListener(new AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							swipeInProgress = false;
							currentCard.setDisableTouch(false);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
							currentCard.setVisibility(View.VISIBLE);
						}
					});

					if (animate) {
						currentCard.startAnimation(fadeOutAnimation);
					} else {
						currentCard.setVisibility(View.VISIBLE);
					}
				} else {
					// No reveal animation will run in this case, so the lock is released right
					// away.
					swipeInProgress = false;
					currentCard.setDisableTouch(false);
				}
			}
		});
	}

    /**
     * Replaces the current card in place with no animation; rewindToPrevious uses it.
     */
    private void reinitSwiper(final UserProfile profile) {
		initSwiper(profile, false, false);
	}

    /**
     * Drops the first queued profile whose id equals the swiped profile's couple id, so the
     * partner card of a couple is not shown next. It does nothing for a null profile, a profile
     * with no couple, or a null queue. The break right after remove stops the for-each loop before
     * its iterator sees the changed list.
     */
    private void removeFromQueue(UserProfile profile) {
		if (profile != null && profile.getCouple() != null && profileQueue != null) {
			for (UserProfile p : profileQueue) {
				if (p.getId() == profile.getCouple().getId()) {
					profileQueue.remove(p);
					break;
				}
			}
		}
	}

    /**
     * Plays one round of the poke highlight over 500 ms. The message fades in, anim_view widens
     * from 0 to the container width plus 24dp, and the image slides its left margin from -3dp to
     * 2dp while fading in. The image's listener starts the fade-out, and the fade-out's listener
     * resets the sizes and calls this method again from PokeFadeOutListener.
     */
    final void playPokeAnimation(View swipeView) {
		RelativeLayout pokeContainer = (RelativeLayout) swipeView.findViewById(R.id.pokeLayout);
		final ImageView pokeImage = (ImageView) swipeView.findViewById(R.id.poke_img);
		final TextView pokeMessage = (TextView) swipeView.findViewById(R.id.poke_msg);
		final View animView = swipeView.findViewById(R.id.anim_view);
		final View root = swipeView;
		// Hiding, clearing and then showing again drops whatever the previous round left on these
		// views before the new animations start.
		pokeContainer.setVisibility(View.INVISIBLE);
		animView.setVisibility(View.INVISIBLE);

		pokeContainer.clearAnimation();
		pokeMessage.clearAnimation();
		animView.clearAnimation();
		pokeImage.clearAnimation();

		pokeContainer.setVisibility(View.VISIBLE);
		animView.setVisibility(View.VISIBLE);

		// Checked after the reset, so the views are still cleared when the fragment is detached,
		// but no new round starts and the loop ends.
		if (getActivity() == null) {
			return;
		}

		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		// fadeOut is not started here; PokeFadeInListener starts it when the slide-in ends.
		fadeOut.setAnimationListener(new PokeFadeOutListener(this, animView, pokeImage, pokeContainer, root));

		// Fill-after keeps the faded-in state after the 500 ms instead of snapping back to the
		// layout values.
		fadeIn.setFillAfter(true);
		fadeIn.setDuration(500);
		pokeMessage.startAnimation(fadeIn);
		animView.startAnimation(fadeIn);

		WidthAnimation mAnimation = new WidthAnimation(animView);
		mAnimation.setDuration(500);
		// The target width is the container width plus 24dp in pixels: if dpToPx maps 24 to 72, a
		// 300 px container gives 372 px. The height is pinned to the container height.
		mAnimation.setWidthRange(0, pokeContainer.getWidth() + Utils.dpToPx(getResources(), 24), pokeContainer.getHeight());
		mAnimation.setFillAfter(true);
		animView.startAnimation(mAnimation);

		MarginAnimation mpAnimation = new MarginAnimation(pokeImage);
		mpAnimation.setDuration(500);
		mpAnimation.setMarginRange(Utils.dpToPx(getResources(), -3), Utils.dpToPx(getResources(), 2));
		// The round continues from this listener, not from the width or fade animations.
		mpAnimation.setAnimationListener(new PokeFadeInListener(this, animView, fadeOut, pokeMessage, pokeImage));
		pokeImage.startAnimation(mpAnimation);
	}

    /**
     * Shows the control bar in both cases. Enabling clears the filters and enables all five
     * buttons; disabling dims and disables them. The back button is then set from rewindProfile:
     * it stays disabled when there is no rewind target, and stays enabled when there is one, even
     * while the other buttons are disabled.
     */
    private void setControlsEnabled(boolean enable) {
		LinearLayout control = (LinearLayout) rootView.findViewById(R.id.controlLayout);
		ImageView background = (ImageView) rootView.findViewById(R.id.controlBackground);
		RelativeLayout swiperHolder = (RelativeLayout) rootView.findViewById(R.id.swiperHolder);

		ImageButton back = (ImageButton) rootView.findViewById(R.id.backButton);
		ImageButton decline = (ImageButton) rootView.findViewById(R.id.declineButton); //dislike
		ImageButton profile = (ImageButton) rootView.findViewById(R.id.profileButton);
		ImageButton like = (ImageButton) rootView.findViewById(R.id.likeButton);
		ImageButton ping = (ImageButton) rootView.findViewById(R.id.pingButton);

		// With alpha 127 and DST_OUT, the drawn result keeps about half of the icon's own alpha;
		// this is how a disabled button looks.
		int filterColor = Color.argb(127, 0, 0, 0);

		swiperHolder.setVisibility(View.VISIBLE);
		control.setVisibility(View.VISIBLE);
		background.setVisibility(View.VISIBLE);
		if (enable) {
			background.setColorFilter(null);
			back.setColorFilter(null);
			decline.setColorFilter(null);
			profile.setColorFilter(null);
			like.setColorFilter(null);
			ping.setColorFilter(null);

			back.setEnabled(true);
			decline.setEnabled(true);
			profile.setEnabled(true);
			like.setEnabled(true);
			ping.setEnabled(true);

			if (rewindProfile == null) {
				back.setColorFilter(filterColor, Mode.DST_OUT);
				back.setEnabled(false);
			}
		} else {
			background.setColorFilter(filterColor, Mode.DST_OUT);
			back.setColorFilter(filterColor, Mode.DST_OUT);
			decline.setColorFilter(filterColor, Mode.DST_OUT);
			profile.setColorFilter(filterColor, Mode.DST_OUT);
			like.setColorFilter(filterColor, Mode.DST_OUT);
			ping.setColorFilter(filterColor, Mode.DST_OUT);

			back.setEnabled(false);
			decline.setEnabled(false);
			profile.setEnabled(false);
			like.setEnabled(false);
			ping.setEnabled(false);

			if (rewindProfile != null) {
				back.setEnabled(true);
				back.setColorFilter(null);
			}
		}
	}

    /**
     * Shows or hides the toolbar's right image as a search button that opens SearchActivity. The
     * fragment must be attached to an AppCompatActivity whose layout has toolbar_actionbar, and
     * the click listener is set whether or not the image is visible.
     */
    private void setSearchVisible(boolean isVisible) {
		AppCompatActivity a = (AppCompatActivity) getActivity();
		Toolbar tb = (Toolbar) a.findViewById(R.id.toolbar_actionbar);
		ImageView v = (ImageView) tb.findViewById(R.id.toolbar_image_right);
		v.setEnabled(true);
		v.setImageResource(R.mipmap.search);
		if (isVisible) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.start(getActivity());
			}
		});
	}

    /**
     * Default-size variant of showMessageSized.
     */
    private void showMessageRes(int res) {
		showMessageSized(res, getResources().getDimension(R.dimen.text_size_browse_message_default));
	}

    /**
     * Returns quietly when detached, since getResources() throws on a fragment that is not
     * attached.
     */
    private void showMessageSized(int res, float sizeInPixels) {
		if (!isAdded()) {
			return;
		}

		showMessageText(getResources().getString(res), sizeInPixels);
	}

    /**
     * Shows a status message over the swiper and puts the screen into its waiting look: spinner
     * on, controls dimmed, and the error panel, action layout and retry button hidden. The size is
     * in pixels, which matches what getDimension returns.
     */
    private void showMessageText(String message, float sizeInPixels) {
		if (!isAdded()) {
			return;
		}

        // Show spinner
        showSpinner();

        // Show background text
		TextView v = (TextView) rootView.findViewById(R.id.swiperBackgroundMessage);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixels);
		v.setText(message);
		v.setVisibility(View.VISIBLE);

		messageLayout.setVisibility(View.GONE);
		setControlsEnabled(false);

		// Hide action selection
		rootView.findViewById(R.id.swiperActionSelectionLayout).setVisibility(View.INVISIBLE);

		// Hide try again button
		rootView.findViewById(R.id.again).setVisibility(View.INVISIBLE);
	}

    /**
     * Fills the shared message panel with an error. When serverMessage is true the text gets a
     * fixed string resource in front; otherwise it is shown as given. text3, which the no-location
     * panel uses as a settings link, is hidden here.
     */
    private void showErrorMessage(String message, boolean serverMessage) {
		messageLayout.setVisibility(View.VISIBLE);

		TextView text1 = (TextView) rootView.findViewById(R.id.text1);
		TextView text2 = (TextView) rootView.findViewById(R.id.text2);
		TextView text3 = (TextView) rootView.findViewById(R.id.text3);
		ImageView image1 = (ImageView) rootView.findViewById(R.id.image1);

		text1.setText(R.string.last_chunk_error_text1);

		if (serverMessage) {
			text2.setText(getString(R.string.last_chunk_error_text3) + message);
		} else {
			text2.setText(message);
		}

		text3.setVisibility(View.INVISIBLE);
		image1.setImageResource(R.mipmap.lock);
	}

    /**
     * Reuses the same panel for missing location. Tapping text3 opens the system location settings
     * when the app already has permission, and otherwise the app's details screen, where
     * permission can be granted.
     */
    private void showNoLocationMessage() {
		messageLayout.setVisibility(View.VISIBLE);

		TextView text1 = (TextView) rootView.findViewById(R.id.text1);
		TextView text2 = (TextView) rootView.findViewById(R.id.text2);
		TextView text3 = (TextView) rootView.findViewById(R.id.text3);
		ImageView image1 = (ImageView) rootView.findViewById(R.id.image1);

		text1.setText(R.string.no_location_access1);
		text2.setText(R.string.no_location_access2);
		text3.setText(R.string.no_location_access3);

		image1.setImageResource(R.mipmap.noloc);
		text3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (LocationTracker.getInstance().hasPermissions() ) {
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} else {
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The package URI points the details screen at this app.
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});

	}

    /**
     * Tints the card's mask while it is dragged: green for a positive delta, red for zero or
     * negative. The alpha is |delta| * 192 / 1000, capped at 192; for example delta 500 gives 96,
     * and delta -1500 gives 288, which is capped to 192.
     */
    private OnSwipeMoveListener colorModifier = new OnSwipeMoveListener() {
		@Override
		public void onMove(SwipeCardView view, int delta) {
			int alpha = Math.abs(delta) * 192 / 1000;
			alpha = alpha > 192 ? 192 : alpha;
			// This clamp catches negative results, which come from integer overflow in |delta| *
			// 192 for very large drags, or from Math.abs(Integer.MIN_VALUE).
			alpha = alpha < 0 ? 0 : alpha;

			if (delta > 0) {
				view.findViewById(R.id.maskView).setBackgroundColor(getResources().getColor(R.color.colorGreenMaskNew));
			} else {
				view.findViewById(R.id.maskView).setBackgroundColor(getResources().getColor(R.color.colorRedMaskNew));
			}
			view.findViewById(R.id.maskView).getBackground().setAlpha(alpha);
			view.findViewById(R.id.maskView).setVisibility(View.VISIBLE);
		}
	};

    private void showSpinner() {
		rootView.findViewById(R.id.browse_spinner_holder).setVisibility(View.VISIBLE);
	}

    /**
     * Starts the card's left swipe through swipeLeft() and sets the mask to a fixed light red
     * (alpha 64 of 255) in place of the drag-based tint.
     */
    private void animateDislike(SwipeCardView viewToRemove) {
		viewToRemove.swipeLeft();
		viewToRemove.findViewById(R.id.maskView).setBackgroundColor(getResources().getColor(R.color.colorRedMaskNew));
		viewToRemove.findViewById(R.id.maskView).getBackground().setAlpha(64);
		viewToRemove.findViewById(R.id.maskView).setVisibility(View.VISIBLE);
	}

    /**
     * The right-swipe version with a fixed light green mask; the like button, onPokeSuccess and
     * onActivityResult use it.
     */
    private void animateLike(SwipeCardView viewToRemove) {
		viewToRemove.swipeRight();
		viewToRemove.findViewById(R.id.maskView).setBackgroundColor(getResources().getColor(R.color.colorGreenMaskNew));
		viewToRemove.findViewById(R.id.maskView).getBackground().setAlpha(64);
		viewToRemove.findViewById(R.id.maskView).setVisibility(View.VISIBLE);
	}

	/**
	 * Returns false only when some profile is queued or seen and the session is not loaded; in
	 * every other case it returns true. fetchProfiles browses on true and shows the no-suggestions
	 * screen on false.
	 */
	private boolean isOutOfProfiles() {
		if ((profileQueue == null || profileQueue.isEmpty())
				&& (seenProfiles == null || seenProfiles.isEmpty())) {
			return true;
		}

		if (!AppSession.getInstance().isLoaded()) {
			return false;
		}

		return true;
	}

	/**
	 * Empties both lists so the next browse starts fresh, then calls toggleVerify on the server
	 * and fetches again on success; errors go to showError.
	 */
	private void toggleVerifyAndRetry() {
		if (profileQueue == null) {
			profileQueue = new ArrayList<>();
		}
		profileQueue.clear();

		if (seenProfiles == null) {
			seenProfiles = new ArrayList<>();
		}
		seenProfiles.clear();

		disposables.add(RestApi.get().toggleVerify().subscribe(
				() -> fetchProfiles(),
				error -> showError(error)
		));
	}

    /**
     * Adds a refresh batch behind the current queue in two passes. The first pass removes repeats
     * inside the batch; the second skips anything already in seenProfiles. Two profiles match when
     * they share an id or when one is the other's couple.
     */
    private void mergeProfiles(List<UserProfile> profiles) {
		List<UserProfile> uniqueProfiles = new ArrayList<>();

		if (profiles != null) {
			int len = profiles.size();

			for (int i = 0; i < len; i++) {
				UserProfile profile = profiles.get(i);
				boolean found = false;

				// Comparing only with later entries keeps the last of any matching group. For [A,
				// B, A2] where A2 has A's id, A is dropped and B and A2 are kept.
				for (int j = i + 1; j < len; j++) {
					UserProfile anotherProfile = profiles.get(j);

					if (anotherProfile.getId() == profile.getId() || (profile.getCouple() != null && profile.getCouple().getId() == anotherProfile.getId())
							|| (anotherProfile.getCouple() != null && anotherProfile.getCouple().getId() == profile.getId())) {
						found = true;
						break;
					}
				}

				if (!found) {
					uniqueProfiles.add(profile);
				}
			}
		}

		// profileQueue and seenProfiles must both be non-null here; onRefreshLoaded creates them
		// before calling.
		for (UserProfile profile : uniqueProfiles) {
			boolean found = false;

			for (UserProfile anotherProfile : seenProfiles) {
				if (anotherProfile.getId() == profile.getId()
						|| (profile.getCouple() != null && profile.getCouple().getId() == anotherProfile.getId())
						|| (anotherProfile.getCouple() != null && anotherProfile.getCouple().getId() == profile.getId())) {
					found = true;
					break;
				}
			}

			if (!found) {
				// Appended at the end, so the head, which is the card on screen, is not disturbed.
				profileQueue.add(profile);
				seenProfiles.add(profile);
			}
		}
	}

    /**
     * Empty-queue screen that offers to see disliked profiles again. It shows a smaller message
     * and the action layout with viewAgain and tryLater, keeps the spinner on and the controls
     * dimmed, and shows search.
     */
    private void showDropDislikesState() {
        showMessageSized(R.string.drop_dislikes_message_text, getResources().getDimension(R.dimen.text_size_browse_message_small));

		// View again button
		rootView.findViewById(R.id.swiperActionSelectionLayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.again).setVisibility(View.INVISIBLE);

		// Show spinner
		showSpinner();
		swipeInProgress = false;
		setControlsEnabled(false);
		setSearchVisible(true);
	}

    /**
     * Cancels any animation on the card's four poke views; the swipe target callbacks call it when
     * the card is swiped away.
     */
    private void clearPokeAnimations(View swipeView) {
		RelativeLayout pokeContainer = (RelativeLayout) swipeView.findViewById(R.id.pokeLayout);
		ImageView pokeImage = (ImageView) swipeView.findViewById(R.id.poke_img);
		TextView pokeMessage = (TextView) swipeView.findViewById(R.id.poke_msg);
		View animView = swipeView.findViewById(R.id.anim_view);

		pokeContainer.clearAnimation();
		pokeMessage.clearAnimation();
		animView.clearAnimation();
		pokeImage.clearAnimation();
	}

    /**
     * Clears both lists, calls dropDislikes on the server and browses again on success. Both the
     * viewAgain and the again buttons use it.
     */
    private void reloadDropDislikes() {
		if (profileQueue == null) {
			profileQueue = new ArrayList<>();
		}
		profileQueue.clear();

		if (seenProfiles == null) {
			seenProfiles = new ArrayList<>();
		}
		seenProfiles.clear();

		disposables.add(RestApi.get().dropDislikes().subscribe(
				() -> fetchProfiles(),
				error -> showError(error)
		));
	}

    /**
     * Posts a CoupleInviteEvent with the inviter's name, large avatar URL and code, but only when
     * the result is complete.
     */
    private void onCoupleInvitation(CheckForCoupleInvitationResult result) {
		if (result.isComplete()) {
			EventBus.getDefault().post(new CoupleInviteEvent(result.getUserProfile().getName(), result.getUserProfile().getAvatarLargeUrl(),
					result.getCode()));
		}
	}

    /**
     * Screen for the last chunk: the error panel with a formatted message, spinner off, controls
     * dimmed, and search shown.
     */
    private void showTryLaterState() {
		// Hide action selection
		rootView.findViewById(R.id.swiperActionSelectionLayout).setVisibility(View.INVISIBLE);

		// Hide try again button
		rootView.findViewById(R.id.again).setVisibility(View.INVISIBLE);
		((TextView) rootView.findViewById(R.id.swiperBackgroundMessage)).setVisibility(View.GONE);
        // false shows the formatted text without the server-error prefix.
        showErrorMessage(String.format(getString(R.string.last_chunk_error_text2), 12), false);

		hideSpinner();
		setControlsEnabled(false);
		setSearchVisible(true);
	}

    /**
     * Same layout as showTryLaterState, but it shows the server's own message after the prefix
     * string.
     */
    private void showServerError(String error) {
		// Hide action selection
		rootView.findViewById(R.id.swiperActionSelectionLayout).setVisibility(View.INVISIBLE);

		// Hide try again button
		rootView.findViewById(R.id.again).setVisibility(View.INVISIBLE);
		((TextView) rootView.findViewById(R.id.swiperBackgroundMessage)).setVisibility(View.GONE);
		showErrorMessage(error, true);

		hideSpinner();
		setControlsEnabled(false);
		setSearchVisible(true);

	}

    /**
     * Success handler for a like call; it broadcasts only a valid Suggestion, as a ProfileHolder.
     */
    private void postLikeEvent(Suggestion s) {
		if (s.isValid()) {
			EventBus.getDefault().post(new ProfileHolder(s));
		}
	}

    private void showNoSuggestions() {
		// Show background text
        showMessageRes(R.string.no_suggestions_found_text);

		// Hide action selection
		rootView.findViewById(R.id.swiperActionSelectionLayout).setVisibility(View.INVISIBLE);

		// Hide try again button
		rootView.findViewById(R.id.again).setVisibility(View.INVISIBLE);
		// Cleared here because no card will be revealed to clear it.
		swipeInProgress = false;

		// Show spinner
		showSpinner();
		setControlsEnabled(false);
		setSearchVisible(true);
	}

    /**
     * HTTP 402 opens the upgrade screen; every other error goes to the base error display.
     */
    private void handlePokeError(Throwable error) {
		if (error instanceof HttpException) {
			HttpException exception = (HttpException) error;

			if (exception.code() == 402) {
				UpgradeActivity.start(getActivity());
			} else {
				super.showError(error);
			}
		} else {
			super.showError(error);
		}
	}

    /**
     * After a successful poke it broadcasts a valid suggestion, shows a toast and sets pokeSent,
     * then locks the card and swipes it right. With pokeSent set, onTargetRight clears the rewind
     * target and onSwipedRight skips the like call.
     */
    private void onPokeSuccess(Suggestion s) {
		if (s.isValid()) {
			EventBus.getDefault().post(new ProfileHolder(s));
		}

		Utils.showToastResource(getActivity(), R.string.poke_sent);
		pokeSent = true;

		swipeInProgress = true;
		currentCard.setDisableTouch(true);
		animateLike(currentCard);
	}

    /**
     * Same rule as handlePokeError: 402 opens the upgrade screen, and anything else goes to the
     * base error display.
     */
    private void handleRewindError(Throwable error) {
		if (error instanceof HttpException) {
			HttpException exception = (HttpException) error;

			if (exception.code() == 402) {
				UpgradeActivity.start(getActivity());
			} else {
				super.showError(error);
			}
		} else {
			super.showError(error);
		}
	}

    private void onDislikeDone() {
	}

    /**
     * Loading screen shown before a browse: searching message, spinner on, controls dimmed. It
     * also clears rewindProfile, so a swipe callback that reads rewindProfile after calling
     * showNextProfile would get null.
     */
    private void showSearchingState() {
		// Hide action selection
		rootView.findViewById(R.id.swiperActionSelectionLayout).setVisibility(View.INVISIBLE);

		// Hide try again button
		rootView.findViewById(R.id.again).setVisibility(View.INVISIBLE);
        showMessageRes(R.string.searching);

		swipeInProgress = false;
		showSpinner();
		rewindProfile = null;
		setControlsEnabled(false);
		setSearchVisible(true);
	}

    /**
     * Asks about the verified-only filter. Confirming toggles the filter and browses again;
     * cancelling goes to the emptyReason screen, just as showNextProfile would. needsVerifyDialog
     * is cleared, so the dialog appears once each time it is armed.
     */
    private void showNotVerifiedDialog() {
		((BaseActivity) getActivity()).showConfirmDialog(getString(R.string.no_verified),
                (dialog, which) -> toggleVerifyAndRetry(),
				(dialog, which) -> {
					switch (emptyReason) {
					case NO_SUGESTIONS_DROP_DISLIKES:
						showDropDislikesState();
						break;

					case NO_SUGGESTIONS_TRY_LATER:
						showTryLaterState();
						break;

					case NO_SUGGESTIONS_REQUEST_NEW:
						fetchProfiles();
						break;
					}
				}
		);

		needsVerifyDialog = false;
    }

	/**
	 * Called after each finished swipe, once the swiped profile has been removed. With 1 to 4
	 * profiles left and REQUEST_NEW set it starts a background top-up, then it shows the new head.
	 * On an empty queue it shows the verify dialog or the emptyReason screen instead. For example,
	 * 3 left with REQUEST_NEW leads to fetchMoreProfiles and the next card, while 0 left with
	 * TRY_LATER leads to the try-later screen.
	 */
	private void showNextProfile() {
        // A size of 0 is excluded because the empty case below calls fetchProfiles itself.
        if (profileQueue.size() < 5 && profileQueue.size() > 0) {
			if (emptyReason == EmptyReason.NO_SUGGESTIONS_REQUEST_NEW) {
				fetchMoreProfiles();
			}
		}

		if (profileQueue.size() > 0) {
			showProfile(profileQueue.get(0));
        } else if (needsVerifyDialog) {
            showNotVerifiedDialog();

            needsVerifyDialog = false;
		} else {
			switch (emptyReason) {
			case NO_SUGESTIONS_DROP_DISLIKES:
				showDropDislikesState();
				break;

			case NO_SUGGESTIONS_TRY_LATER:
				showTryLaterState();
				break;

			case NO_SUGGESTIONS_REQUEST_NEW:
				fetchProfiles();
				break;
			}
		}
	}

    private void hideSpinner() {
		rootView.findViewById(R.id.browse_spinner_holder).setVisibility(View.INVISIBLE);
	}

    /**
     * Rebinds the five control buttons to the given card. Like and dislike lock touch, set
     * swipeInProgress and animate the card; rewind and poke call the API first and act in their
     * callbacks; the profile button opens the profile screen. Each one returns at once while
     * swipeInProgress is set.
     */
    private void bindSwipeButtons(View view, final SwipeCardView card) {
		view.findViewById(R.id.controlLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.controlBackground).setVisibility(View.VISIBLE);

		ImageButton like = (ImageButton) view.findViewById(R.id.likeButton);
		ImageButton disLike = (ImageButton) view.findViewById(R.id.declineButton);
		ImageButton poke = (ImageButton) view.findViewById(R.id.pingButton);
		ImageButton rewind = (ImageButton) view.findViewById(R.id.backButton);
		ImageButton viewProfile = (ImageButton) view.findViewById(R.id.profileButton);

		disLike.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (swipeInProgress) {
					return;
				}

				// A plain like or dislike from the buttons drops any earlier poke flag, so the
				// swipe callbacks treat it as a normal action.
				pokeSent = false;
				swipeInProgress = true;
				currentCard.setDisableTouch(true);
				animateDislike(card);
			}
		});

		like.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (swipeInProgress) {
					return;
				}

				pokeSent = false;
				swipeInProgress = true;
				currentCard.setDisableTouch(true);
				animateLike(card);
			}
		});

		rewind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (swipeInProgress) {
					return;
				}

				// No swiped profile is stored, so there is nothing to restore.
				if (rewindProfile == null) {
					return;
				}

				disposables.add(RestApi.get().rewind(rewindProfile.getId(), rewindState).subscribe(
						() -> rewindToPrevious(),
						error -> handleRewindError(error)
				));
			}
		});

		poke.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (swipeInProgress) {
					return;
				}

				if (profileQueue == null || profileQueue.isEmpty()) {
					return;
				}

				// Pokes the profile on screen, which is the head of the queue.
				disposables.add(RestApi.get().poke(profileQueue.get(0).getId()).subscribe(
						s -> onPokeSuccess(s),
						error -> handlePokeError(error)
				));
			}
		});

		viewProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (swipeInProgress) {
					return;
				}

				openProfile();
			}
		});
	}

    /**
     * Wires a card's drag tint, swipe and tap callbacks, sets up its poke banner and fills it from
     * the profile. readyCallback fires once the first avatar has loaded or failed, or right away
     * when there is no avatar URL.
     */
    private void bindCard(final SwipeCardView card, final UserProfile profile, final ReadyCallback readyCallback) {
		card.setColorModifier(colorModifier);
		// The target callbacks pop the head of the queue into rewindProfile, and the onSwiped
		// callbacks below read it as the profile to like or dislike.
		card.setOnSwipeTargetChangeListener(new OnSwipeTargetListener() {

			@Override
			public void onTargetLeft(SwipeCardView view) {
				// A missing or empty queue leaves rewindProfile as it was.
				if (profileQueue == null || profileQueue.isEmpty()) {
					return;
				}

				UserProfile nextProfile = profileQueue.remove(0);
				// Also drops the partner of a couple profile from the queue.
				removeFromQueue(nextProfile);

				clearPokeAnimations(card);

				// rewindState 1 marks a left swipe for the rewind request.
				rewindProfile = nextProfile;
				rewindState = 1;

				ImageButton back = (ImageButton) rootView.findViewById(R.id.backButton);
				back.setColorFilter(null);
				back.setEnabled(true);
			}

			@Override
			public void onTargetRight(SwipeCardView view) {
				if (profileQueue == null || profileQueue.isEmpty()) {
					return;
				}

				UserProfile nextProfile = profileQueue.remove(0);
				removeFromQueue(nextProfile);

				// After a poke the right swipe is final: there is no rewind target, and the back
				// button is dimmed and disabled.
				if (pokeSent) {

					rewindProfile = null;
					rewindState = 0;

					ImageButton back = (ImageButton) rootView.findViewById(R.id.backButton);
					back.setColorFilter(Color.argb(127, 0, 0, 0), Mode.DST_OUT);
					back.setEnabled(false);

				} else {

					rewindProfile = nextProfile;
					// rewindState 2 marks a right swipe for the rewind request.
					rewindState = 2;

					ImageButton back = (ImageButton) rootView.findViewById(R.id.backButton);
					back.setColorFilter(null);
					back.setEnabled(true);
				}

				clearPokeAnimations(card);
			}
		});

		card.setOnSwipedListener(new OnSwipedListener() {

			@Override
			public void onSwipedRight(SwipeCardView view) {
				// Read before showNextProfile, which can reach showSearchingState and set
				// rewindProfile to null.
				final UserProfile likedProfile = rewindProfile;
				showNextProfile();

				// A poke already counts as a like
				if (!pokeSent && likedProfile != null) {
					disposables.add(RestApi.get().like(likedProfile.getId()).subscribe(
							s -> postLikeEvent(s),
							error -> onActionError(error)
					));
				}

				// Detaches the swiped card's children and then the card from the holder, ignoring
				// any exception. A right swipe does this after the next card is shown, and a left
				// swipe does it before.
				try {
					view.removeAllViews();
				} catch (Exception e) {
				}

				try {
					((ViewGroup) rootView.findViewById(R.id.swiperHolder)).removeView(view);
				} catch (Exception e) {
				}
			}

			@Override
			public void onSwipedLeft(SwipeCardView view) {
				try {
					view.removeAllViews();
				} catch (Exception e) {
				}

				try {
					((ViewGroup) rootView.findViewById(R.id.swiperHolder)).removeView(view);
				} catch (Exception e) {
				}

				// Captured before showNextProfile for the same reason as in onSwipedRight.
				final UserProfile dislikedProfile = rewindProfile;
				showNextProfile();

				if (dislikedProfile != null) {
					disposables.add(RestApi.get().dislike(dislikedProfile.getId()).subscribe(
							() -> onDislikeDone(),
							error -> onActionError(error)
					));
				}
			}
		});

		// A tap opens the profile screen even while swipeInProgress is set; only the buttons check
		// that flag.
		card.setOnTapListener(new OnTapListener() {

			@Override
			public void onTap(SwipeCardView view) {
				openProfile();
			}
		});

		final RelativeLayout pokeContainer = (RelativeLayout) card.findViewById(R.id.pokeLayout);
		final ImageView pokeImage = (ImageView) card.findViewById(R.id.poke_img);
		final TextView pokeMessage = (TextView) card.findViewById(R.id.poke_msg);
		final View animView = card.findViewById(R.id.anim_view);
		// The poke banner starts hidden. It is played one second later only for profiles with
		// isWhoPoked; otherwise it is taken out of the layout with GONE.
		pokeContainer.setVisibility(View.INVISIBLE);
		animView.setVisibility(View.INVISIBLE);

		pokeContainer.clearAnimation();
		pokeMessage.clearAnimation();
		animView.clearAnimation();
		pokeImage.clearAnimation();

		if (profile.isWhoPoked()) {
			// Posted on a view of this card, so the delayed start runs on the main thread.
			animView.postDelayed(new Runnable() {
				@Override
				public void run() {
					playPokeAnimation(card);
				}
			}, 1000);

		} else {
			pokeContainer.setVisibility(View.GONE);
			animView.setVisibility(View.GONE);
		}

		final ImageView avatar1 = (ImageView) card.findViewById(R.id.profileImage);
		final ImageView avatar2 = (ImageView) card.findViewById(R.id.profileImage2);
		final TextView name = (TextView) card.findViewById(R.id.profileTitle);
		final TextView distance = (TextView) card.findViewById(R.id.profileSubTitle);
		final ImageView verify = (ImageView) card.findViewById(R.id.verify);
		final View circle1 = card.findViewById(R.id.circle1);
		final View circle2 = card.findViewById(R.id.circle2);
		final View circle3 = card.findViewById(R.id.circle3);

		// All three lifestyle circles start in their faint form, and the switch makes one of them
		// solid: 1 or 4 fills the first, 2 the second and 3 the third; any other value fills none.
		circle1.setBackgroundResource(R.drawable.green_circle_trans);
		circle2.setBackgroundResource(R.drawable.orange_circle_trans);
		circle3.setBackgroundResource(R.drawable.red_circle_trans);

		switch (profile.getLifestyle()) {
			case 4:
				circle1.setBackgroundResource(R.drawable.green_circle);
				break;
			case 2:
				circle2.setBackgroundResource(R.drawable.orange_circle);
				break;
			case 3:
				circle3.setBackgroundResource(R.drawable.red_circle);
				break;
			case 1:
				circle1.setBackgroundResource(R.drawable.green_circle);
				break;
		}

		avatar2.setVisibility(View.GONE);

		String avatarURL = null;
		String avatarURL2 = null;
		// The first avatar goes into avatar1; a second one only decides whether avatar2 is shown.
		if (profile.getAvatars() != null && !profile.getAvatars().isEmpty()) {
			avatarURL = profile.getAvatars().get(0);
			if(profile.getAvatars().size()>1){
				avatarURL2 = profile.getAvatars().get(1);
			}
		}

		if (!Utils.isEmptyText(avatarURL)) {
			// fit() and centerCrop() scale the image to the measured size of the view and crop
			// what overflows.
			RequestCreator request = Picasso.get().load(avatarURL);
			request.fit();
			request.centerCrop();
			request.into(avatar1, new Callback() {
				@Override
				public void onSuccess() {
					readyCallback.onReady(true);
				}

				@Override
				public void onError(Exception arg0) {
					// A failed load still reports ready, so the card is revealed with whatever the
					// view holds.
					readyCallback.onReady(true);
				}
			});
		} else {
			// With no URL, any previous bitmap is cleared and ready is reported at once.
			avatar1.setImageBitmap(null);
			readyCallback.onReady(true);
		}

		// avatar2 is shown only when a distinct second URL exists; nothing is loaded into it here.
		if (!Utils.isEmptyText(avatarURL2) && avatarURL != null && !avatarURL.equals(avatarURL2)) {
			avatar2.setVisibility(View.VISIBLE);
		} else {
			avatar2.setVisibility(View.GONE);
		}

		name.setText(profile.getName());
		distance.setText(profile.getDistance());
		verify.setVisibility(profile.isVerified() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Restores or restarts the browse screen. It first takes the session's queue; showSpinner true
	 * throws that away, together with seenProfiles and the session list. A remaining queue while
	 * the session is not loaded is shown at once. Otherwise the notification and location checks
	 * choose between a hidden swiper, a spinner with a fetch five seconds later, and the
	 * no-location panel. It ends by marking the session not ready.
	 */
	private void refreshState(boolean showSpinner) {
		// Check if notification is set
		boolean notificationNotSet = !AppPreferences.getInstance(getActivity()).isNotificationSet();

		// Save local queue
		this.profileQueue = AppSession.getInstance().getProfiles();

		// Forces a fresh browse: with both lists null, isOutOfProfiles returns true and
		// fetchProfiles browses.
		if (showSpinner) {
			AppSession.getInstance().setProfiles(null);
			profileQueue = null;
			seenProfiles = null;
		}

		// Validate local queue
		if (profileQueue != null && !profileQueue.isEmpty() && !AppSession.getInstance().isLoaded()) {
			initSwiper(profileQueue.get(0), false, false);
			setControlsEnabled(true);
			messageLayout.setVisibility(View.GONE);
		} else if (notificationNotSet) {
            // Hide swiper view
            messageLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.controlLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.controlBackground).setVisibility(View.GONE);
            rootView.findViewById(R.id.swiperHolder).setVisibility(View.GONE);
            hideSpinner();
            setSearchVisible(false);
		} else if (LocationTracker.getInstance().hasPermissions()) {
			if (LocationTracker.getInstance().isLocationEnabled()) {
				// Hide message view
				messageLayout.setVisibility(View.GONE);
				rootView.findViewById(R.id.controlLayout).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.controlBackground).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.swiperHolder).setVisibility(View.VISIBLE);

				// Show spinner
				showSpinner();
				setSearchVisible(true);

				// The fetch is delayed and deduplicated through the shared handler, and onDestroy
				// removes it.
				BralevexApp.getHandler().removeCallbacks(refreshTask);
				BralevexApp.getHandler().postDelayed(refreshTask, 5000L);
			} else {
				// Hide spinner
				hideSpinner();

				showNoLocationMessage();

				rootView.findViewById(R.id.controlLayout).setVisibility(View.GONE);
				rootView.findViewById(R.id.controlBackground).setVisibility(View.GONE);
				rootView.findViewById(R.id.swiperHolder).setVisibility(View.GONE);

				// Hide search
				setSearchVisible(false);
			}
		} else {
			// Hide spinner
			hideSpinner();

			showNoLocationMessage();

			rootView.findViewById(R.id.controlLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.controlBackground).setVisibility(View.GONE);
			rootView.findViewById(R.id.swiperHolder).setVisibility(View.GONE);

			// Hide search
			setSearchVisible(false);
		}

		AppSession.getInstance().setReady(false);
	}

    /**
     * Logout events are received but need no action here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
    }

    /**
     * The server accepted the location: mark it as sent and reset the queue through
     * refreshState(true), which schedules a fresh fetch.
     */
    private void onLocationSet() {
        locationRequested = true;
        justCreated = false;
		refreshState(true);
	}

    /**
     * Handles a full browse. It replaces the queue with the deduplicated result, restarts
     * seenProfiles from it and stores it in the session. It then sets emptyReason from the result
     * flags and either shows the first card or, for an empty result, the verify dialog, the
     * try-later screen, the drop-dislikes screen or the no-suggestions screen, in that order of
     * priority.
     */
    private void onBrowseLoaded(final BrowseResult result) throws Exception {
		profileQueue = new ArrayList<>();

		if (result != null && result.getProfiles() != null) {
			int len = result.getProfiles().size();

			for (int i = 0; i < len; i++) {
				UserProfile profile = result.getProfiles().get(i);
				boolean found = false;

				// Uses the same keep-the-last-match rule as mergeProfiles.
				for (int j = i + 1; j < len; j++) {
					UserProfile anotherProfile = result.getProfiles().get(j);

					if (anotherProfile.getId() == profile.getId() || (profile.getCouple() != null && profile.getCouple().getId() == anotherProfile.getId())
							|| (anotherProfile.getCouple() != null && anotherProfile.getCouple().getId() == profile.getId())) {
						found = true;
						break;
					}
				}

				if (!found) {
					profileQueue.add(profile);
				}
			}
		}

		seenProfiles = new ArrayList<>();
		seenProfiles.addAll(profileQueue);
		AppSession.getInstance().setProfiles(profileQueue);

		// Recorded only while it is still 0, so only the first browse result that arrives counts.
		if (browseCount == 0) {
			if (profileQueue != null) {
				browseCount = profileQueue.size();
			}
		}

		// Example: with verified-only on and 40 profiles, the dialog is armed and browseCount
		// jumps to 126; a later browse of 40 profiles leaves it alone.
		if (AppSession.getInstance().getSettings().isShowOnlyVerified() && browseCount <= 125) {
			needsVerifyDialog = true;
			browseCount = 126;
        }

        // When both flags are set, the last-chunk flag takes priority over drop-dislikes.
        if (result.isLastChunk()) {
            emptyReason = EmptyReason.NO_SUGGESTIONS_TRY_LATER;
        } else if (result.isToDropDislikes()) {
            emptyReason = EmptyReason.NO_SUGESTIONS_DROP_DISLIKES;
		} else {
            emptyReason = EmptyReason.NO_SUGGESTIONS_REQUEST_NEW;
		}

		if (profileQueue.size() > 0) {
			// Hide message view
			messageLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.controlLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.controlBackground).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.swiperHolder).setVisibility(View.VISIBLE);

			// Hide spinner
			hideSpinner();
			// animate true keeps any old card until its swipe callback removes it, and reverse
			// true uses pulse_reverse for the first card of a batch.
			initSwiper(profileQueue.get(0), true, true);
			setControlsEnabled(true);
        } else if (needsVerifyDialog) {
            showNotVerifiedDialog();
        } else if (result.isLastChunk()) {
            showTryLaterState();
        } else if (result.isToDropDislikes()) {
            showDropDislikesState();
        } else {
            showNoSuggestions();
        }
    }

    /**
     * Handles the background top-up from fetchMoreProfiles. It merges the new profiles behind the
     * current ones without touching the card on screen, updates emptyReason and clears
     * swipeInProgress. Unlike onBrowseLoaded, it records the browse time in preferences unless
     * this is the last chunk.
     */
    private void onRefreshLoaded(final BrowseResult result) throws Exception {
		if (profileQueue == null) {
			profileQueue = new ArrayList<>();
		}

		if (seenProfiles == null) {
			seenProfiles = new ArrayList<>();
		}

		// getProfiles may return null, and mergeProfiles treats that as an empty batch.
		mergeProfiles(result.getProfiles());
		AppSession.getInstance().setProfiles(profileQueue);

		if (AppSession.getInstance().getSettings().isShowOnlyVerified() && browseCount <= 125) {
			needsVerifyDialog = true;
			browseCount = 126;
        }

        if (result.isLastChunk()) {
            emptyReason = EmptyReason.NO_SUGGESTIONS_TRY_LATER;
		} else if (result.isToDropDislikes()) {
            AppPreferences.getInstance(getContext()).setLastBrowse(System.currentTimeMillis());
			emptyReason = EmptyReason.NO_SUGESTIONS_DROP_DISLIKES;
		} else {
            AppPreferences.getInstance(getContext()).setLastBrowse(System.currentTimeMillis());
			emptyReason = EmptyReason.NO_SUGGESTIONS_REQUEST_NEW;
		}

		swipeInProgress = false;
	}

    /**
     * Starts a full reload; refreshTask runs it, and so does showNextProfile on an empty queue. It
     * browses only when isOutOfProfiles is true, showing the searching screen meanwhile, and
     * otherwise shows the no-suggestions screen.
     */
    void fetchProfiles() {
		if (isOutOfProfiles()) {
			emptyReason = EmptyReason.NO_SUGGESTIONS_REQUEST_NEW;

			showSearchingState();

			disposables.add(RestApi.get().browse().subscribe(
					result -> onBrowseLoaded(result),
					error -> onBrowseError(error)
			));
		} else {
			showNoSuggestions();
		}
	}

    /**
     * Background top-up while cards remain. It sets swipeInProgress so the buttons stay idle until
     * onRefreshLoaded clears it.
     */
    void fetchMoreProfiles() {
        swipeInProgress = true;

		disposables.add(RestApi.get().browse().subscribe(
				result -> onRefreshLoaded(result),
				error -> showError(error)
		));
	}

    /**
     * A 403 with a body shows the server's main error in the panel, and a 403 without a body is
     * ignored. Parse failures and every other error use the base error display.
     */
    @SuppressWarnings("RedundantCast")
	protected void onBrowseError(Throwable error) {
		if (error instanceof HttpException) {
			HttpException exc = (HttpException) error;
			if (exc.code() == 403) {
				if (((HttpException) error).response().errorBody() == null) {
					return;
				}

				try {
					String body = ((HttpException) error).response().errorBody().string();
					// Parsed with the raw Response class; only getErrors().getMain() is read from
					// it.
					Response<BrowseResult> result = RestApi.getJsonMapper().readValue(body, Response.class);

					showServerError(result.getErrors().getMain());
				} catch (Exception jsonError) {
					super.showError(error);
				}
			} else {
				super.showError(error);
			}
		} else {
			super.showError(error);
		}
	}

    /**
     * Error handler for like and dislike calls, with the same 403 handling as onBrowseError. Any
     * other HTTP error shows a network toast and calls showNextProfile again, which redraws the
     * queue head or the empty-state screen; non-HTTP errors use the base display.
     */
    @SuppressWarnings("RedundantCast")
	protected void onActionError(Throwable error) {
		if (error instanceof HttpException) {
			HttpException exc = (HttpException) error;
			if (exc.code() == 403) {
				if (((HttpException) error).response().errorBody() == null) {
					return;
				}

				try {
					String body = ((HttpException) error).response().errorBody().string();
					Response<BrowseResult> result = RestApi.getJsonMapper().readValue(body, Response.class);

					showServerError(result.getErrors().getMain());
				} catch (Exception jsonError) {
					super.showError(error);
				}
			} else {
				Utils.showToastResource(getActivity(), R.string.network_error);
				if (profileQueue != null) {
					showNextProfile();
				}
			}
		} else {
			super.showError(error);
		}
	}

    /**
     * Applies the choice made on the profile screen opened with request code 1. Rewind restores
     * the last profile and Dislike swipes the current card left; when neither is set, the card is
     * liked. Both swipes start after 350 ms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            boolean decline = data.getBooleanExtra("Dislike", false);
            boolean poked = data.getBooleanExtra("Poke", false);
            boolean rewind = data.getBooleanExtra("Rewind", false);
            data.getBooleanExtra("RewindValue", false);

            if (rewind) {
                rewindToPrevious();
            } else if (decline) {
                // Locked now so that no button or drag acts during the 350 ms before the swipe-out
                // starts.
                swipeInProgress = true;
                currentCard.setDisableTouch(true);
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateDislike(currentCard);
                    }
                }, 350L);
            } else {
                swipeInProgress = true;
                currentCard.setDisableTouch(true);
                // A poke made on the profile screen stops onSwipedRight from also sending a like.
                pokeSent = poked;
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateLike(currentCard);
                    }
                }, 350L);
            }
        }
    }

    /**
     * Inflates the layout and prepares the card params and buttons, then picks the first state.
     * With location on, permitted and tutorial flag 4 set, it shows searching and sends the
     * location, or retries in two seconds. Otherwise it hides the swiper while notifications or
     * the tutorial are pending, or resets the queue through refreshState(true).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupToolbar();

        rootView = inflater.inflate(R.layout.fragment_swiper, container, false);

        // Grab default params for the swiper card
		cardLayoutParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) rootView.findViewById(R.id.swiperViewAnchor).getLayoutParams());
        cardLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        rewindProfile = null;
        rewindState = 0;
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.message_layout);

        // Load and start the spinner animation
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.browse_spinner);
        rootView.findViewById(R.id.browse_spinner_movable).startAnimation(myFadeInAnimation);

        // The controls start dimmed until a card is shown.
        setControlsEnabled(false);
        Button viewAgain = (Button) rootView.findViewById(R.id.viewAgain);
		Button tryLater = (Button) rootView.findViewById(R.id.tryLater);

		viewAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadDropDislikes();
			}
		});

		tryLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoSuggestions();
			}
		});

		Button again = (Button) rootView.findViewById(R.id.again);
		again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadDropDislikes();
			}
		});

		boolean requestLocation = false;

        // Check if notification is set
        boolean notificationNotSet = !AppPreferences.getInstance(getActivity()).isNotificationSet();

		if (LocationTracker.getInstance().isLocationEnabled() && LocationTracker.getInstance().hasPermissions()
				&& AppPreferences.getInstance(getActivity()).isTutorialShown(4)) {
			locationRequested = true;

			requestLocation = true;

			// Get location
			final Location location = LocationTracker.getInstance().getLocation();

			// Set search visible
			showSearchingState();
			setSearchVisible(true);

			if (location != null) {
				disposables.add(RestApi.get().setLocation(location.getLatitude(), location.getLongitude())
                        .subscribe(
                                () -> onLocationSet(),
                                error -> onLocationError(error)
                        )
				);
			} else {
				// No location fix yet, so locationRetryTask tries once more in two seconds.
				BralevexApp.getHandler().postDelayed(locationRetryTask, 2000);
			}
		}

		if (!requestLocation) {
			// Check if notification is set
		    if (notificationNotSet || !AppPreferences.getInstance(getActivity()).isTutorialShown(4)) {
                // Nothing has been sent, so a later onResume may still request the location.
                locationRequested = false;

                // Hide swipe controlBar
                messageLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.controlLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.controlBackground).setVisibility(View.GONE);
                rootView.findViewById(R.id.swiperHolder).setVisibility(View.GONE);
                hideSpinner();
                setSearchVisible(false);
            } else {
                refreshState(true);
                locationRequested = false;
		    }
		}

        // Lets the first onResume skip what was done here.
        justCreated = true;

        return rootView;
    }

	/**
	 * Removes the pending delayed tasks from the app-wide handler, which outlives this fragment
	 * and would otherwise run them against its views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		BralevexApp.getHandler().removeCallbacks(refreshTask);
		BralevexApp.getHandler().removeCallbacks(locationRetryTask);
	}

	/**
	 * With the flag on and location enabled, it shows the spinner and retries sending the location
	 * in two seconds; otherwise it shows the no-location panel and hides the swiper.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FlagEvent event) {
		if (event.enabled && LocationTracker.getInstance().isLocationEnabled()) {
			messageLayout.setVisibility(View.GONE);
			setControlsEnabled(false);
			showSpinner();
			setSearchVisible(true);

			BralevexApp.getHandler().removeCallbacks(locationRetryTask);
			BralevexApp.getHandler().postDelayed(locationRetryTask, 2000);
		} else {
			// Hide spinner
			hideSpinner();

			showNoLocationMessage();
			setSearchVisible(false);

			rootView.findViewById(R.id.controlLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.controlBackground).setVisibility(View.GONE);
			rootView.findViewById(R.id.swiperHolder).setVisibility(View.GONE);
		}
	}

    /**
     * Clears the spinner and reports the error through the base display.
     */
    private void onLocationError(Throwable error) {
        // Lets the next onResume send the location again.
        locationRequested = false;
        hideSpinner();
        showError(error);
    }

    /**
     * Stops the ad countdown and any pending show; onResume builds both again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adTimer != null) {
            adTimer.cancel();
        }

        showAdWhenLoaded = false;
    }

    /**
     * Skips the location step right after onCreateView. Otherwise it sends the location again if
     * needed or refreshes state. It then checks for a couple invitation and, for users with no
     * plan, sets up a new interstitial with a 180-second timer.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!justCreated) {
            boolean requestLocation = false;

            // Check if notification is set
            boolean notificationNotSet = !AppPreferences.getInstance(getActivity()).isNotificationSet();

            if (LocationTracker.getInstance().isLocationEnabled() && LocationTracker.getInstance().hasPermissions()
                    && AppPreferences.getInstance(getActivity()).isTutorialShown(4)) {
                requestLocation = true;

                if (!locationRequested) {
                    locationRequested = true;

                    // Get location
                    final Location location = LocationTracker.getInstance().getLocation();

                    // Set search visible
                    showSearchingState();
                    setSearchVisible(true);

                    if (location != null) {
                        disposables.add(RestApi.get().setLocation(location.getLatitude(), location.getLongitude())
                                .subscribe(
                                        () -> onLocationSet(),
                                        error -> onLocationError(error)
                                )
                        );
                    } else {
                        BralevexApp.getHandler().postDelayed(locationRetryTask, 2000);
                    }
                } else {
                    // The location has already been sent, so the existing queue is kept with
                    // refreshState(false).
                    refreshState(false);
                }
            }

            if (!requestLocation) {
                if (notificationNotSet || !AppPreferences.getInstance(getActivity()).isTutorialShown(4)) {
                    locationRequested = false;

                    // Hide swipe controlBar
                    messageLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.controlLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.controlBackground).setVisibility(View.GONE);
                    rootView.findViewById(R.id.swiperHolder).setVisibility(View.GONE);
                    hideSpinner();
                    setSearchVisible(false);
                } else {
                    refreshState(true);
                    locationRequested = false;
                }
            }
        }

        justCreated = false;
        disposables.add(RestApi.get().checkForCoupleInvitation().subscribe(
                result -> onCoupleInvitation(result),
                error -> showError(error)
        ));

        showAdWhenLoaded = false;

		// Ads are set up only when the user has no plan.
		if (!AppSession.getInstance().getFeatures().hasAnyPlan()) {
			interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712"); // Test ad
            interstitialAd.loadAd(new AdRequest.Builder().build());
			interstitialAd.setAdListener(new AdListener() {
				public void onAdClosed() {
					// After an ad closes, the next one is preloaded and the 180-second countdown
					// restarts; any exception from restarting the timer is ignored.
					interstitialAd.loadAd(new AdRequest.Builder().build());
					adLoaded = false;
					try {
						adTimer.start();
					} catch (Exception e) {
					}
				}

				public void onAdFailedToLoad(int errorCode) {
				}

				public void onAdLeftApplication() {
				}

				public void onAdOpened() {
				}

				// If the timer has already run out, the ad is shown as soon as it loads.
				public void onAdLoaded() {
					adLoaded = true;

					if (showAdWhenLoaded) {
						interstitialAd.show();
						showAdWhenLoaded = false;
					}
				}
			});

			// The tick interval equals the total, so onTick does nothing useful and onFinish fires
			// once after 180 s.
			adTimer = new CountDownTimer(180 * 1000, 180 * 1000) {

				@Override
				public void onFinish() {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						showAdWhenLoaded = false;
					} else {
						showAdWhenLoaded = true;
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			};

			adTimer.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered only between onStart and onStop, so FlagEvent and LogoutEvent are not
		// delivered while the fragment is stopped.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);

		if (adTimer != null) {
			adTimer.cancel();
		}

		if (interstitialAd != null) {
			// Detaching the listener keeps load and close callbacks from touching the fragment
			// after it stops.
			interstitialAd.setAdListener(null);
		}
	}

	/**
	 * Moves a RelativeLayout child's left margin linearly from start to end while raising its
	 * alpha from 0 to 1. For example, a range of -6 to 6 px at interpolatedTime 0.5 gives -6 + 12
	 * * 0.5 = 0. setMarginRange must be called before the animation starts.
	 */
	public class MarginAnimation extends Animation {
		private View targetView;
		private int startMargin;

		private int marginDelta;

		public MarginAnimation(View view) {
			this.targetView = view;
		}

		public void setMarginRange(int startHeight, int toHeight) {
			this.startMargin = startHeight;
			this.marginDelta = toHeight - startHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// The alpha is set on the view itself, so it keeps the last value after the animation
			// ends.
			targetView.setAlpha(interpolatedTime);
			LayoutParams params = (LayoutParams) targetView.getLayoutParams();
			params.leftMargin = (int) (startMargin + marginDelta * interpolatedTime);
			targetView.requestLayout();
		}

		@Override
		public void setDuration(long durationMillis) {
			super.setDuration(durationMillis);
		}

		@Override
		public boolean willChangeBounds() {
			// Returning true tells the framework that this animation changes the view's layout,
			// not just its drawing.
			return true;
		}
	}

	/**
	 * Changes a view's width linearly between two values at a fixed height by installing new
	 * RelativeLayout.LayoutParams on every frame. The new params carry no margins or layout rules.
	 */
	public class WidthAnimation extends Animation {
		private View targetView;
		private int startWidth;

		private int widthDelta;
		private int height;

		public WidthAnimation(View view) {
			this.targetView = view;
		}

		public void setWidthRange(int startHeight, int toHeight, int p_height) {
			startWidth = startHeight;
			widthDelta = toHeight - startHeight;
			this.height = p_height;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// Example: a range of 0 to 372 at interpolatedTime 0.25 gives a width of 93; the int
			// cast truncates the fraction.
			LayoutParams params = new LayoutParams((int) (startWidth + widthDelta * interpolatedTime), height);
			targetView.setLayoutParams(params);
			targetView.requestLayout();
		}

		@Override
		public void setDuration(long durationMillis) {
			super.setDuration(durationMillis);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
