/*
 * Shows another member's profile, either one person or a couple of two people, loaded through
 * RestApi.getOtherProfiles after onCreate checks the session and the intent. showProfiles picks
 * the layout from the result. A single profile gets one album pager. A couple also gets a name, a
 * description, a couple photo pager and two small swiper cards that switch the album and info
 * fragment between the partners. leftProfile, rightProfile, currentSwiper, albumUrls and the two
 * saved album positions are shared by the swiper, album and info code and must stay in step. The
 * control buttons close the screen with result extras for a caller that used
 * startProfileForResult, and network work goes into disposables.
 */
package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.bralevex.android.R;
import com.bralevex.android.events.DeleteEvent;
import com.bralevex.android.events.ProfileHolder;
import com.bralevex.android.events.SyncEvent;
import com.bralevex.android.utils.SwipeTouchListener;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.ViewMorphAnimation;
import com.bralevex.android.fragments.ImageFragment;
import com.bralevex.android.fragments.PhotoPageFragment;
import com.bralevex.android.fragments.UserInfoFragment;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.ProfileImage;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.ProfileSuggestion;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

public class UserProfileActivity extends BaseActivity {

	/**
	 * Keys for the extras written by the start methods; onCreate and setupButtons read them back
	 * from getIntent().
	 */
	private static final String KEY_USER1 = "UserProfileActivity.user1";
	private static final String KEY_COUPLE = "UserProfileActivity.is_couple";
	private static final String PARAM_DISABLE_POKE = "UserProfileActivity.disable_poke";
	private static final String PARAM_SHOW_CONTROLS = "UserProfileActivity.show_controls";
	private static final String KEY_REWIND = "UserProfileActivity.rewind";
	private static final String KEY_LAST_PROFILE = "UserProfileActivity.lastProfile";
	private static final String KEY_DECISION = "UserProfileActivity.decision";
	private static final String PARAM_FORCE_SINGLE = "UserProfileActivity.force_single";

	@BindView(R.id.my_profile_layout) RelativeLayout profileLayout;
	@BindView(R.id.content) RelativeLayout contentLayout;

	@BindView(R.id.couplePhotoPager) ViewPager photoPager;
	@BindView(R.id.couplePagerIndicator) LinearLayout pagerIndicator;

	@BindView(R.id.coupleCardLayout) CardView coupleCard;

	@BindView(R.id.couple_name) TextView coupleName;
	@BindView(R.id.couple_about) TextView coupleAbout;
	@BindView(R.id.suggested_layout) RelativeLayout suggestedLayout;
	@BindView(R.id.suggested_text) TextView suggestedText;
	@BindView(R.id.ok) ImageView suggestedOk;
	@BindView(R.id.cancel) ImageView suggestedCancel;
	@BindView(R.id.couple_layout) RelativeLayout coupleLayout;

	/**
	 * lastProfile and decision are only used by the back button's rewind call; decision falls back
	 * to 1 when the intent has no KEY_DECISION.
	 */
	private UserProfile lastProfile;
	private int decision;

	/**
	 * Couple photos from the last GetProfilesResult; null or empty hides the couple card, and
	 * PhotoPagerAdapter pages over this list.
	 */
	private List<CoupleImage> coupleImages;
	/**
	 * leftProfile is shown first and is the target of poke, report and the suggestion accept and
	 * decline calls; rightProfile is set only for a two-profile result and stays null otherwise.
	 */
	private UserProfile leftProfile;
	private UserProfile rightProfile;
	/**
	 * Passed to every UserInfoFragment as its liked flag; taken from the last profiles result.
	 */
	boolean matched;
	/**
	 * Pending suggestions; the banner always shows the head of the list, and each handled one is
	 * removed from the front.
	 */
	private List<ProfileSuggestion> suggestions;

	@BindView(R.id.userAlbumPager) ViewPager mAlbumPager;
	@BindView(R.id.pagerIndicatorUser) LinearLayout mAlbumPagerIndicator;
	/**
	 * Backing list read live by AlbumPagerAdapter; updateAlbum clears and refills it from one
	 * profile's images.
	 */
	private ArrayList<String> albumUrls;
	/**
	 * Last album page seen for each partner, so switching back restores it; showProfiles resets
	 * both to 0. For example, viewing leftProfile's third photo stores 2 in leftAlbumPosition.
	 */
	private int leftAlbumPosition, rightAlbumPosition;

