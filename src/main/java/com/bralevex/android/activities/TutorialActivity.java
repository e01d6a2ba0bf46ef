/*
 * Runs a step-by-step tutorial in a ViewPager whose pages come from TutorialPagerAdapter: either
 * all nine pages in order, or only the pages listed in the EXTRA_TO_SHOW array. Swiping is
 * blocked, so the next and previous buttons drive navigation. Their click handlers move the
 * current item, switch next to play behaviour on the last page, toggle the skip and previous
 * views, and record each page reached as shown in AppPreferences. onCreate sets toShowIndexes and
 * pageCount, and the adapter and every handler share them. When asked, a notification dialog
 * stores the user's choice, subscribes or unsubscribes push delivery, then requests location
 * permissions.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

import java.util.LinkedList;
import java.util.List;

public class TutorialActivity extends BaseActivity {

	/**
	 * Intent extra keys: the start index (default 0), the subset of tutorial pages, whether to
	 * show the notification dialog, and whether finishing should open MainActivity; the last two
	 * default to false.
	 */
	private static final String EXTRA_INDEX = "TutorialAct.EXTRA_INDEX";
	private static final String EXTRA_TO_SHOW = "TutorialAct.EXTRA_TO_SHOW";
	private static final String EXTRA_ASK_PERMISSION = "TutorialAct.EXTRA_ASK_PERMISSION";
	private static final String EXTRA_START_MAIN = "TutorialAct.EXTRA_START_MAIN";

	@BindView(R.id.viewPager) ViewPager viewPager;
	@BindView(R.id.count) TextView count;
	@BindView(R.id.next) Button next;
	@BindView(R.id.previous) Button previous;

	/**
	 * Null means the full tutorial; otherwise pager position p shows tutorial page
	 * toShowIndexes[p], which is also the id marked as shown.
	 */
	private int[] toShowIndexes;
	/**
	 * Number of pager positions: 9 for the full tutorial, else the subset length; the last
	 * position is pageCount - 1.
	 */
	private int pageCount;

	public static void start(Activity cxt, int index, int[] toShow) {
		Intent intent = new Intent(cxt, TutorialActivity.class);
		intent.putExtra(EXTRA_INDEX, index);
		intent.putExtra(EXTRA_TO_SHOW, toShow);
		cxt.startActivity(intent);
	}

	/**
	 * Same as start, but also sets the permission-dialog and open-main flags that onCreate and the
	 * finish handlers read later.
	 */
	public static void startWithOptions(Activity cxt, int index, int[] toShow, boolean askPermission, boolean startMain) {
		Intent intent = new Intent(cxt, TutorialActivity.class);
		intent.putExtra(EXTRA_INDEX, index);
		intent.putExtra(EXTRA_TO_SHOW, toShow);
		intent.putExtra(EXTRA_ASK_PERMISSION, askPermission);
		intent.putExtra(EXTRA_START_MAIN, startMain);
		cxt.startActivity(intent);
	}

	/**
	 * Uses the fragment's host activity as the Intent context.
	 */
	public static void startFromFragment(Fragment cxt, int index, int[] toShow) {
		Intent intent = new Intent(cxt.getActivity(), TutorialActivity.class);
		intent.putExtra(EXTRA_INDEX, index);
		intent.putExtra(EXTRA_TO_SHOW, toShow);
		cxt.startActivity(intent);
	}

	/**
	 * Non-cancelable, so the user must pick a button; both buttons end by requesting location
	 * permissions.
	 */
	private void showNotificationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(R.string.notifications);
		builder.setPositiveButton(R.string.ok, this::onNotificationAllowed);
		builder.setNegativeButton(R.string.dont_allow, this::onNotificationDenied);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		ButterKnife.bind(this);

		setupToolbarResource(R.string.how);

		Toolbar bar = findViewById(R.id.toolbar_actionbar);
		TextView skipView = bar.findViewById(R.id.toolbar_right);

		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		toShowIndexes = getIntent().getIntArrayExtra(EXTRA_TO_SHOW);

		// The adapter reads toShowIndexes, so it must be assigned before the pager gets its
		// adapter.
		TutorialActivity.TutorialPagerAdapter adapter = new TutorialActivity.TutorialPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(adapter);
		viewPager.getAdapter().notifyDataSetChanged();
		if (toShowIndexes != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}


		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Builds the counter text in two colors, e.g. position 2 gives "3" in
				// colorHintText2 followed by "/9" in colorHintText1; the total is fixed at 9, and
				// the counter is hidden for a subset.
				SpannableStringBuilder indexes = new SpannableStringBuilder();
				SpannableString currentPage = new SpannableString((position + 1) + "");
				currentPage.setSpan(new ForegroundColorSpan(
						getApplication().getResources().getColor(R.color.colorHintText2)),
						0, currentPage.length(), 0);
				indexes.append(currentPage);

				SpannableString maxPages = new SpannableString("/" + 9);
				maxPages.setSpan(new ForegroundColorSpan(
								getApplication().getResources().getColor(R.color.colorHintText1)),
						0, maxPages.length(), 0);
				indexes.append(maxPages);

				count.setText(indexes, TextView.BufferType.SPANNABLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setCurrentItem(10);
		if (toShowIndexes == null) {
			viewPager.setCurrentItem(index);
			count.setVisibility(View.VISIBLE);
			// pageCount must match the adapter's getCount, since the handlers use it to detect and
			// clamp to the last page.
			pageCount = 9;
		} else {
			viewPager.setCurrentItem(index);
			count.setVisibility(View.INVISIBLE);
			pageCount = toShowIndexes.length;
			// Skip is offered only for subsets of at least two pages; it finishes the activity and
			// may open MainActivity.
			if (pageCount >= 2) {
				skipView.setText(R.string.skip);
				skipView.setVisibility(View.VISIBLE);
				skipView.setOnClickListener(this::onSkipClicked);
			}
		}

		// Previous starts hidden; onNextClicked reveals it only for a subset run, and the previous
		// handler hides it again when stepping from 1 to 0.
		previous.setVisibility(View.GONE);
		// The starting page counts as seen; for a subset the stored id is the tutorial page, not
		// the pager position, e.g. index 1 with {4,5,6} marks page 5.
		if (toShowIndexes == null) {
			AppPreferences.getInstance(this).setTutorialShown(index, true);
		} else {
			AppPreferences.getInstance(this).setTutorialShown(toShowIndexes[index], true);
		}
		// Starting on the last page turns next into play at once and hides skip.
		if (index == pageCount - 1) {
			next.setText(R.string.play);
			next.setOnClickListener(this::onPlayClicked);
			skipView.setVisibility(View.GONE);
		} else {
			next.setText(R.string.next);
			if (toShowIndexes != null) {
				skipView.setVisibility(View.VISIBLE);
			} else {
				skipView.setVisibility(View.GONE);
			}
			next.setOnClickListener((x) -> onNextClicked(skipView, x));

			// This handler is attached only when the start page is not the last. After stepping
			// back it rewires next to advanceToNextPage, a copy of onNextClicked whose final play
			// action only calls finish and does not open MainActivity.
			previous.setOnClickListener(new View.OnClickListener() {
				private void finishTutorial(View v) {
					finish();
				}

				private void advanceToNextPage(TextView skipView, View x) {
					int cur = viewPager.getCurrentItem();
					if (cur == pageCount - 2) {
						next.setText(R.string.play);
						next.setOnClickListener(this::finishTutorial);
						skipView.setVisibility(View.GONE);
					}
					cur++;
					if (cur > pageCount - 1) cur = pageCount - 1;
					viewPager.setCurrentItem(cur);
					if (toShowIndexes == null) {
						AppPreferences.getInstance(TutorialActivity.this).setTutorialShown(cur, true);
					} else {
						AppPreferences.getInstance(TutorialActivity.this).setTutorialShown(toShowIndexes[cur], true);
					}

					if (toShowIndexes != null) {
						previous.setVisibility(View.VISIBLE);
					} else {
						previous.setVisibility(View.GONE);
					}
				}

				@Override
				public void onClick(View v) {
					int cur = viewPager.getCurrentItem();
					// Leaving position 1 lands on the first page, so previous hides; the clamp
					// keeps cur from going below 0.
					if (cur == 1) previous.setVisibility(View.GONE);
					cur = cur - 1;
					if (cur <= 0) cur = 0;
					viewPager.setCurrentItem(cur);
					if (toShowIndexes == null) {
						AppPreferences.getInstance(TutorialActivity.this).setTutorialShown(cur, true);
					} else {
						AppPreferences.getInstance(TutorialActivity.this).setTutorialShown(toShowIndexes[cur], true);
					}

					next.setText(R.string.next);
					next.setOnClickListener((x) -> {
						this.advanceToNextPage(skipView, x);
					});
					if (toShowIndexes != null) {
						skipView.setVisibility(View.VISIBLE);

					} else {
						skipView.setVisibility(View.GONE);

					}
				}
			});
		}

		// Consuming every touch stops the pager from reacting to swipes, so only the buttons
		// change pages and keep the shown flags and button states in step.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		if (getIntent().getBooleanExtra(EXTRA_ASK_PERMISSION, false)) {
			showNotificationDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stores the opt-in, then sends the token to the push subscription endpoint once Firebase
	 * returns the instance id; the success listener is scoped to this activity, so it is dropped
	 * if the activity stops first.
	 */
	private void onNotificationAllowed(DialogInterface dialog, int which) {
		AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(true);
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, result -> subscribeWithToken(result));

		requestRequiredPermissions();
	}

	private void onSubscriptionDone() {

	}

	private void subscribeWithToken(com.google.firebase.iid.InstanceIdResult result) {
		String token = result.getToken();
		// onErrorComplete turns a failed request into completion, so errors are swallowed and the
		// callback still runs; the subscription is held in the inherited disposables container.
		disposables.add(RestApi.get().subscribeToPushNotifications(token).onErrorComplete().subscribe(() -> onSubscriptionDone()));
	}

	private void onNotificationDenied(DialogInterface dialog, int which) {
		AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(false);

		disposables.add(RestApi.get().unsubscribeToPushNotifications().onErrorComplete().subscribe(() -> onSubscriptionDone()));

		requestRequiredPermissions();
	}


	/**
	 * Returns true when every location permission is already granted; otherwise it asks only for
	 * the missing ones with request code 0 and returns false, and the outcome arrives in
	 * onRequestPermissionsResult.
	 */
	private boolean requestRequiredPermissions() {
		List<String> toAsk = new LinkedList<>();

		// Collect the permissions that are not granted yet
		for (String permission : LocationTracker.LOCATION_PERMISSIONS) {
			int permissionCheck =
					ContextCompat.checkSelfPermission(this, permission);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				toAsk.add(permission);
			}
		}

		if (!toAsk.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					toAsk.toArray(new String[toAsk.size()]), 0);
			return false;
		}

		return true;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Skip, play and finish share this logic: open MainActivity with an offer if EXTRA_START_MAIN
	 * was set, then close the tutorial.
	 */
	private void onSkipClicked(View view) {
		if(getIntent().getBooleanExtra(EXTRA_START_MAIN, false)) {
			MainActivity.startWithOffer(this, true);
		}
		finish();
	}

	/**
	 * Advances one page. From the second-to-last position it first swaps next to onFinishClicked
	 * and hides skip; e.g. with pageCount 9, cur 7 becomes 8 and the button reads play. The clamp
	 * keeps cur at most pageCount - 1.
	 */
	private void onNextClicked(TextView skipView, View view) {
		int cur = viewPager.getCurrentItem();
		if (cur == pageCount - 2) {
			next.setText(R.string.play);
			next.setOnClickListener((x) -> {
				this.onFinishClicked(x);
			});
			skipView.setVisibility(View.GONE);
		}
		cur++;
		if (cur > pageCount - 1) cur = pageCount - 1;
		viewPager.setCurrentItem(cur);
		if (toShowIndexes == null) {
			AppPreferences.getInstance(this).setTutorialShown(cur, true);
		} else {
			AppPreferences.getInstance(this).setTutorialShown(toShowIndexes[cur], true);
		}

		if (toShowIndexes != null) {
			previous.setVisibility(View.VISIBLE);
		} else {
			previous.setVisibility(View.GONE);
		}
	}

	private void onPlayClicked(View view) {
		if(getIntent().getBooleanExtra(EXTRA_START_MAIN, false)) {
			MainActivity.startWithOffer(this, true);
		}
		finish();
	}

	private void onFinishClicked(View view) {
		if(getIntent().getBooleanExtra(EXTRA_START_MAIN, false)) {
			MainActivity.startWithOffer(this, true);
		}

		finish();
	}

	private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		private TutorialPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		/*
		 * Note: This is the number of pages that are shown. Do keep this in sync with
		 * your pagination!
		 */
		@Override
		public int getCount() {
			// A subset yields one page per entry, and getItem maps each position through
			// toShowIndexes.
			return (toShowIndexes == null ? 9 : toShowIndexes.length);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment on each call, which getItemPosition relies on; a full run uses
			// the position itself as the tutorial page.
			if (toShowIndexes == null) return TutorialSingleFragment.newInstance(position,
					false);
			return TutorialSingleFragment.newInstance(toShowIndexes[position], false);
		}

		@Override
		public int getItemPosition(Object object) {
			// Return POSITION_NONE here to not re-use instantiatedItems, thus forcing getItem() to return a new instance.
			return POSITION_NONE;
		}
	}


}
