/*
 * Lets the user edit match-search settings (an age range or any age, a distance in miles or
 * kilometres, interests and a verified-only filter) and offers password change, logout and account
 * deletion. onCreateView binds the views, turns the toolbar's right text into a save button and
 * wires the controls. It then either fetches settings from the server into applySettings or builds
 * a working copy from the session's settings. Listeners edit that working copy in the settings
 * field together with the mirror fields ageAll, minAge, maxAge, distance, useMiles and verified,
 * and saveSettings sends the copy to the server. onResume reloads the own profile, after which
 * populateSettings redraws the controls and reveals the content.
 */
package com.bralevex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.facebook.login.LoginManager;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.activities.ChangePasswordActivity;
import com.bralevex.android.activities.ChooseInterestActivity;
import com.bralevex.android.activities.LoginChooserActivity;
import com.bralevex.android.events.ShareEvent;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.Settings;
import com.bralevex.android.network.ChatRealtimeApi;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Uses the inherited disposables container for each network subscription, showError to report
 * failures and setupToolbar before inflating its layout.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Two-thumb age bar. Its gap is set from the width of the range, so 25 to 40 gives (40 - 25) /
     * 100 = 0.15.
     */
    @BindView(R.id.age_range)
    CrystalRangeSeekbar age;

    /**
     * Single-thumb distance bar whose minimum thumb carries the distance. Its maximum is 1000 in
     * miles and 1500 in kilometres.
     */
    @BindView(R.id.dist_range)
    CrystalSeekbar dist;

    /**
     * on and off form the any-age toggle: the selected side gets the white circle and the other
     * side a zero background colour.
     */
    @BindView(R.id.on)
    View on;

    @BindView(R.id.off)
    View off;

    /**
     * on1 selects miles and off1 selects kilometres; updateMetricsState draws them from useMiles.
     */
    @BindView(R.id.on1)
    View on1;

    @BindView(R.id.off1)
    View off1;

    @BindView(R.id.age_text1)
    TextView ageText1;

    @BindView(R.id.age_text2)
    TextView ageText2;

    /**
     * Label that updateDistance fills and moves over the distance thumb.
     */
    @BindView(R.id.dist_text)
    TextView distText;

    @BindView(R.id.interest)
    TextView interest;

    @BindView(R.id.interest_layout)
    RelativeLayout interestLayout;

    /**
     * Text whose colour shows whether any age is active.
     */
    @BindView(R.id.age_any)
    TextView any;

    @BindView(R.id.verify_layout)
    RelativeLayout verifyLayout;

    @BindView(R.id.verify_widget)
    RelativeLayout verifyWidget;

    /**
     * von and voff are the verified-only toggle; their surrounding verifyLayout shows only for
     * verified profiles.
     */
    @BindView(R.id.verify_on)
    View von;

    @BindView(R.id.verify_off)
    View voff;

    @BindView(R.id.age_widget)
    RelativeLayout ageWidget;

    @BindView(R.id.content)
    RelativeLayout content;

    @BindView(R.id.metrics_widget)
    RelativeLayout metricsWidget;

    @BindView(R.id.minus)
    TextView minus;

    @BindView(R.id.plus)
    TextView plus;


    /**
     * Editable distance field, kept in step with the bar by updateDistance and clamped when Done
     * is pressed.
     */
    @BindView(R.id.number)
    EditText number;
    /**
     * Mirror of the verified-only switch that updateVerifyState draws from.
     */
    private boolean verified;

    /**
     * Last interest flags returned to onActivityResult, one flag per item of
     * R.array.interest_choice.
     */
    boolean[] selectedInterests;

    /**
     * Working copy that the listeners edit and saveSettings sends. It is null until onCreateView
     * or applySettings builds it, and listeners skip their writes while it is null.
     */
    private Settings settings;

    /**
     * True for miles, false for kilometres. It picks the distance bar's maximum and the clamp
     * applied to typed values.
     */
    private boolean useMiles = true;

    /**
     * While true the age bar is disabled and pinned to 18 to 65.
     */
    private boolean ageAll;
    /**
     * minAge and maxAge keep the custom range while any age is on, so switching it off can put the
     * thumbs back where they were.
     */
    private int minAge;
    private int maxAge;
    /**
     * Last accepted distance; the number field falls back to it when typed text does not parse.
     */
    private int distance;

    /**
     * Shows value in the distance label with the unit of the working copy, or miles when there is
     * none, moves the label over the thumb, mirrors the value into the number field and the
     * working copy, then makes the label visible. Values 0 and 1 use the singular mile string,
     * while kilometres use the same string for every value.
     */
    private void updateDistance(int value) {
        if (value == 1 || value == 0) {
            if (settings != null) {
                if (settings.getMetrics() == Settings.DistanceUnit.MILES) {
                    distText.setText(String.format(getString(R.string.mile), value));
                } else {
                    distText.setText(String.format(getString(R.string.kms), value));
                }
            } else {
                distText.setText(String.format(getString(R.string.mile), value));
            }
        } else {
            if (settings != null) {
                if (settings.getMetrics() == Settings.DistanceUnit.MILES) {
                    distText.setText(String.format(getString(R.string.miles), value));
                } else {
                    distText.setText(String.format(getString(R.string.kms), value));
                }
            } else {
                distText.setText(String.format(getString(R.string.miles), value));
            }
        }

        // Posted so the label's new width is measured before centring: thumb left plus half the
        // width difference, shifted 8 dp left. A 40 px thumb with a 60 px label gives an offset of
        // -10 px, then 8 dp more to the left.
        distText.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have detached before the post runs, and getResources would then
                // throw.
                if (getActivity() == null) {
                    return;
                }

                RectF left = dist.getThumbRect();
                distText.setX(
                        dist.getX() +
                        left.left +
                        (left.width() - distText.getWidth()) / 2.f -
                        Utils.dpToPx(getResources(),  8)
                );
            }
        });

        // Keeps the number field in step whether the value came from the bar, the buttons or
        // typing.
        number.setText("" + value);

        // Distance reaches the working copy only through here, so every path that changes it calls
        // this method.
        if (settings != null) {
            settings.setDistance(value);
        }

        distText.setVisibility(View.VISIBLE);
    }

    /**
     * A failed profile load still reveals the content and redraws it from the settings already
     * held, without showing a message.
     */
    private void showLoadError(Throwable e) {
        content.setVisibility(View.VISIBLE);
        populateSettings();
    }

    /**
     * Called from onResume, so the profile is fetched each time the fragment resumes; both
     * outcomes end in populateSettings.
     */
    private void loadProfile() {
        disposables.add(
                RestApi.get().getOwnProfileExt()
                        .subscribe(
                                (result) -> this.onProfileLoaded(result),
                                (e) -> this.showLoadError (e)
                        )
        );
    }

    /**
     * Stores the couple images from the result in the session, then reveals the content and
     * redraws the controls.
     */
    private void onProfileLoaded(GetProfilesResult result) {
        result.getProfiles();
        List<CoupleImage> coupleImages = result.getCoupleImages();

        AppSession.getInstance().setCoupleImages(coupleImages);

        content.setVisibility(View.VISIBLE);
        populateSettings();
    }

    /**
     * Unlike a failed profile load, a failed settings fetch leaves the content as it is and only
     * reports the error.
     */
    private void onSettingsLoadError(Throwable e) {
        showError(e);
    }

    /**
     * Only after the server accepts the change does the session receive the working copy and get
     * marked loaded; a failed save leaves the session as it was.
     */
    private void onSaveSucceeded() {
        Utils.showToastResource(getActivity(), R.string.save_ok);

        AppSession.getInstance().setSettings(this.settings);
        AppSession.getInstance().setLoaded(true);
    }

    /**
     * Bound to the toolbar save text. It sends nothing before a working copy exists.
     */
    private void saveSettings() {
        if (this.settings != null) {

            disposables.add(
                    RestApi.get().changeSettings(this.settings)
                            .subscribe(
                                    () -> this.onSaveSucceeded(),
                                    (e) -> showError(e)
                            )
            );
        }
    }

    /**
     * Handles settings fetched from the server: stores them in the session, builds a separate
     * working copy from their values, then sets the distance bar, unit toggle, interest label, age
     * bar and the verify and age toggles from them.
     */
    private void applySettings(Settings settings) {
        AppSession.getInstance().setSettings(settings);

        // Field-by-field copy, so the listeners edit a Settings object separate from the one
        // handed to the session.
        Settings.SettingsBuilder b = Settings.builder();
        b.allAgeRange(settings.isAllAgeRange());
        b.distance(settings.getDistance());
        b.interests(settings.getInterests());
        b.showOnlyVerified(settings.isShowOnlyVerified());
        b.maxAgeLimit(settings.getMaxAgeLimit());
        b.minAgeLimit(settings.getMinAgeLimit());
        b.metrics(settings.getMetrics());

        this.settings = b.build();

        // stored distance is in the unit of metrics, as the bar shows it
        int distance = settings.getDistance();

        this.dist.setMinStartValue(distance);
        this.dist.apply();

        this.updateDistance(distance);

        int min = settings.getMinAgeLimit();
        int max = settings.getMaxAgeLimit();
        boolean all = settings.isAllAgeRange();

        this.verified = settings.isShowOnlyVerified();

        this.ageAll = all;
        // Anything other than KMS, a null unit included, counts as miles.
        this.useMiles = settings.getMetrics() != Settings.DistanceUnit.KMS;

        // The range is set for the unit and the start value applied again within it: 1 to 1000 for
        // miles, 1 to 1500 for kilometres.
        this.dist.setMinValue(1);
        this.dist.setMaxValue(this.useMiles ? 1000 : 1500);
        this.dist.setMinStartValue(distance);
        this.dist.apply();
        this.updateMetricsState();

        // Interest ids are 1-based indexes into R.array.interest_choice, so [1, 3] shows items[0]
        // + ", " + items[2]. A list of exactly three shows the any string instead of the names.
        List<Integer> interests = settings.getInterests();
        String[] items = getResources().getStringArray(R.array.interest_choice);
        StringBuilder interestTxt = new StringBuilder();

        if (interests != null) {
            for (Integer i : interests) {
                if (interestTxt.length() > 0) {
                    interestTxt.append(", ");
                }
                interestTxt.append(items[i - 1]);
            }
        }

        if (interests != null && interests.size() == 3) {
            interest.setText(R.string.any);
        } else {
            interest.setText(interestTxt.toString());
        }

        // Any age pins the thumbs to 18 and 65, with apply after each setter.
        if (all) {
            this.age.setMinStartValue(18);
            this.age.apply();
            this.age.setMaxStartValue(65);
            this.age.apply();
            this.age.setGap(0.47f);
            this.age.apply();
        } else {
            this.age.setMinStartValue(min);
            this.age.apply();
            this.age.setMaxStartValue(max);
            this.age.apply();
            // Gap from the range width: 30 to 50 gives (50 - 30) / 100 = 0.2.
            this.age.setGap((max - min) / 100f);
            this.age.apply();
        }

        // Redraws the toggles from the fields, so ageAll and verified must already be assigned.
        this.updateAgeState();
        this.updateVerifyState();

        // With any age on, these keep the stored limits rather than 18 and 65, so switching it off
        // restores the stored range.
        minAge = min;
        maxAge = max;
    }

    /**
     * Draws the any-age toggle from ageAll. When on, the on view gets the white circle, the widget
     * a red background, and the bar is disabled and greyed. When off, the off view gets the circle
     * and the bar is enabled and white. It is skipped when detached because it reads resources.
     */
    private void updateAgeState() {
        if (getActivity() == null) {
            return;
        }

        if (this.ageAll) {
            this.on.setVisibility(View.VISIBLE);
            this.on.setBackgroundResource(R.drawable.white_circle);
            this.off.setVisibility(View.VISIBLE);
            this.off.setBackgroundColor(0);

            this.ageWidget.setBackgroundResource(R.drawable.edittext_red);

            this.any.setTextColor(this.getResources().getColor(R.color.colorText));
            this.age.setEnabled(false);

            this.age.setBarHighlightColor(getResources().getColor(R.color.colorImageBkg));
            this.age.setLeftThumbColor(getResources().getColor(R.color.colorImageBkg));
            this.age.setRightThumbColor(getResources().getColor(R.color.colorImageBkg));
        } else {
            this.on.setVisibility(View.VISIBLE);
            this.on.setBackgroundColor(0);
            this.off.setVisibility(View.VISIBLE);
            this.off.setBackgroundResource(R.drawable.white_circle);

            this.any.setTextColor(this.getResources().getColor(R.color.colorHintText1));
            this.age.setEnabled(true);

            this.age.setBarHighlightColor(Color.WHITE);
            this.age.setLeftThumbColor(Color.WHITE);
            this.age.setRightThumbColor(Color.WHITE);

            this.ageWidget.setBackgroundResource(R.drawable.edittext_white_2);
        }
    }

    /**
     * Draws the unit toggle from useMiles: the white circle goes on on1 for miles and on off1 for
     * kilometres.
     */
    private void updateMetricsState() {
        if (getActivity() == null) {
            return;
        }

        if (this.useMiles) {
            this.on1.setVisibility(View.VISIBLE);
            this.on1.setBackgroundResource(R.drawable.white_circle);
            this.off1.setVisibility(View.VISIBLE);
            this.off1.setBackgroundColor(0);

            this.metricsWidget.setBackgroundResource(R.drawable.edittext_red);
        } else {
            this.on1.setVisibility(View.VISIBLE);
            this.on1.setBackgroundColor(0);
            this.off1.setVisibility(View.VISIBLE);
            this.off1.setBackgroundResource(R.drawable.white_circle);

            this.metricsWidget.setBackgroundResource(R.drawable.edittext_red);
        }
    }

    /**
     * Draws the verified toggle from verified, with a red widget when on and a white one when off.
     */
    private void updateVerifyState() {
        if (getActivity() == null) {
            return;
        }

        if (this.verified) {
            this.von.setVisibility(View.VISIBLE);
            this.von.setBackgroundResource(R.drawable.white_circle);
            this.voff.setVisibility(View.VISIBLE);
            this.voff.setBackgroundColor(0);

            this.verifyWidget.setBackgroundResource(R.drawable.edittext_red);


        } else {
            this.von.setVisibility(View.VISIBLE);
            this.von.setBackgroundColor(0);
            this.voff.setVisibility(View.VISIBLE);
            this.voff.setBackgroundResource(R.drawable.white_circle);

            this.verifyWidget.setBackgroundResource(R.drawable.edittext_white_2);
        }
    }

    /**
     * Runs after the server accepts a verify toggle. It writes the current flag into the working
     * copy and hands that copy to the session, so the change reaches the session without pressing
     * save.
     */
    private void persistVerified() {
        if (this.settings == null) {
            return;
        }

        this.settings.setShowOnlyVerified(this.verified);
        AppSession.getInstance().setSettings(this.settings);
    }

    /**
     * Reads the edited settings, or else the session copy, and refreshes the controls. With none stored, age shows 18
     * to 65 and distance 0.
     */
    private void populateSettings() {
        Settings settings = this.settings != null
                ? this.settings
                : AppSession.getInstance().getSettings();

        // Stays 0 when no settings exist; updateDistance then shows the singular mile string.
        int distance = 0;

        if (settings != null) {
            // stored distance is in the unit of metrics
            distance = settings.getDistance();

            this.dist.setMinStartValue(distance);
            this.dist.apply();

            int min = settings.getMinAgeLimit();
            int max = settings.getMaxAgeLimit();
            boolean all = settings.isAllAgeRange();

            this.minAge = min;
            this.maxAge = max;
            this.distance = distance;
            this.useMiles = settings.getMetrics() != Settings.DistanceUnit.KMS;
            this.ageAll = all;

            this.verified = settings.isShowOnlyVerified();

            // Only useMiles changes here; the distance bar's range and the unit toggle keep
            // whatever was set earlier.
            if (all) {
                this.age.setMinStartValue(18);
                this.age.setMaxStartValue(65);
                this.age.setGap(0.47f);
                this.age.apply();
                ageText1.setText("18");
                ageText2.setText("65");
            } else {
                this.age.setMinStartValue(min);
                this.age.setMaxStartValue(max);

                this.age.setGap((max - min) / 100f);
                this.age.apply();

                ageText1.setText("" + min);
                ageText2.setText("" + max);
            }
        } else {
            this.age.setMinStartValue(18);
            this.age.setMaxStartValue(65);
            this.age.setGap(0.47f);
            this.age.apply();
        }

        this.updateAgeState();
        this.updateVerifyState();

        // Copied to a final local for the delayed runnable.
        final int fDistance = distance;

        // Delayed 100 ms so the thumbs have moved after apply before the labels are centred over
        // them. A 48 px thumb at left 100 with a 20 px label puts the label at bar x + 100 + (48 -
        // 20) / 2 = bar x + 114.
        this.age.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                RectF left = age.getLeftThumbRect();
                RectF right = age.getRightThumbRect();
                ageText1.setX(
                        age.getX() +
                        left.left +
                        (left.width() - ageText1.getWidth()) / 2
                );

                ageText2.setX(
                        age.getX() +
                        right.left +
                        (right.width() - ageText2.getWidth()) / 2
                );

                ageText1.setVisibility(View.VISIBLE);
                ageText2.setVisibility(View.VISIBLE);

                updateDistance(fDistance);
            }
        }, 100);
    }

    /**
     * Delegates to the activity's managed dialog with id 6.
     */
    @OnClick(R.id.delete_layout)
    public void deleteAccount(){
        getActivity().showDialog(6);
    }

    @OnClick(R.id.pass_layout)
    public void goToChangePassword(){
        startActivity(new Intent(getContext(), ChangePasswordActivity.class));
    }

    /**
     * Asks for confirmation first; only the positive button logs out.
     */
    @OnClick(R.id.logout_layout)
    public void logout(){
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.logout_text)
                .setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Server logout with errors turned into completion, so the local sign-out
                        // below goes ahead even if the request fails.
                        RestApi.get().logout().onErrorComplete().subscribe();
                        // Clears the stored credentials, stops the realtime chat connection and
                        // signs out of Facebook before the registration and couple flags are
                        // reset.
                        AppPreferences.getInstance(BralevexApp.getContext()).setPassword("");
                        AppPreferences.getInstance(BralevexApp.getContext()).setFacebook("");
                        AppPreferences.getInstance(BralevexApp.getContext()).setAuth("");
                        ChatRealtimeApi.get().stop();
                        LoginManager.getInstance().logOut();
                        AppPreferences.getInstance(getActivity()).setRegistered(false);
                        AppPreferences.getInstance(getActivity()).setCouple(false);

                        // finishAffinity closes this task's activities, so the login chooser
                        // starts with no settings screen behind it.
                        Intent intent = new Intent(getActivity(), LoginChooserActivity.class);
                        getActivity().finishAffinity();
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result for request code 1001 is a boolean array of interest flags. Positions become
        // 1-based ids: [true, false, true] gives ids [1, 3] and the label items[0] + ", " +
        // items[2], and three selected flags show the any string.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                selectedInterests = data.getBooleanArrayExtra("ProfileCardConfirmActivity.extra_data");
                String[] items = getResources().getStringArray(R.array.interest_choice);

                if (selectedInterests != null) {
                    StringBuilder interestTxt = new StringBuilder();
                    List<Integer> interestsI = new ArrayList<>(3);

                    // j counts the selected flags and decides whether a separator is needed, while
                    // i is the position in the array.
                    int j = 0;

                    int i = 0;
                    for (boolean selectedInterest : selectedInterests) {
                        if (selectedInterest) {
                            interestsI.add(i + 1);
                            if (j != 0) {
                                interestTxt
                                        .append(", ")
                                        .append(items[i]);
                            } else {
                                interestTxt
                                        .append(items[i]);
                            }

                            j++;
                        }

                        i++;
                    }

                    // Only the working copy receives the ids; the session gets them when a save
                    // succeeds.
                    if (this.settings != null) {
                        this.settings.setInterests(interestsI);
                    }

                    if (j == 3) {
                        interest.setText(R.string.any);
                    } else {
                        interest.setText(interestTxt.toString());
                    }
                }
            }
        } else if (requestCode == 1) {
            // For request code 1, a successful result posts a ShareEvent through the app's
            // handler.
            if (resultCode == Activity.RESULT_OK) {
                BralevexApp.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ShareEvent());
                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Runs before inflation; the toolbar below is looked up in the activity, not in this
        // fragment's view.
        setupToolbar();

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        // The toolbar's right text becomes a bold save button that calls saveSettings.
        Toolbar bar = getActivity().findViewById(R.id.toolbar_actionbar);
        TextView txt = (TextView)bar.findViewById(R.id.toolbar_right);
        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
        txt.setText(R.string.save);
        txt.setVisibility(View.VISIBLE);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // Captured by the layout listener below, this local keeps the session's settings even
        // though the field is reset to null further down.
        Settings settings = AppSession.getInstance().getSettings();

        // Runs once after the first layout, when the bars have sizes. It fills the mirror fields
        // and bars from the session settings, sets the distance range for the unit and clamps the
        // start value to it, so 1200 miles becomes 1000. It then draws the toggles, and 100 ms
        // later places the age labels and draws the distance.
        age.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layouts do not reset the bars to the session values.
                age.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (getActivity() == null) {
                    return;
                }

                int distance = 0;

                if (settings != null) {
                    distance = settings.getDistance();

                    int min = settings.getMinAgeLimit();
                    int max = settings.getMaxAgeLimit();
                    boolean all = settings.isAllAgeRange();

                    minAge = min;
                    maxAge = max;
                    SettingsFragment.this.distance = distance;

                    verified = settings.isShowOnlyVerified();

                    ageAll = all;
                    SettingsFragment.this.useMiles =
                            settings.getMetrics() != Settings.DistanceUnit.KMS;

                    if (useMiles) {
                        dist.setMinValue(1);
                        dist.setMaxValue(1000);

                        if (distance > 1000) {
                            distance = 1000;
                        }

                        dist.setMinStartValue(distance);
                        dist.apply();
                    } else {
                        dist.setMinValue(1);
                        dist.setMaxValue(1500);

                        if (distance > 1500) {
                            distance = 1500;
                        }

                        dist.setMinStartValue(distance);
                        dist.apply();
                    }

                    if (all) {
                        age.setMinStartValue(18);
                        age.setMaxStartValue(65);
                        age.setGap(0.47f);
                        age.apply();
                        ageText1.setText("18");
                        ageText2.setText("65");
                    } else {
                        age.setMinStartValue(min);
                        age.setMaxStartValue(max);

                        age.setGap((max - min) / 100f);
                        age.apply();

                        ageText1.setText("" +min);
                        ageText2.setText("" +max);
                    }
                } else {
                    age.setMinStartValue(18);
                    age.setMaxStartValue(65);
                    age.setGap(0.47f);
                    age.apply();

                    // Without settings the bar gets the miles range and no start value is set.
                    dist.setMinValue(1);
                    dist.setMaxValue(1000);
                }

                updateAgeState();
                updateMetricsState();

                final int fDistance = distance;

                age.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }

                        RectF left = age.getLeftThumbRect();
                        RectF right = age.getRightThumbRect();
                        ageText1.setX(
                                age.getX() +
                                left.left +
                                (left.width() - ageText1.getWidth()) / 2
                        );

                        ageText2.setX(
                                age.getX() +
                                right.left +
                                (right.width() - ageText2.getWidth()) / 2
                        );

                        ageText1.setVisibility(View.VISIBLE);
                        ageText2.setVisibility(View.VISIBLE);

                        updateDistance(fDistance);
                    }
                }, 100);
            }
        });


        // Dragging the bar updates the label, field and working copy, then the last accepted
        // distance.
        dist.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                SettingsFragment.this.updateDistance(value.intValue());
                SettingsFragment.this.distance = value.intValue();
            }
        });

        // Plus steps the distance up by one and stops at 1000 for miles or 1500 for kilometres. It
        // does nothing before a working copy exists, and it reads the unit from the working copy
        // rather than useMiles.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int distance = dist.getSelectedMinValue().intValue();

                if (SettingsFragment.this.settings == null) {
                    return;
                }

                if (distance == 1000 && SettingsFragment.this.settings.getMetrics() != Settings.DistanceUnit.KMS) {
                    return;
                }

                if (distance == 1500 && SettingsFragment.this.settings.getMetrics() == Settings.DistanceUnit.KMS) {
                    return;
                }

                distance += 1;

                dist.setMinStartValue(distance);
                dist.apply();

                updateDistance(distance);
                SettingsFragment.this.distance = distance;
            }
        });

        // Minus steps down by one and stops at 1. Unlike plus, it does not require a working copy.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = dist.getSelectedMinValue().intValue();

                if (value == 1) {
                    return;
                }

                value -= 1;

                dist.setMinStartValue(value);
                dist.apply();

                updateDistance(value);
                SettingsFragment.this.distance = value;
            }
        });

        // Builds a three-slot flag array from the 1-based ids, so id 2 sets interests[1], and
        // opens the chooser with it.
        interestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> choices;

                if (SettingsFragment.this.settings != null) {
                    choices = SettingsFragment.this.settings.getInterests();
                } else {
                    choices = new ArrayList<Integer>(3);
                }

                boolean[] interests = new boolean[3];

                if (choices != null) {
                    for (Integer i : choices) {
                        interests[i - 1] = true;
                    }
                }

                ChooseInterestActivity.startFromFragment(SettingsFragment.this, interests);
            }
        });

        // Moving either age thumb rewrites both labels, centres them over the thumbs and writes
        // both limits to the working copy.
        age.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                ageText1.setText("" + minValue.intValue());
                ageText2.setText("" + maxValue.intValue());

                RectF left = age.getLeftThumbRect();
                RectF right = age.getRightThumbRect();
                ageText1.setX(
                        age.getX() +
                        left.left +
                        (left.width() - ageText1.getWidth()) / 2
                );

                ageText2.setX(
                        age.getX() +
                        right.left +
                        (right.width() - ageText2.getWidth()) / 2
                );

                if (SettingsFragment.this.settings != null) {
                    SettingsFragment.this.settings.setMinAgeLimit(minValue.intValue());
                    SettingsFragment.this.settings.setMaxAgeLimit(maxValue.intValue());
                }

                ageText1.setVisibility(View.VISIBLE);
                ageText2.setVisibility(View.VISIBLE);
            }
        });

        // Reset so that the branch below decides the working copy: built from the session here, or
        // later by applySettings after a fetch. Until then the listeners that check for null do
        // not write.
        this.settings = null;

        // Draws the toggles from the field defaults; the layout listener redraws them once the
        // values are loaded.
        this.updateAgeState();
        this.updateMetricsState();

        // Switching any age on stores the current thumbs in minAge and maxAge, pins the bar to 18
        // to 65, and marks the working copy as all ages with limits 18 and 65.
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ageAll) {
                    return;
                }

                ageAll = true;
                SettingsFragment.this.updateAgeState();

                minAge = age.getSelectedMinValue().intValue();
                maxAge = age.getSelectedMaxValue().intValue();

                age.setMinStartValue(18);
                age.setMaxStartValue(65);
                age.setGap(0.47f);
                age.apply();
                ageText1.setText("18");
                ageText2.setText("65");

                // Posted so the labels are centred after apply has moved the thumbs.
                on.post(new Runnable() {
                    @Override
                    public void run() {
                        RectF left = age.getLeftThumbRect();
                        RectF right = age.getRightThumbRect();
                        ageText1.setX(
                                age.getX() +
                                left.left +
                                (left.width() - ageText1.getWidth()) / 2
                        );

                        ageText2.setX(
                                age.getX() +
                                right.left +
                                (right.width() - ageText2.getWidth()) / 2
                        );
                    }
                });

                if (SettingsFragment.this.settings != null) {
                    SettingsFragment.this.settings.setMinAgeLimit(18);
                    SettingsFragment.this.settings.setMaxAgeLimit(65);
                    SettingsFragment.this.settings.setAllAgeRange(true);
                }
            }
        });

        // Switching any age off restores the saved range, for example 25 to 40 with gap 0.15, and
        // writes the bar's selected values back to the working copy.
        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ageAll) {
                    return;
                }

                ageAll = false;
                SettingsFragment.this.updateAgeState();

                age.setMinStartValue(minAge);
                age.setMaxStartValue(maxAge);

                age.setGap((maxAge - minAge) / 100f);
                age.apply();

                ageText1.setText("" +minAge);
                ageText2.setText("" +maxAge);

                off.post(new Runnable() {
                    @Override
                    public void run() {
                        RectF left = age.getLeftThumbRect();
                        RectF right = age.getRightThumbRect();
                        ageText1.setX(
                                age.getX() +
                                left.left +
                                (left.width() - ageText1.getWidth()) / 2
                        );

                        ageText2.setX(
                                age.getX() +
                                right.left +
                                (right.width() - ageText2.getWidth()) / 2
                        );
                    }
                });

                if (SettingsFragment.this.settings != null) {
                    SettingsFragment.this.settings.setMinAgeLimit(age.getSelectedMinValue().intValue());
                    SettingsFragment.this.settings.setMaxAgeLimit(age.getSelectedMaxValue().intValue());
                    SettingsFragment.this.settings.setAllAgeRange(false);
                }
            }
        });

        // Switching to miles divides the current value by 1.60934 and rounds, so 1500 km becomes
        // 932 miles and 100 km becomes 62. The range becomes 1 to 1000.
        on1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useMiles) {
                    return;
                }

                useMiles = true;

                if (SettingsFragment.this.settings != null) {
                    SettingsFragment.this.settings.setMetrics(Settings.DistanceUnit.MILES);
                }

                SettingsFragment.this.updateMetricsState();

                int distance = dist.getSelectedMinValue().intValue();

                distance = (int)Math.round(distance / 1.60934);

                if (distance > 1000) {
                    distance = 1000;
                }

                dist.setMinValue(1);
                dist.setMaxValue(1000);

                dist.setMinStartValue(distance);
                dist.apply();

                SettingsFragment.this.updateDistance(distance);
                SettingsFragment.this.distance = distance;
            }
        });

        // Switching to kilometres multiplies by 1.60934, rounds and clamps to 1500. 100 miles
        // becomes 161 km, and 1000 miles (1609 km) becomes 1500.
        off1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!useMiles) {
                    return;
                }

                useMiles = false;

                if (SettingsFragment.this.settings != null) {
                    SettingsFragment.this.settings.setMetrics(Settings.DistanceUnit.KMS);
                }

                SettingsFragment.this.updateMetricsState();

                int distance = dist.getSelectedMinValue().intValue();
                distance = (int)Math.round(distance * 1.60934);

                if (distance > 1500) {
                    distance = 1500;
                }

                dist.setMinValue(1);
                dist.setMaxValue(1500);

                dist.setMinStartValue(distance);
                dist.apply();

                SettingsFragment.this.updateDistance(distance);
                SettingsFragment.this.distance = distance;
            }
        });

        // Kept invisible until a profile load ends; both outcomes make it visible again.
        content.setVisibility(View.INVISIBLE);

        // Without cached session settings, settings come from the server and applySettings fills the
        // screen. Otherwise the fragment works on a Settings built from the session values.
        if (AppSession.getInstance().getSettings() == null) {
            disposables.add(
                    RestApi.get().getSettings()
                            .subscribe(
                                    (result) -> this.applySettings(result),
                                    (e) -> this.onSettingsLoadError(e)
                            )
            );
        } else {
            // Same field copy as in applySettings, so the working copy is separate from the
            // session's object. The bars are filled by the layout listener, not here.
            Settings.SettingsBuilder b = Settings.builder();
            b.allAgeRange(settings.isAllAgeRange());
            b.distance(settings.getDistance());
            b.interests(settings.getInterests());
            b.showOnlyVerified(settings.isShowOnlyVerified());
            b.maxAgeLimit(settings.getMaxAgeLimit());
            b.minAgeLimit(settings.getMinAgeLimit());
            b.metrics(settings.getMetrics());

            this.settings = b.build();

            List<Integer> interests = settings.getInterests();
            StringBuilder interestTxt = new StringBuilder();

            String[] items = getResources().getStringArray(R.array.interest_choice);

            // The interest label is built from the 1-based ids as in applySettings, and it is
            // cleared when there are no ids.
            if (interests != null) {
                int j = 0;

                for (Integer i : interests) {
                    if (j != 0) {
                        interestTxt
                                .append(", ")
                                .append(items[i - 1]);
                    } else {
                        interestTxt
                                .append(items[i - 1]);
                    }

                    j++;
                }

                if (interests.size() == 3) {
                    interest.setText(R.string.any);
                } else {
                    interest.setText(interestTxt.toString());
                }
            } else {
                interest.setText("");
            }
        }

        // The labels stay hidden until their positions are computed after layout.
        distText.setVisibility(View.INVISIBLE);
        ageText1.setVisibility(View.INVISIBLE);
        ageText2.setVisibility(View.INVISIBLE);

        View scroll = view.findViewById(R.id.content);
        scroll.requestFocus();

        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Only the Done action is handled here; other actions return false and keep their default
        // behaviour.
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    String text = number.getEditableText().toString();

                    // Typed values are clamped: above the unit's maximum (1000 miles, 1500 km)
                    // becomes that maximum, and zero or below becomes 1. Text that does not parse
                    // puts back the last accepted distance. Returning true consumes the Done action.
                    try {
                        int distance = Integer.parseInt(text);

                        if (distance > (useMiles ? 1000 : 1500)) {
                            distance = useMiles ? 1000 : 1500;
                        } else if (distance <= 0) {
                            distance = 1;
                        }

                        // Rewritten so the field shows the clamped value rather than what was
                        // typed.
                        number.setText("" + distance);
                        SettingsFragment.this.distance = distance;

                        dist.setMinStartValue(distance);
                        dist.apply();

                        updateDistance(distance);
                    } catch (Exception e) {
                        number.setText("" + SettingsFragment.this.distance);
                    }

                    return true;
                }

                return false;
            }
        });

        // Turning verified-only on updates the toggle and the working copy at once, then calls the
        // server. On success persistVerified hands the working copy to the session, and on failure
        // the error is shown.
        von.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verified) {
                    return;
                }

                verified = true;
                SettingsFragment.this.updateVerifyState();

                if (SettingsFragment.this.settings != null) {
                    SettingsFragment.this.settings.setShowOnlyVerified(verified);
                }

                // toggleVerify takes no argument, so the early return above keeps repeated taps on
                // the same side from sending it again.
                disposables.add(
                        RestApi.get().toggleVerify()
                                .subscribe(
                                        () -> persistVerified(),
                                        (e) -> showError(e)
                                )
                );
            }
        });

        // Turning verified-only off mirrors the on handler, with the same server call.
        voff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!verified) {
                    return;
                }

                verified = false;
                SettingsFragment.this.updateVerifyState();

                if (SettingsFragment.this.settings != null) {
                    SettingsFragment.this.settings.setShowOnlyVerified(verified);
                }

                disposables.add(
                        RestApi.get().toggleVerify()
                                .subscribe(
                                        () -> persistVerified(),
                                        (e) -> showError(e)
                                )
                );
            }
        });

        // The verified-only setting is offered only when the user's own profile is verified.
        if (AppSession.getInstance().getProfile().isVerified()) {
            verifyLayout.setVisibility(View.VISIBLE);
        } else {
            verifyLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume fetches the profile again; its completion redraws the controls through
        // populateSettings and makes the content visible.
        loadProfile();
    }

}
