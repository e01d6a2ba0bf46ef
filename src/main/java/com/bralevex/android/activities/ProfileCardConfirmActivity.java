/*
 * Collects a profile's name, sex, birth date, interests and lifestyle, saves it through RestApi
 * and then routes to the next screen. The EXTRA_PROFILE flag picks one of two modes. start sets
 * it, so this becomes the partner card: the form goes with the upload file to
 * finishCoupleRegistration, then onProfilesLoaded reads the extended profiles. startFacebook
 * leaves it false: the code first checks for a pending couple invitation, then sends the form with
 * updateProfile and reloads it in onProfileLoaded. Next is disabled while a request runs and
 * re-enabled by onSaveSuccess or onSaveError, and every subscription is kept in disposables.
 */
package com.bralevex.android.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.Profile;
import com.bralevex.android.R;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;

import java.io.File;
import java.util.Calendar;

public class ProfileCardConfirmActivity extends BaseActivity {

    /**
     * Birth date as month-day-year text; the date picker writes it and Utils.parseDate reads it
     * back when the profile is sent.
     */
    TextView dobText;
    /**
     * Labels of the chosen interests, one per line; onActivityResult rebuilds them and
     * Utils.parseInterestIds turns them back into ids.
     */
    TextView interestedText;

    /**
     * Row picked in the dialog with id 2; it is reset to -1 each time that dialog is built.
     */
    private int lifestyleIndex;
    /**
     * Row picked in the sex dialog; -1 means no row has been tapped since the dialog was built.
     */
    private int sexIndex;
    /**
     * Lifestyle value sent to the server; it stays 0 until a lifestyle view is tapped, and 0
     * highlights none of the three.
     */
    private int selectedLife = 0;
    private Button nextButton;
    private TextView sexText;
    private EditText nameInput;
    /**
     * True only when launched through start; it picks the partner path in onCreate, in the Next
     * button and in submitProfile.
     */
    private boolean hasProfile;
    private String email;
    private boolean isEmail;
    private int code;
    private String filePath;
    private boolean deleteFile;
    /**
     * Stays null unless a complete couple invitation was found; onProfileLoaded uses null to
     * choose RelationshipActivity over CoupleRequestActivity.
     */
    private Integer partnerId;
    /**
     * Name and large avatar URL of the inviting partner, filled with the id in onCheckInvitation
     * and passed on to CoupleRequestActivity.
     */
    private String partnerName = "";
    private String partnerDetail = "";

