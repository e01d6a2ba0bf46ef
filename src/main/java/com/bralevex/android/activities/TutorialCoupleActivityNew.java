/*
 * Shows a couple-creation explanation whose HTML text can embed mipmap icons, then sends the user
 * on with one button. The launch extras decide the route: with the tutorial disabled it either
 * opens MainActivity or simply closes. Otherwise it clears the registered flag, starts either
 * MainActivity or the registration tutorial, and finishes the task's activities. Back presses are
 * ignored, so the button is the only way out.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;

public class TutorialCoupleActivityNew extends BaseActivity {

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}


	/**
	 * Image getter for Html.fromHtml: resolves the img source as a mipmap resource name and
	 * returns null for an empty or unknown name. An icon shorter than the text line is stretched
	 * in height and pinned to the top; e.g. line height 40px and icon 20px give k 10 and a bounds
	 * height of 50px minus 2dp.
	 */
	private Drawable loadIconDrawable(TextView textView, String imageSrc) {
		Drawable d = null;

		if (imageSrc != null && !imageSrc.isEmpty()) {
			String imgResName = imageSrc;
			int resId = getResources().getIdentifier(imgResName, "mipmap", getPackageName());
			if (resId == 0) return null;
			d = getResources().getDrawable(resId);

			// get line height to adjust image vertical alignment
			int lineHeight = textView.getPaint().getFontMetricsInt(null);
			if (d.getIntrinsicHeight() < lineHeight) {
				int k = d.getIntrinsicHeight() / 2;
				d.setBounds(0, 0, d.getIntrinsicWidth(), lineHeight + k - Utils.dpToPx(getResources(), 2.f));
				((BitmapDrawable) d).setGravity(Gravity.TOP);
			} else {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}

		}
		return d;
	}

	/**
	 * Both flags come from the launch intent. Without disableTutorial the registered preference is
	 * reset before moving on, and finishAffinity closes this activity and those below it in the
	 * task.
	 */
	private void onContinueClicked(boolean disableTutorial, boolean couple, View view) {
		if (disableTutorial) {
			if (couple) {
				MainActivity.startWithOffer(this, true);
			} else {
				finish();
			}
		} else {
			AppPreferences.getInstance(this).setRegistered(false);
			if (AppPreferences.getInstance(this).isTutorialCouple()) {
				MainActivity.startWithOffer(this,  true);
				finishAffinity();
			} else {
				// Passes tutorial pages 4, 5 and 6 with start index 0, plus whether a notification
				// choice is still missing.
				TutorialRegActivity.start(this, 0, new int[]{4, 5, 6}, shouldShowTutorial(), true);
				finishAffinity();
			}
		}
	}

	public static void start(Activity cxt) {
		Intent intent = new Intent(cxt, TutorialCoupleActivityNew.class);
		cxt.startActivity(intent);
	}

	public static void startWithDisableTutorial(Activity cxt, boolean  disableTutorial) {
		Intent intent = new Intent(cxt, TutorialCoupleActivityNew.class);
		intent.putExtra("TtrlCplActivityNew.disable_tutorial", disableTutorial);
		cxt.startActivity(intent);
	}

	public static void startWithFlags(Activity cxt, boolean  disableTutorial, boolean couple) {
		Intent intent = new Intent(cxt, TutorialCoupleActivityNew.class);
		intent.putExtra("TtrlCplActivityNew.disable_tutorial", disableTutorial);
		intent.putExtra("TtrlCplActivityNew.couple", couple);
		cxt.startActivity(intent);
	}

	/**
	 * True while no notification choice has been stored in preferences.
	 */
	private boolean shouldShowTutorial() {
		return !AppPreferences.getInstance(this).isNotificationSet();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_couple_activity_new);
		setupToolbarResource(R.string.create_couple);

		boolean disableTutorial = getIntent().getBooleanExtra("TtrlCplActivityNew.disable_tutorial", false);
		boolean couple = getIntent().getBooleanExtra("TtrlCplActivityNew.couple", false);

		getSupportActionBar().setDisplayShowCustomEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(Html.fromHtml(getString(R.string.couple_tut_desc), (String source) -> {
					return loadIconDrawable(textView, source);
				},
				null));

		TextView btn = findViewById(R.id.btn);
		btn.setOnClickListener((x) -> {
			onContinueClicked(disableTutorial, couple, x);
		});
	}
}