	@BindView(R.id.swipeTargetAnchorCenter) View mSwiperAnchorCenter;
	@BindView(R.id.swipeTargetAnchorLeft) View mSwiperAnchorLeft;
	@BindView(R.id.swipeTargetAnchorRight) View mSwiperAnchorRight;
	@BindView(R.id.leftSwiperImage) CardView mLeftSwiper;
	@BindView(R.id.rightSwiperImage) CardView mRightSwiper;
	@BindView(R.id.leftSwiperImagePhoto) ImageView leftSwiperImage;
	@BindView(R.id.rightSwiperImagePhoto) ImageView rightSwiperImage;
	/**
	 * The swiper card currently visible as the thumbnail of the partner who is not in the album;
	 * mRightSwiper means leftProfile is being shown, mLeftSwiper means rightProfile is.
	 */
	private View currentSwiper;

	private boolean showControls;
	private boolean forceSingle;

	/**
	 * Starts with no result request and no rewind, last-profile or decision extras, so the back
	 * button stays disabled.
	 */
	public static void startProfile(Context context, UserProfile userProfile, boolean isCouple, boolean showControls) {
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra(KEY_COUPLE, isCouple);
		intent.putExtra(KEY_USER1, userProfile);
		intent.putExtra(PARAM_SHOW_CONTROLS, showControls);
		context.startActivity(intent);
	}

	/**
	 * Same as startProfile, but forceSingle skips the redirect to the own profile screen and shows
	 * only the first returned profile even for a couple.
	 */
	public static void startProfileForceSingle(Context context, UserProfile userProfile, boolean isCouple, boolean showControls, boolean forceSingle) {
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra(KEY_COUPLE, isCouple);
		intent.putExtra(KEY_USER1, userProfile);
		intent.putExtra(PARAM_SHOW_CONTROLS, showControls);
		intent.putExtra(PARAM_FORCE_SINGLE, forceSingle);
		context.startActivity(intent);
	}

