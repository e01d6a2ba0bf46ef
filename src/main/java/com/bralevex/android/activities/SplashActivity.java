/*
 * Decides where the app opens after the splash screen. onCreate saves the launch extras and asks
 * Play for update info. Unless an immediate update flow starts, it posts checkLoginState after a
 * delay; when that flow returns, onActivityResult posts it instead. checkLoginState restores a
 * session, then the own profile, the session features and any couple invitation load in that
 * order, before navigateNext picks the next screen and finishes. Every request is held in
 * disposables3, and a login or profile failure sends the user to LoginChooserActivity.
 */
package com.bralevex.android.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.billing.BillingManager;

import io.reactivex.disposables.CompositeDisposable;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the stored email, read in onCreate. Together with refreshToken it only sets the start
     * delay: 1500 ms if either is empty, otherwise 1000 ms.
     */
    private String sessionToken;
    private String refreshToken;
    /**
     * Runs checkLoginState. It is posted on the app handler and removed in onBackPressed and
     * onDestroy, so it cannot run after the screen is left.
     */
    private Runnable nextStepRunnable;
    /**
     * Launch extras, copied in onCreate and passed on to MainActivity. The string ones become null
     * when the launching intent lacks them, since getStringExtra then returns null.
     */
    private String extraScreen = "";
    private String extraTitle = "";
    private int extraId = 0;
    private int extraCode = 0;
    private boolean extraCouple = false;
    private String extraAvatar = "";
    private int extraChatId = 0;
    protected CompositeDisposable disposables3 = new CompositeDisposable();

    /**
     * Built in onCreate; only its purchase listener is used, and it is handed to the
     * BillingManager.
     */
    private PurchaseManager viewModel;

    /**
     * Set by loadFeatures and passed to the profile and relationship screens. It is true after a
     * Facebook login or a session with a stored Facebook token.
     */
    private boolean isNewUser;


    /**
     * Filled from a complete couple invitation. coupleId stays null otherwise, and a non-null
     * value sends a registered user to CoupleRequestActivity.
     */
    private String partnerName = "";
    private String partnerAvatar = "";
    private Integer coupleId;

    /**
     * Stores the new-user flag before the request, so navigateNext, reached later through the
     * callbacks, sees it.
     */
    private void loadFeatures(boolean isNewUser) {
        this.isNewUser = isNewUser;
        disposables3.add(RestApi.get().getFeatures()
                            .subscribe(this::onFeaturesLoaded, this::onFeaturesError));
    }

    /**
     * Features go into the shared session before the couple check runs, so screens opened by
     * navigateNext can read them.
     */
    private void onFeaturesLoaded(AppSession.UserSessionFeatures features) {
        AppSession.getInstance().setFeatures(features);
        checkCoupleInvitation();

    }

    /**
     * Takes the partner data only when the invitation is complete. An incomplete result still goes
     * on to navigateNext with coupleId null.
     */
    private void onCoupleStatus(CheckForCoupleInvitationResult result) {
        if (result.isComplete()) {
            partnerName = result.getUserProfile().getName();
            partnerAvatar = result.getUserProfile().getAvatarLargeUrl();
            coupleId = result.getCode();
        }
        navigateNext();
    }

    /**
     * Email login yields no profile, because ignoreElement drops its value. The own profile is
     * fetched next and treated as an existing user.
     */
    private void onLoginComplete() {
        disposables3.add(RestApi.get().getOwnProfile().subscribe(this::onExistingProfile, this::handleError));

    }

    private void onExistingProfile(UserProfile profile) {
        AppSession.getInstance().setProfile(profile);
        loadFeatures(false);
    }

    private void onNewProfile(UserProfile profile) {
        AppSession.getInstance().setProfile(profile);
        loadFeatures(true);

    }

    public void checkCoupleInvitation() {
        disposables3.add(RestApi.get().checkForCoupleInvitation()
                .subscribe(this::onCoupleStatus, this::onCoupleCheckError));
    }

    private void navigateNext() {
        UserProfile profile = AppSession.getInstance().getProfile();
        // MainActivity reads the own profile as the partner profile, as the login screens store it.
        AppSession.getInstance().setPartnerProfile(profile);
        // A missing or unfilled profile goes to profile completion. That is the photo screen when
        // the avatar URL contains empty_image, and the profile card screen otherwise.
        if (profile == null || !profile.isFilled()) {
            if (profile != null && profile.getAvatarLargeUrl().contains("empty_image")) {
                ConfirmPhotoActivity.startFromFacebook(this, isNewUser);
            } else {
                ProfileCardConfirmActivity.startFacebook(this, isNewUser);
            }
        } else {
            // For a filled profile the tutorial comes first. Registered users then go to the
            // couple request or relationship screen, and all others to MainActivity with the
            // launch extras. Example: filled, no tutorial, registered and coupleId 7 opens
            // CoupleRequestActivity with the partner name, the avatar and 7.
            if (AppPreferences.getInstance(this).shouldShowTutorial()) {
                TutorialCoupleActivityNew.startWithDisableTutorial(this, false);
            } else {
                if (AppPreferences.getInstance(this).isRegistered()) {
                    if (coupleId != null) {
                        CoupleRequestActivity.launch(this, partnerName, partnerAvatar, coupleId);
                    } else {
                        RelationshipActivity.start(this, isNewUser);
                    }

                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("Bralevex.extra_screen", extraScreen);
                    intent.putExtra("Bralevex.extra_id", extraId);
                    intent.putExtra("Bralevex.extra_title", extraTitle);
                    intent.putExtra("Bralevex.extra_avatar", extraAvatar);
                    intent.putExtra("Bralevex.extra_code", extraCode);
                    intent.putExtra("Bralevex.extra_couple", extraCouple);
                    intent.putExtra("Bralevex.extra_chatid", extraChatId);
                    startActivity(intent);
                }

            }
        }
        // Runs after every branch, so the splash does not stay on the back stack.
        finish();
    }

    /**
     * Picks the first login path that has data: auth token, then Facebook token, then email with
     * password. With none of these, the logged-in flag is cleared and the login chooser opens.
     */
    private void checkLoginState() {
        String email = AppPreferences.getInstance(this).getEmail();
        String password = AppPreferences.getInstance(this).getPassword();
        String facebookToken = AppPreferences.getInstance(this).getFacebook();
        String sessionToken = AppPreferences.getInstance(this).getAuth();

        if (!Utils.isEmptyText(sessionToken)) {
            {
                AppSession.getInstance().setToken(sessionToken);

                // A session with a stored Facebook token counts as a new user, and one without
                // counts as an existing user. Both fetch the own profile with the saved token.
                if (!Utils.isEmptyText(facebookToken)) {
                    disposables3.add(RestApi.get().getOwnProfile().subscribe(this::onNewProfile, this::handleError));
                } else {
                    disposables3.add(RestApi.get().getOwnProfile().subscribe(this::onExistingProfile, this::handleError));
                }
            }
        } else if (!Utils.isEmptyText(facebookToken)) {
            disposables3.add(RestApi.get().loginByFacebook(facebookToken, false).subscribe(this::onNewProfile, this::handleError));

        } else {
            if (!Utils.isEmptyText(email) && !Utils.isEmptyText(password)) {
                disposables3.add(RestApi.get().loginByEmail(email, password).ignoreElement().subscribe(this::onLoginComplete, this::handleError));
            }
            else {
                AppPreferences.getInstance(BralevexApp.getContext()).setLoggedIn(false);
                startActivity(new Intent(this, LoginChooserActivity.class));
                finish();
            }
        }
    }

    /**
     * A feature loading failure skips straight to the couple check.
     */
    public void onFeaturesError(Throwable throwable) {
        checkCoupleInvitation();
    }

    /**
     * A failed couple check still navigates, with no partner data.
     */
    public void onCoupleCheckError(Throwable throwable) {
        navigateNext();
    }

    /**
     * Clears the logged-in flag and falls back to the login chooser on any login or own-profile
     * failure.
     */
    @Override
    public void handleError(Throwable throwable) {
        AppPreferences.getInstance(BralevexApp.getContext()).setLoggedIn(false);
        startActivity(new Intent(this, LoginChooserActivity.class));
        finish();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1001 matches the immediate update flow started in onCreate. Whatever its
        // result code, the login check is then scheduled with the same delay.
        if (requestCode == 1001) {
            BralevexApp.getHandler().postDelayed(nextStepRunnable, Utils.isEmptyText(sessionToken) || Utils.isEmptyText(refreshToken) ? 1500 : 1000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending login check, so it cannot start screens after the user backs out.
        BralevexApp.getHandler().removeCallbacks(nextStepRunnable);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        nextStepRunnable = new Runnable() {
            @Override
            public void run() {
                checkLoginState();
            }
        };

        sessionToken = AppPreferences.getInstance(this).getEmail();
        refreshToken = AppPreferences.getInstance(this).getPassword();

        // extras forwarded to the main screen
        extraScreen = getIntent().getStringExtra("Bralevex.extra_screen");
        extraTitle = getIntent().getStringExtra("Bralevex.extra_title");
        extraId = getIntent().getIntExtra("Bralevex.extra_id", 0);
        extraAvatar = getIntent().getStringExtra("Bralevex.extra_avatar");
        extraCode = getIntent().getIntExtra("Bralevex.extra_code", 0);
        extraCouple = getIntent().getBooleanExtra("Bralevex.extra_couple", false);
        extraChatId = getIntent().getIntExtra("Bralevex.extra_chatid", 0);

        // check for an app update before continuing
        Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();

        // Every outcome except a started immediate update schedules the login check. If starting
        // the flow throws, the check is scheduled too, so the app does not stay on the splash.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 1001);
                        } catch (Exception e) {
                            BralevexApp.getHandler().postDelayed(nextStepRunnable, Utils.isEmptyText(sessionToken) || Utils.isEmptyText(refreshToken) ? 1500 : 1000);
                        }
                    } else {
                        BralevexApp.getHandler().postDelayed(nextStepRunnable, Utils.isEmptyText(sessionToken) || Utils.isEmptyText(refreshToken) ? 1500 : 1000);
                    }
                } else {
                    BralevexApp.getHandler().postDelayed(nextStepRunnable, Utils.isEmptyText(sessionToken) || Utils.isEmptyText(refreshToken) ? 1500 : 1000);
                }
            });

            // A failed update query also goes on to the login check.
            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    BralevexApp.getHandler().postDelayed(nextStepRunnable, Utils.isEmptyText(sessionToken) || Utils.isEmptyText(refreshToken) ? 1500 : 1000);
                }
            });

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears all of the app's shown notifications at launch.
        notificationManager.cancelAll();
        viewModel = new PurchaseManager(this);
        billingManager = new BillingManager(this, viewModel.getPurchaseListener());
    }

    @Override
    protected void onDestroy() {
        // Disposing drops the pending request callbacks, so none of them navigate after the
        // activity is destroyed.
        disposables3.dispose();
        BralevexApp.getHandler().removeCallbacks(nextStepRunnable);
        super.onDestroy();
    }
}