    @BindView(R.id.life1)
    TextView life1;
    @BindView(R.id.life2)
    TextView life2;
    @BindView(R.id.life3)
    TextView life3;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.report)
    ImageView report;

    @BindView(R.id.checkbox)
    LinearLayout checkLayout;

    @BindView(R.id.checkText)
    TextView checlText;

    @BindView(R.id.checkImage)
    ImageView checkImage;

    /**
     * Read at the end of onCreate and passed to RelationshipActivity after the own profile loads.
     */
    boolean fromFacebook;

    /**
     * One flag per entry of interest_choice, as returned by the chooser; null until the chooser
     * first returns, and handed back to ChooseInterestActivity each time it opens.
     */
    boolean[] interestChecked;

    /**
     * Starts in partner mode. filePath must not be null, because submitProfile builds a File from
     * it; when deleteFile is true, onSaveSuccess deletes that file after the upload succeeds.
     */
    public static void start(Context ctx, String email, boolean isEmail, int code, String filePath, boolean deleteFile) {
        Intent intent = new Intent(ctx, ProfileCardConfirmActivity.class);
        intent.putExtra("ProfileCardConfirmActivity.EXTRA_PROFILE", true);
        intent.putExtra("ProfileCardConfirmActivity.EXTRA_EMAIL", email);
        intent.putExtra("ProfileCardConfirmActivity.EXTRA_ISEMAIL", isEmail);
        intent.putExtra("ProfileCardConfirmActivity.EXTRA_CODE", code);
        intent.putExtra("ProfileCardConfirmActivity.EXTRA_FILEPATH", filePath);
        intent.putExtra("ProfileCardConfirmActivity.EXTRA_DELETE_FILE", deleteFile);
        ctx.startActivity(intent);
    }

    /**
     * Starts in own-profile mode: with no EXTRA_PROFILE, hasProfile is false, the email and file
     * path extras are null and the code is 0.
     */
    public static void startFacebook(Context ctx, boolean flag) {
        Intent intent = new Intent(ctx, ProfileCardConfirmActivity.class);
        intent.putExtra("ProfileCardConfirmActivity.EXTRA_FACEBOOK", flag);
        ctx.startActivity(intent);
    }

    /**
     * An incomplete result leaves partnerId null. Either way the profile is then submitted, so the
     * invitation check never holds up saving.
     */
    private void onCheckInvitation(CheckForCoupleInvitationResult result) {
        if (result.isComplete()) {
            partnerName = result.getUserProfile().getName();
            partnerDetail = result.getUserProfile().getAvatarLargeUrl();
            partnerId = result.getCode();
        }

        submitProfile();
    }

    public void checkInvitation() {
        disposables.add(
                RestApi.get().checkForCoupleInvitation()
                        .subscribe(
                                result -> onCheckInvitation(result),
                                e -> onInvitationError(e)
                        )
        );
    }

    /**
     * A failed invitation check is not shown to the user; the flow goes on as if there were no
     * invitation.
     */
    public void onInvitationError(Throwable throwable) {
        submitProfile();
    }

    private void onSaveSuccess() {
        progressBar.setVisibility(View.GONE);
        nextButton.setEnabled(true);

        // Runs only after the server has accepted the upload; any failure to delete is swallowed,
        // so navigation still goes on.
        if (deleteFile) {
            try {
                new File(filePath).delete();
            } catch (Exception e) {
            }
        }

        // Next step of the partner path: onProfilesLoaded uses the extended profile list to decide
        // where to go.
        disposables.add(
                RestApi.get().getOwnProfileExt()
                        .subscribe(
                                result -> onProfilesLoaded(result),
                                e -> handleError(e)
                        )
        );
    }

    /**
     * Shared failure handler for both save requests and the own-profile reload; it restores the
     * button and hides progress before BaseActivity reports the error.
     */
    private void onSaveError(Throwable e) {
        progressBar.setVisibility(View.GONE);
        nextButton.setEnabled(true);
        super.handleError(e);
    }

    private void onProfileLoaded(UserProfile p) {
        AppSession.getInstance().setPartnerProfile(p);

        // A found invitation leads to CoupleRequestActivity with the partner's name, avatar and
        // id; otherwise RelationshipActivity comes next.
        if (partnerId == null) {
            RelationshipActivity.start(this, fromFacebook);
        } else {
            CoupleRequestActivity.launch(this, partnerName, partnerDetail, partnerId);
        }

        // Finishes this activity and the ones below it in the task that share its affinity, so
        // back cannot return to the form.
        finishAffinity();
    }

    /**
     * Errors go to onSaveError, which re-enables Next so the user can submit again.
     */
    private void loadOwnProfile() throws Exception {
        disposables.add(
                RestApi.get().getOwnProfile()
                        .subscribe(
                                result -> onProfileLoaded(result),
                                e -> onSaveError(e)
                        )
        );
    }

    private void openRegInfo() {
        RegInfoActivity.start(this);
    }

    /**
     * Decides the screen after partner registration. A null or empty list goes straight to the
     * main screen, and no couple images are stored.
     */
    private void onProfilesLoaded(GetProfilesResult result) {
        if ((result.getProfiles() == null) || (result.getProfiles().isEmpty())) {
            MainActivity.startWithOffer(this, false);
            return;
        }

        // Only the first two entries are compared with the stored partner profile, and a match
        // replaces it with the newer copy; with a stored partner id 9 and ids [9, 12], entry 0
        // replaces it. Both branches need a stored partner, so in effect the second entry can
        // replace it only when the first entry is null.
        UserProfile p1 = result.getProfiles().get(0);
        if (p1 != null && (AppSession.getInstance().getPartnerProfile() != null)) {
            if (p1.getId() == AppSession.getInstance().getPartnerProfile().getId()) {
                AppSession.getInstance().setPartnerProfile(p1);
            }
        } else if (result.getProfiles().size() > 1) {
            p1 = result.getProfiles().get(1);
            if ((p1 != null
                    && (AppSession.getInstance().getPartnerProfile() != null)
                    && (p1.getId() == AppSession.getInstance().getPartnerProfile().getId()))) {
                AppSession.getInstance().setPartnerProfile(p1);
            }
        }

        // Couple images are stored whether or not a partner matched.
        AppSession.getInstance().setCoupleImages(result.getCoupleImages());

        // A partner profile, whether matched here or stored earlier, leads to the couple photo
        // confirmation; without one the user goes to the main screen.
        if (AppSession.getInstance().getPartnerProfile() != null) {
            ConfirmPhotoActivity.startForCouple(this, false, true);
        } else {
            MainActivity.startWithOffer(this, false);
        }

    }

    /**
     * Sends the form. In partner mode the fields and the upload file go to
     * finishCoupleRegistration with the code, email and isEmail from the intent. Otherwise a
     * UserProfile is built from the same fields and sent with updateProfile.
     */
    private void submitProfile() {
        if (hasProfile) {
            File file = new File(filePath);

            // Sex and interests are sent as ids mapped from the labels on screen, and the birth
            // date is parsed from the picker's month-day-year text.
            disposables.add(
                    RestApi.get().finishCoupleRegistration(
                            code,
                            email,
                            isEmail,
                            nameInput.getText().toString(),
                            Utils.sexId(getResources(), sexText.getText().toString()),
                            selectedLife,
                            Utils.parseDate(dobText.getText().toString()),
                            "",
                            "",
                            Utils.parseInterestIds(getResources(), interestedText.getText().toString()),
                            file
                    )
                            .subscribe(
                                    () -> {
                                        // The couple-created flag is saved only after the server
                                        // confirms, and before onSaveSuccess moves on.
                                        AppPreferences.getInstance(this).setCoupleCreated(true);
                                        onSaveSuccess();
                                    },
                                    e -> onSaveError(e)
                            )
            );
        } else {
            UserProfile.UserProfileBuilder builder = UserProfile.builder();
            builder.name(nameInput.getText().toString());
            builder.birthdate(Utils.parseDate(dobText.getText().toString()));
            builder.sex(Utils.sexId(getResources(), sexText.getText().toString()));
            builder.interests(Utils.parseInterestIds(getResources(), interestedText.getText().toString()));
            builder.lifestyle(selectedLife);

            UserProfile p = builder.build();

            // The session profile and the registered flag are set before the request, so they stay
            // set even if updateProfile fails.
            AppSession.getInstance().setProfile(p);

            AppPreferences.getInstance(this).setRegistered(true);

            disposables.add(
                    RestApi.get().updateProfile(p)
                            .subscribe(
                                    () -> loadOwnProfile(),
                                    e -> onSaveError(e)
                            )
            );
        }
    }

    /**
     * Records the lifestyle and redraws the three choices. All three are reset to the neutral
     * background and hint color, then the one for the value is highlighted: 1 and 4 both highlight
     * the first view, 2 the second and 3 the third. 0 or any other value leaves all three neutral,
     * as on the first call from onCreate.
     */
    private void setLife(int life) {
        selectedLife = life;

        int color;
        life1.setBackgroundResource(R.drawable.life_rect);
        life2.setBackgroundResource(R.drawable.life_rect);
        life3.setBackgroundResource(R.drawable.life_rect);

        color = R.color.colorHintText1;
        life1.setTextColor(getResources().getColor(color));
        life2.setTextColor(getResources().getColor(color));
        life3.setTextColor(getResources().getColor(color));

        if ((life == 1) || (life == 4)) {
            life1.setBackgroundResource(R.drawable.round_rect_green);
            life1.setTextColor(getResources().getColor(R.color.colorText));
        } else if (life == 2) {
            life2.setBackgroundResource(R.drawable.round_rect_orange);
            life2.setTextColor(getResources().getColor(R.color.colorText));
        } else if (life == 3) {
            life3.setBackgroundResource(R.drawable.round_rect_red);
            life3.setTextColor(getResources().getColor(R.color.colorText));
        }

        // The click listeners are set again on every call; each one only calls back with its fixed
        // value.
        life1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLife(1);
            }
        });

        life2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLife(2);
            }
        });

        life3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLife(3);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the interest chooser's result; data is read with no null check, so a RESULT_OK
        // reply has to carry an intent.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            interestChecked = data.getBooleanArrayExtra("ProfileCardConfirmActivity.extra_data");

            int i = 0;
            String[] interests = getResources().getStringArray(R.array.interest_choice);

            if (interestChecked != null) {
                StringBuilder builder = new StringBuilder();
                int count = 0;

                // Joins the labels of the checked flags with newlines, using each flag's position
                // as its index into interest_choice. For flags [false, true, true] the text is the
                // second and third labels on two lines; with nothing checked the text becomes
                // empty.
                for (boolean b : interestChecked) {
                    if (b) {
                        if (count != 0) {
                            builder.append("\n");
                            builder.append(interests[i]);
                        } else
                            builder.append(interests[i]);

                        count++;
                    }

                    i++;
                }

                interestedText.setText(builder.toString());

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_profile_activity);

        ButterKnife.bind(this);

        // Missing extras fall back to false, null or 0, which is what startFacebook produces.
        hasProfile = getIntent().getBooleanExtra("ProfileCardConfirmActivity.EXTRA_PROFILE", false);
        email = getIntent().getStringExtra("ProfileCardConfirmActivity.EXTRA_EMAIL");
        isEmail = getIntent().getBooleanExtra("ProfileCardConfirmActivity.EXTRA_ISEMAIL", false);
        code = getIntent().getIntExtra("ProfileCardConfirmActivity.EXTRA_CODE", 0);
        filePath = getIntent().getStringExtra("ProfileCardConfirmActivity.EXTRA_FILEPATH");

        deleteFile = getIntent().getBooleanExtra("ProfileCardConfirmActivity.EXTRA_DELETE_FILE", false);

        // Only the partner card gets the Skip action in the toolbar; it opens dialog 1001 to leave
        // the partner step.
        if (hasProfile) {
            setupToolbarResource(R.string.partner_info);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

            TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_right);

            tv.setText(R.string.skip);
            tv.setVisibility(View.VISIBLE);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(1001);
                }
            });
        } else {
            setupToolbarResource(R.string.profile);
        }

        // Assumes setupToolbarResource has installed an action bar; otherwise this is null.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        nameInput = (EditText) findViewById(R.id.name);

        AppSession.getInstance().ignoreFlag(false);

        interestedText = (TextView) findViewById(R.id.interested);

        interestedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ChooseInterestActivity.start(ProfileCardConfirmActivity.this, interestChecked);
            }
        });

        sexText = (TextView) findViewById(R.id.sex);

        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(1);
            }
        });

        dobText = (TextView) findViewById(R.id.dob);

        // c is now minus 18 years. It is both the latest date the picker allows and the date the
        // picker shows each time it opens, so no chosen birth date is less than 18 years before
        // today by the device clock.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -18);

        final DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, hence the +1; 5 March 2000 shows as 3-5-2000,
                // with no zero padding.
                dobText.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dateDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        dobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
            }
        });

        nextButton = (Button) findViewById(R.id.next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until a save handler re-enables it, so repeated taps
                // cannot start a second submission; the progress bar is shown only in partner
                // mode.
                nextButton.setEnabled(false);
                if (hasProfile) {
                    progressBar.setVisibility(View.VISIBLE);
                    submitProfile();
                } else {
                    checkInvitation();
                }
            }
        });

        // Prefills the name from the current Facebook profile when one is signed in; the user can
        // still edit it.
        Profile fbProfile = Profile.getCurrentProfile();
        if (fbProfile != null)
            nameInput.setText(fbProfile.getName());

        // Draws the neutral lifestyle state and installs the lifestyle click listeners.
        setLife(selectedLife);

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegInfo();
            }
        });

        fromFacebook = getIntent().getBooleanExtra("ProfileCardConfirmActivity.EXTRA_FACEBOOK", false);
    }

    /**
     * Builds each dialog opened through showDialog; this class opens id 1 to pick the sex and id
     * 1001 to confirm skipping the partner step.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case 1:
                builder.setTitle("");

                builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.sex_choice)), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sexIndex = which;
                    }
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK before tapping a row leaves sexIndex at -1, so the text is
                        // kept instead of indexing -1.
                        if (sexIndex >= 0) {
                            sexText.setText(getResources().getStringArray(R.array.sex_choice)[sexIndex]);
                        }
                    }
                });

                // Reset while the dialog is built, so only a row tap in this dialog sets a usable
                // index.
                sexIndex = -1;
                break;
            case 2:
                builder.setTitle("");

                builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.lifestyle_choice)), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lifestyleIndex = which;
                    }
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lifestyleIndex >= 0) {
                        }
                    }
                });

                lifestyleIndex = -1;
                // falls through to the skip dialog setup
            case 1001:
                builder.setTitle(R.string.skip_partner_title);
                builder.setMessage(R.string.skip_partner);

                builder.setPositiveButton(R.string.break_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Yes goes to the main screen without an offer; this activity is not
                        // finished here.
                        MainActivity.startWithOffer(ProfileCardConfirmActivity.this, false);
                    }
                });

                builder.setNegativeButton(R.string.break_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                break;
        }

        // Ids outside the switch still get an empty dialog rather than null.
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back does nothing; the form moves on only through Next or, in partner mode, Skip.
     */
    @Override
    public void onBackPressed() {
    }
}