	/**
	 * Sets the rewind, last-profile and decision extras; the finishWith results come back to the
	 * fragment under requestCode.
	 */
	public static void startProfileForResult(Fragment fragment, UserProfile userProfile, boolean isCouple, boolean showControls, boolean disablePoke, int requestCode, boolean isBackAvailable, UserProfile lastProfile, int decision) {
		Intent intent = new Intent(fragment.getActivity(), UserProfileActivity.class);
		intent.putExtra(KEY_COUPLE, isCouple);
		intent.putExtra(KEY_USER1, userProfile);
		intent.putExtra(PARAM_SHOW_CONTROLS, showControls);
		intent.putExtra(PARAM_DISABLE_POKE, disablePoke);
		intent.putExtra(KEY_REWIND, isBackAvailable);
		intent.putExtra(KEY_LAST_PROFILE, lastProfile);
		intent.putExtra(KEY_DECISION, decision);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * The finishWith methods each return RESULT_OK with distinct keys: Rewind with RewindValue,
	 * Poke, or Dislike.
	 */
	private void finishWithRewind(boolean result) {
		Intent data = new Intent();
		data.putExtra("Rewind", true);
		data.putExtra("RewindValue", result);
		setResult(RESULT_OK, data);
		finish();
	}

	private void finishWithPoke() {
		Intent data = new Intent();
		data.putExtra("Poke", true);
		setResult(RESULT_OK, data);
		finish();
	}

	private void finishWithDislike(boolean value) {
		Intent data = new Intent();
		data.putExtra("Dislike", value);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Validates the session and the target before loading; every early exit finishes without
	 * setting a result.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_new);
		ButterKnife.bind(this);
		setupToolbar("");

		lastProfile = (UserProfile) getIntent().getSerializableExtra(KEY_LAST_PROFILE);
		// Defaults to 1 when the caller passed no decision.
		decision = getIntent().getIntExtra(KEY_DECISION, 1);
		UserProfile user1 = (UserProfile) getIntent().getSerializableExtra(KEY_USER1);
		UserProfile user2 = (UserProfile) getIntent().getSerializableExtra(KEY_USER1);
		showControls = getIntent().getBooleanExtra(PARAM_SHOW_CONTROLS, false);
		forceSingle = getIntent().getBooleanExtra(PARAM_FORCE_SINGLE, false);
		// Content stays hidden until showProfiles gets a non-empty profile list, and controls stay
		// hidden until showProfiles applies showControls.
		contentLayout.setVisibility(View.GONE);
		hideControls();
		albumUrls = new ArrayList<>();

		// setupButtons needs only the intent extras, so it can run before the profiles arrive; the
		// listeners read leftProfile and lastProfile only when tapped.
		setupButtons();

		// myId below needs the session profile, so without one the screen closes.
		if (AppSession.getInstance().getProfile() == null) {
			finish();
			return;
		}

		if (user1 == null) {
			finish();
			return;
		}

		int myId = AppSession.getInstance().getProfile().getId();
		int otherId = user1.getId();

		// Own profile or own partner's profile opens the own profile screen instead
		if (!forceSingle && (otherId == myId || AppSession.getInstance().getProfile().getCouple() != null && AppSession.getInstance().getProfile().getCouple().getId() == otherId)) {
			// The flag is true when the target is the partner rather than the viewer.
			MyProfileActivity.start(this, otherId != myId);
			finish();
			return;
		}

		// Asynchronous; leftProfile and suggestions, used by the listeners below, are set only
		// when showProfiles runs with the result.
		loadProfiles(user1.getId());

		// Accepts the suggestion at the head of the list for leftProfile; onSuggestionHandled then
		// drops that head.
		suggestedOk.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				int suggestionId = suggestions.get(0).getId();
				disposables.add(RestApi.get().acceptGuestSuggestionToEvent(suggestionId, leftProfile.getId()).subscribe(() -> {
					onSuggestionHandled();
				}, e -> {
					handleError(e);
				}));
			}
		});

		suggestedCancel.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				int suggestionId = suggestions.get(0).getId();
				disposables.add(RestApi.get().declineGuestSuggestionToEvent(suggestionId, leftProfile.getId()).subscribe(() -> {
					onSuggestionHandled();
				}, e -> {
					handleError(e);
				}));
			}
		});

		// While the control panel is shown, the info holder gets a 120 dp bottom margin.
		FrameLayout infoHolderPrimary = (FrameLayout) findViewById(R.id.infoHolderPrimary);
		if (showControls) {
			((RelativeLayout.LayoutParams) infoHolderPrimary.getLayoutParams()).bottomMargin = Utils.dpToPx(getResources(), 120.0F);
		}
	}

	/**
	 * Runs once per accepted or declined suggestion. It decrements the session's suggestion count and
	 * posts SyncEvent even when the list is already empty, then shows the next suggestion or hides
	 * the banner.
	 */
	private void onSuggestionHandled() {
		AppSession.getInstance().decrementSuggestionCount();
		EventBus.getDefault().post(new SyncEvent());
		if (suggestions == null || suggestions.isEmpty()) {
			suggestedLayout.setVisibility(View.GONE);
			return;
		}
		// The handled suggestion is always index 0, the same one both click handlers read.
		suggestions.remove(0);
		if (suggestions == null || suggestions.isEmpty()) {
			suggestedLayout.setVisibility(View.GONE);
		} else {
			suggestedLayout.setVisibility(View.VISIBLE);
			suggestedText.setText(String.format(getString(R.string.suggested_text), suggestions.get(0).getName(), suggestions.get(0).getTitle()));
		}
	}

	/**
	 * The three control views are always shown or hidden together; showProfiles picks between this
	 * and hideControls from showControls.
	 */
	private void showControlPanel() {
		findViewById(R.id.controlPanel).setVisibility(View.VISIBLE);
		findViewById(R.id.controlLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.controlLayoutBackground).setVisibility(View.VISIBLE);
	}

	private void hideControls() {
		findViewById(R.id.controlPanel).setVisibility(View.GONE);
		findViewById(R.id.controlLayout).setVisibility(View.GONE);
		findViewById(R.id.controlLayoutBackground).setVisibility(View.GONE);
	}

	/**
	 * Both cards start hidden with the right card as current, so the first showSwipers makes the
	 * right card visible as rightProfile's thumbnail.
	 */
	private void setupSwipers() {
		mLeftSwiper.setVisibility(View.GONE);
		mRightSwiper.setVisibility(View.GONE);
		currentSwiper = mRightSwiper;

		// Tapping the left card brings leftProfile back: the cards animate, the album and info
		// switch to leftProfile, and the report action is retargeted at leftProfile.
		mLeftSwiper.setOnTouchListener(new SwipeTouchListener(this) {

			@Override public void onTap() {
				animateRightSwipe();
				updateAlbum(leftProfile);
				showProfileWithTransition(leftProfile, SwipeDirection.LEFT_TO_RIGHT, true, null);
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
				TextView toolbarActionBtn = (TextView) toolbar.findViewById(R.id.toolbar_right);
				toolbarActionBtn.setText(R.string.report1);
				toolbarActionBtn.setVisibility(View.VISIBLE);
				toolbarActionBtn.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						ReportActivity.start(UserProfileActivity.this, leftProfile.getName(), "", leftProfile.getId());
					}
				});
			}

			@Override public void onSwipeRight() {
			}
		});
		mRightSwiper.setOnTouchListener(new SwipeTouchListener(this) {

			@Override public void onTap() {
				animateLeftSwipe();
				updateAlbum(rightProfile);
				showProfileWithTransition(rightProfile, SwipeDirection.RIGHT_TO_LEFT, true, null);
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
				TextView toolbarActionBtn = (TextView) toolbar.findViewById(R.id.toolbar_right);
				toolbarActionBtn.setText(R.string.report1);
				toolbarActionBtn.setVisibility(View.VISIBLE);
				toolbarActionBtn.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						ReportActivity.start(UserProfileActivity.this, rightProfile.getName(), "", rightProfile.getId());
					}
				});
			}

			@Override public void onSwipeLeft() {
			}
		});

		// The initial report action targets leftProfile, the profile showProfiles displays first.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		TextView toolbarActionBtn = (TextView) toolbar.findViewById(R.id.toolbar_right);
		toolbarActionBtn.setText(R.string.report1);
		toolbarActionBtn.setVisibility(View.VISIBLE);
		toolbarActionBtn.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				ReportActivity.start(UserProfileActivity.this, leftProfile.getName(), "", leftProfile.getId());
			}
		});
	}

	private void onUnmatched() {
		EventBus.getDefault().post(new DeleteEvent());
	}

	private void setupButtons() {
		ImageButton likeButton = (ImageButton) findViewById(R.id.likeButton);
		ImageButton dislikeButton = (ImageButton) findViewById(R.id.declineButton);
		ImageButton contactButton = (ImageButton) findViewById(R.id.pingButton);
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		ImageButton browseButton = (ImageButton) findViewById(R.id.browseButton);

		// Rewind is allowed only when the caller passed KEY_REWIND true. Otherwise the button is
		// dimmed with a half-alpha DST_OUT filter and its click returns early.
		boolean disabled = !getIntent().getBooleanExtra(KEY_REWIND, false);
		if (disabled) {
			backButton.setColorFilter(Color.argb(127, 0, 0, 0), PorterDuff.Mode.DST_OUT);
		}

		// Dislike and like both finish with the Dislike extra, true for decline and false for
		// like.
		dislikeButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				finishWithDislike(true);
			}
		});

		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				finishWithDislike(false);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (disabled) return;
				// Rewinds the previously seen profile with the caller's decision; an HTTP 402
				// opens UpgradeActivity instead of the generic error.
				disposables.add(RestApi.get().rewind(lastProfile.getId(), decision).subscribe(() -> onRewindSuccess(), e -> {
					handleRewindError(e);
				}));
			}
		});

		contactButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Pokes leftProfile; onPokeResult finishes the screen once the server answers.
				disposables.add(RestApi.get().poke(leftProfile.getId()).subscribe(result -> onPokeResult(result), e -> handlePokeError(e)));
			}
		});

		browseButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Browse closes with RESULT_CANCELED and no data extras.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * A valid suggestion is posted on the default EventBus, where onMessageEvent below subscribes
	 * on the main thread. Otherwise a poke-sent toast is shown. Either way the screen then
	 * finishes with the Poke result.
	 */
	private void onPokeResult(Suggestion result) {
		if (result.isValid()) {
			EventBus.getDefault().post(new ProfileHolder(result));
		} else {
			Utils.showToastResource(UserProfileActivity.this, R.string.poke_sent);
		}
		finishWithPoke();
	}

	private void onRewindSuccess() {
		finishWithRewind(true);
	}

	/**
	 * HTTP 402 opens the upgrade screen. Every other HTTP code and every non-HTTP error goes to
	 * BaseActivity.handleError.
	 */
	private void handleRewindError(Throwable throwable) {
		if (throwable instanceof HttpException) {
			if (((HttpException) throwable).code() == 402) {
				UpgradeActivity.start(this);
			} else {
				super.handleError(throwable);
			}
		} else {
			super.handleError(throwable);
		}
	}

	private void handlePokeError(Throwable throwable) {
		if (throwable instanceof HttpException) {
			if (((HttpException) throwable).code() == 402) {
				UpgradeActivity.start(this);
			} else {
				super.handleError(throwable);
			}
		} else {
			super.handleError(throwable);
		}
	}

	/**
	 * Builds one dot per couple photo only when there are two or more. Each dot is tagged
	 * indicatorIndex plus its index so selectPhotoIndicator can find it, and the first starts
	 * green. For 3 photos the tags are indicatorIndex0 to indicatorIndex2, each dot with half an
	 * item width of margin on both sides.
	 */
	private void setupPhotoPager() {
		if (leftProfile == null) {
			return;
		}
		if (coupleImages == null || coupleImages.isEmpty() || coupleImages.size() == 1) {
			pagerIndicator.setVisibility(View.INVISIBLE);
		} else {
			pagerIndicator.setVisibility(View.VISIBLE);
			for (int i = 0; i < coupleImages.size(); i++) {
				View gold = new View(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.pager_indicator_item), (int) getResources().getDimension(R.dimen.pager_indicator_item));
				params.leftMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
				params.rightMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
				gold.setLayoutParams(params);
				if (i == 0) {
					gold.setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_green));
				} else {
					gold.setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
				}
				gold.setTag("indicatorIndex" + i);
				pagerIndicator.addView(gold);
			}
		}
		photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override public void onPageSelected(int position) {
				selectPhotoIndicator(position);
			}

			@Override public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Runs on every updateAlbum, so old dots and page listeners are removed first; otherwise dots
	 * would pile up and stale listeners would keep firing.
	 */
	private void setupAlbumPager() {
		mAlbumPagerIndicator.removeAllViews();
		mAlbumPager.clearOnPageChangeListeners();
		// With fewer than two photos there are no dots and no listener, so page changes neither
		// load a card image nor save a position.
		if (albumUrls.size() < 2) {
			mAlbumPagerIndicator.setVisibility(View.INVISIBLE);
		} else {
			mAlbumPagerIndicator.setVisibility(View.VISIBLE);
			for (int i = 0; i < albumUrls.size(); i++) {
				View gold = new View(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.pager_indicator_item), (int) getResources().getDimension(R.dimen.pager_indicator_item));
				params.leftMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
				params.rightMargin = (int) getResources().getDimension(R.dimen.pager_indicator_item) / 2;
				gold.setLayoutParams(params);
				if (i == 0) {
					gold.setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_green));
				} else {
					gold.setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
				}
				gold.setTag("indicatorIndex" + i);
				mAlbumPagerIndicator.addView(gold);
			}

			mAlbumPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				// Preloads the hidden card with the photo being viewed, so the next tap animates
				// out of the current page. The page is then stored for the shown partner. For
				// example, with the right card current, page 1 loads leftProfile's second image
				// into leftSwiperImage and sets leftAlbumPosition to 1.
				@Override public void onPageSelected(int position) {
					selectAlbumIndicator(position);
					if (currentSwiper == mRightSwiper) {
						Picasso.get().load(leftProfile.getImages().get(position).getAvatarUrl()).fit().centerCrop().into(leftSwiperImage);
					} else {
						Picasso.get().load(rightProfile.getImages().get(position).getAvatarUrl()).fit().centerCrop().into(rightSwiperImage);
					}
					if (currentSwiper == mLeftSwiper) {
						rightAlbumPosition = position;
					} else if (currentSwiper == mRightSwiper) {
						leftAlbumPosition = position;
					}
				}

				@Override public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	/**
	 * Order matters: albumUrls is refilled before the dots and the fresh adapter read it, and the
	 * saved page is restored only after the adapter exists. The profile is matched to leftProfile
	 * by reference.
	 */
	private void updateAlbum(UserProfile userProfile) {
		List<ProfileImage> images = userProfile.getImages();
		albumUrls.clear();
		for (ProfileImage image : images) {
			albumUrls.add(image.getAvatarUrl());
		}
		setupAlbumPager();
		mAlbumPager.removeAllViews();
		mAlbumPager.setAdapter(new AlbumPagerAdapter(getSupportFragmentManager()));
		mAlbumPager.getAdapter().notifyDataSetChanged();
		if (userProfile == leftProfile) {
			mAlbumPager.setCurrentItem(leftAlbumPosition);
		} else {
			mAlbumPager.setCurrentItem(rightAlbumPosition);
		}
	}

	/**
	 * Runs when the right card is tapped. The left card is placed over the album area and shrinks
	 * to the left anchor while the right card grows into the center over 500 ms. At the end the
	 * album reappears and the right card hides, leaving the left card as the thumbnail.
	 */
	private void animateLeftSwipe() {
		mLeftSwiper.setX(mSwiperAnchorCenter.getX());
		mLeftSwiper.setY(mSwiperAnchorCenter.getY());
		// Bringing the shrinking card to the front draws it above the growing one during the
		// animation.
		mLeftSwiper.getParent().bringChildToFront(mLeftSwiper);
		mLeftSwiper.getLayoutParams().width = mSwiperAnchorCenter.getWidth();
		mLeftSwiper.getLayoutParams().height = mSwiperAnchorCenter.getHeight();
		mLeftSwiper.setVisibility(View.VISIBLE);
		// The album is hidden while the cards move and is shown again by the end listener.
		mAlbumPager.setVisibility(View.INVISIBLE);

		ViewMorphAnimation leftAnim = new ViewMorphAnimation(mLeftSwiper, mSwiperAnchorLeft.getWidth(), mSwiperAnchorLeft.getHeight(), mSwiperAnchorLeft.getX(), mSwiperAnchorLeft.getY(), 500L);
		ViewMorphAnimation rightAnim = new ViewMorphAnimation(mRightSwiper, mSwiperAnchorCenter.getWidth(), mSwiperAnchorCenter.getHeight(), mSwiperAnchorCenter.getX(), mSwiperAnchorCenter.getY(), 500L);
		// The two animations get the big and small corner radii in opposite order.
		rightAnim.setCornerRadius(getResources().getDimension(R.dimen.swiper_image_corner_radius_big), getResources().getDimension(R.dimen.swiper_image_corner_radius_small));
		leftAnim.setCornerRadius(getResources().getDimension(R.dimen.swiper_image_corner_radius_small), getResources().getDimension(R.dimen.swiper_image_corner_radius_big));
		rightAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {

			}

			@Override public void onAnimationEnd(Animation animation) {
				mAlbumPager.setVisibility(View.VISIBLE);
				mRightSwiper.setVisibility(View.GONE);
			}

			@Override public void onAnimationRepeat(Animation animation) {

			}
		});
		mLeftSwiper.startAnimation(leftAnim);
		mRightSwiper.startAnimation(rightAnim);
		currentSwiper = mLeftSwiper;
	}

	/**
	 * Mirror of animateLeftSwipe for a tap on the left card: the right card shrinks to the right
	 * anchor, the left card grows to the center, and the right card becomes current.
	 */
	private void animateRightSwipe() {
		mRightSwiper.setX(mSwiperAnchorCenter.getX());
		mRightSwiper.setY(mSwiperAnchorCenter.getY());
		mRightSwiper.getParent().bringChildToFront(mRightSwiper);
		mRightSwiper.getLayoutParams().width = mSwiperAnchorCenter.getWidth();
		mRightSwiper.getLayoutParams().height = mSwiperAnchorCenter.getHeight();
		mRightSwiper.setVisibility(View.VISIBLE);
		mAlbumPager.setVisibility(View.INVISIBLE);

		ViewMorphAnimation leftAnim = new ViewMorphAnimation(mLeftSwiper, mSwiperAnchorCenter.getWidth(), mSwiperAnchorCenter.getHeight(), mSwiperAnchorCenter.getX(), mSwiperAnchorCenter.getY(), 500L);
		ViewMorphAnimation rightAnim = new ViewMorphAnimation(mRightSwiper, mSwiperAnchorRight.getWidth(), mSwiperAnchorRight.getHeight(), mSwiperAnchorRight.getX(), mSwiperAnchorRight.getY(), 500L);
		leftAnim.setCornerRadius(getResources().getDimension(R.dimen.swiper_image_corner_radius_big), getResources().getDimension(R.dimen.swiper_image_corner_radius_small));
		rightAnim.setCornerRadius(getResources().getDimension(R.dimen.swiper_image_corner_radius_small), getResources().getDimension(R.dimen.swiper_image_corner_radius_big));
		leftAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {

			}

			@Override public void onAnimationEnd(Animation animation) {
				mAlbumPager.setVisibility(View.VISIBLE);
				mLeftSwiper.setVisibility(View.GONE);
			}

			@Override public void onAnimationRepeat(Animation animation) {

			}
		});
		mLeftSwiper.startAnimation(leftAnim);
		mRightSwiper.startAnimation(rightAnim);
		currentSwiper = mRightSwiper;
	}

	private void showProfile(UserProfile userProfile, SwipeDirection swipeDirection, ProfileCallback callback) {
		showProfileWithTransition(userProfile, swipeDirection, false, callback);
	}

	/**
	 * When showSwipers is true only the info fragment and album change, and the cards stay as the
	 * tap animation left them; when false, showSwipers also resets the cards.
	 */
	private void showProfileWithTransition(UserProfile userProfile, SwipeDirection swipeDirection, boolean showSwipers, ProfileCallback callback) {
		if (showSwipers) {
			showInfoFragment(userProfile, swipeDirection, callback);
		} else {
			showSwipers(swipeDirection, callback);
		}
	}

	/**
	 * The info fragment always shows leftProfile here, and both cards are hidden before at most
	 * one is shown again.
	 */
	private void showSwipers(SwipeDirection sd, ProfileCallback callback) {
		showInfoFragment(leftProfile, sd, callback);
		mLeftSwiper.setVisibility(View.GONE);
		mRightSwiper.setVisibility(View.GONE);
		// The card images load only for a couple. setupSwipers sets currentSwiper to mRightSwiper
		// just before showProfiles calls this, so on that path there is no swap and the right card
		// with rightProfile's avatar becomes visible.
		if (rightProfile != null) {
			if (currentSwiper == mLeftSwiper) {
				UserProfile temp = leftProfile;
				leftProfile = rightProfile;
				rightProfile = temp;
			}
			Picasso.get().load(leftProfile.getAvatarLargeUrl()).fit().centerCrop().into(leftSwiperImage);
			Picasso.get().load(rightProfile.getAvatarLargeUrl()).fit().centerCrop().into(rightSwiperImage);
			currentSwiper.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The album is updated and the callback runs before the fragment commit. The commit allows
	 * state loss, so it also applies after the state was saved. Any other exception from commit
	 * is dropped, and the previous info fragment stays.
	 */
	private void showInfoFragment(UserProfile userProfile, SwipeDirection swipeDirection, ProfileCallback callback) {
		UserInfoFragment userInfoFragment = new UserInfoFragment();
		userInfoFragment.setUser(userProfile);
		userInfoFragment.setLiked(matched);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// NONE, used for the first display, commits with no custom animation.
		switch (swipeDirection) {
			case LEFT_TO_RIGHT:
				transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case RIGHT_TO_LEFT:
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
		}
		updateAlbum(userProfile);
		if (callback != null) {
			callback.onProfileShown(userProfile);
		}
		try {
			transaction.replace(R.id.infoHolderPrimary, userInfoFragment).commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override public void onStop() {
		super.onStop();
	}

	/**
	 * Pages over the couple photos; it reports zero pages until leftProfile is set.
	 */
	private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		private PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Forces pages to be recreated on notifyDataSetChanged()
		@Override public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override public int getCount() {
			if (leftProfile == null) {
				return 0;
			}
			return coupleImages != null ? coupleImages.size() : 0;
		}

		@Override public Fragment getItem(int pos) {
			return ImageFragment.newInstance(coupleImages.get(pos).getAvatarUrl());
		}
	}

	/**
	 * Reads albumUrls live, so updateAlbum pairs each refill with a new adapter.
	 */
	private class AlbumPagerAdapter extends FragmentStatePagerAdapter {

		private AlbumPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Forces pages to be recreated on notifyDataSetChanged()
		@Override public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override public int getCount() {
			return albumUrls.size();
		}

		@Override public Fragment getItem(int pos) {
			return PhotoPageFragment.newInstance(albumUrls.get(pos));
		}
	}

	private void resetPhotoIndicators() {
		for (int i = 0; i < pagerIndicator.getChildCount(); i++) {
			pagerIndicator.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
		}
	}

	private void resetAlbumIndicators() {
		for (int i = 0; i < mAlbumPagerIndicator.getChildCount(); i++) {
			mAlbumPagerIndicator.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
		}
	}

	private void clearPhotoIndicator() {
		if (pagerIndicator != null) {
			pagerIndicator.removeAllViews();
		}
	}

	/**
	 * Turns every dot white, then greens the one whose tag matches; position 2 matches
	 * indicatorIndex2. If no dot matches, all stay white.
	 */
	private void selectPhotoIndicator(int position) {
		resetPhotoIndicators();
		for (int i = 0; i < pagerIndicator.getChildCount(); i++) {
			if (pagerIndicator.getChildAt(i).getTag().equals("indicatorIndex" + position)) {
				pagerIndicator.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_green));
				break;
			}
		}
	}

	private void selectAlbumIndicator(int position) {
		resetAlbumIndicators();
		for (int i = 0; i < mAlbumPagerIndicator.getChildCount(); i++) {
			if (mAlbumPagerIndicator.getChildAt(i).getTag().equals("indicatorIndex" + position)) {
				mAlbumPagerIndicator.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_green));
				break;
			}
		}
	}

	/**
	 * A null or empty profile list leaves the content hidden, but the control panel choice below
	 * still applies.
	 */
	private void showProfiles(GetProfilesResult profiles) {
		List<UserProfile> profileList = profiles.getProfiles();
		coupleImages = profiles.getCoupleImages();
		if (profileList != null && !profileList.isEmpty()) {
			contentLayout.setVisibility(View.VISIBLE);
			matched = profiles.isMatched();

			// Fills the suggestion banner from the head of the list, or hides it when there are
			// none.
			suggestions = profiles.getSuggestions();
			if (suggestions != null && !suggestions.isEmpty()) {
				suggestedLayout.setVisibility(View.VISIBLE);
				suggestedText.setText(String.format(getString(R.string.suggested_text), suggestions.get(0).getName(), suggestions.get(0).getTitle()));
			} else {
				suggestedLayout.setVisibility(View.GONE);
			}

			// A single profile, or forceSingle, shows only the first entry; rightProfile stays
			// null, so showSwipers shows no card.
			if (profileList.size() == 1 || forceSingle) {
				leftProfile = profileList.get(0);
				profileLayout.setVisibility(View.VISIBLE);
				coupleLayout.setVisibility(View.GONE);
				setupSwipers();
				leftAlbumPosition = 0;
				rightAlbumPosition = 0;
				// The album is refilled from leftProfile when showProfile reaches updateAlbum
				// through showInfoFragment.
				mAlbumPager.setAdapter(new AlbumPagerAdapter(getSupportFragmentManager()));
				mAlbumPager.getAdapter().notifyDataSetChanged();
				setupAlbumPager();
				showProfile(leftProfile, SwipeDirection.NONE, null);
			} else {
				coupleLayout.setVisibility(View.VISIBLE);
				profileLayout.setVisibility(View.VISIBLE);
				leftProfile = profileList.get(0);
				rightProfile = profileList.get(1);
				// The couple title comes from the first profile's couple object.
				coupleName.setText(leftProfile.getCouple().getTitle());
				if (Utils.isEmptyText(profiles.getCoupleDescription())) {
					coupleAbout.setVisibility(View.GONE);
				} else {
					coupleAbout.setText(profiles.getCoupleDescription());
					coupleAbout.setVisibility(View.VISIBLE);
				}
				if (coupleImages == null || coupleImages.isEmpty()) {
					coupleCard.setVisibility(View.GONE);
				} else {
					coupleCard.setVisibility(View.VISIBLE);
					photoPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager()));
					photoPager.getAdapter().notifyDataSetChanged();
				}
				// Old dots are removed before setupPhotoPager adds new ones.
				clearPhotoIndicator();
				setupPhotoPager();
				leftAlbumPosition = 0;
				rightAlbumPosition = 0;
				setupSwipers();
				mAlbumPager.setAdapter(new AlbumPagerAdapter(getSupportFragmentManager()));
				mAlbumPager.getAdapter().notifyDataSetChanged();
				setupAlbumPager();
				showProfile(leftProfile, SwipeDirection.NONE, null);
			}
		}
		if (showControls) {
			showControlPanel();
		} else {
			hideControls();
		}
	}

	@Override public void onResume() {
		super.onResume();
	}

	/**
	 * The result goes to showProfiles, and any error goes to BaseActivity.handleError.
	 */
	private void loadProfiles(int profileId) {
		disposables.add(RestApi.get().getOtherProfiles(profileId).subscribe(result -> showProfiles(result), this::handleError));
	}

	/**
	 * Called by showInfoFragment after the album is updated and before the fragment commit; every
	 * call in this class passes null.
	 */
	private interface ProfileCallback {

		void onProfileShown(UserProfile userProfile);
	}

	/**
	 * For id 1 it builds the unmatch warning with buttons but no listeners. onPrepareDialog runs
	 * before each showing and attaches the listeners with the profile id from the current args.
	 * Any other id gets an empty dialog.
	 */
	@Override protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == 1) {
			String name = args.getString("name");
			builder.setMessage(String.format(getResources().getString(R.string.unmatch_warning), name));
			builder.setPositiveButton(R.string.unmatch_dont, null);
			builder.setNegativeButton(R.string.unmatch_cancel, null);
			builder.setNeutralButton(R.string.unmatch_sugg, null);
		}
		return builder.create();

	}

	/**
	 * Handles the ProfileHolder that onPokeResult posts. Confirming opens the chat with the
	 * suggestion's title and count; declining does nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(final ProfileHolder suggEv) {
		Suggestion sugg = suggEv.getProfile();
		showMatchDialog(sugg, new DialogCallback() {

			@Override public void onConfirm() {
				ChatActivity.start(UserProfileActivity.this, sugg.getTitle(), sugg.getCount(), false);
			}

			@Override public void onDecline() {

			}
		});
	}

	/**
	 * The positive button unmatches with false and the neutral button with true; both post
	 * DeleteEvent on success, and the negative button only closes.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == 1) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			String name = args.getString("name");
			alertDialog.setMessage(String.format(getResources().getString(R.string.unmatch_warning), name));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.unmatch_dont), new DialogInterface.OnClickListener() {

				@Override public void onClick(DialogInterface dialog, int which) {
					int profileId = args.getInt("id");
					RestApi.get().unmatchProfile(profileId, false).subscribe(() -> onUnmatched(), e -> handleError(e));
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.unmatch_cancel), new DialogInterface.OnClickListener() {

				@Override public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.unmatch_sugg), new DialogInterface.OnClickListener() {

				@Override public void onClick(DialogInterface dialog, int which) {
					int profileId = args.getInt("id");
					RestApi.get().unmatchProfile(profileId, true).subscribe(() -> onUnmatched(), e -> handleError(e));
				}
			});
		}
	}

	/**
	 * NONE is the first display with no slide; LEFT_TO_RIGHT follows a left-card tap and
	 * RIGHT_TO_LEFT a right-card tap.
	 */
	private enum SwipeDirection {
		NONE,
		LEFT_TO_RIGHT,
		RIGHT_TO_LEFT
	}
}
