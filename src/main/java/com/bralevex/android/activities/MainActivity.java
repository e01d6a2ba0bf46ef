package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.CreateOneLinkHttpTask;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.events.BooleanHolder;
import com.bralevex.android.events.ClearEvent;
import com.bralevex.android.events.CoupleInviteEvent;
import com.bralevex.android.events.FlagEvent;
import com.bralevex.android.events.IndexHolder;
import com.bralevex.android.events.LocationEvent;
import com.bralevex.android.events.NameEvent;
import com.bralevex.android.events.PauseEvent;
import com.bralevex.android.events.ProfileHolder;
import com.bralevex.android.events.RefreshEvent;
import com.bralevex.android.events.ResumeEvent;
import com.bralevex.android.events.SaveEvent;
import com.bralevex.android.events.ShareEvent;
import com.bralevex.android.events.StopEvent;
import com.bralevex.android.events.SyncEvent;
import com.bralevex.android.events.TextHolder;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;
import com.bralevex.android.utils.GrowRunnable;
import com.bralevex.android.utils.LocationTracker;
import com.bralevex.android.utils.billing.BillingManager;
import com.bralevex.android.fragments.EventsFragment;
import com.bralevex.android.fragments.EventsInvitationsFragment;
import com.bralevex.android.fragments.MatchesFragment;
import com.bralevex.android.fragments.MyProfileFragment;
import com.bralevex.android.fragments.SettingsFragment;
import com.bralevex.android.fragments.TutorialFragment;
import com.bralevex.android.fragments.VerifyFragment;
import com.bralevex.android.fragments.ChatsFragment;
import com.bralevex.android.fragments.ComingSoonFragment;
import com.bralevex.android.fragments.ContactUsFragment;
import com.bralevex.android.fragments.CoupleFragment;
import com.bralevex.android.fragments.SwiperFragment;
import com.bralevex.android.fragments.TermsFragment;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckSubscription;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.SideMenuCounters;
import com.bralevex.android.models.Settings;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.WindowFocusListener;
import com.bralevex.android.network.ChatRealtimeApi;
import com.bralevex.android.network.ChatRealtimeApiIface;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;

import io.reactivex.disposables.CompositeDisposable;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

public class MainActivity extends BaseActivity
{
    /**
     * CLEAR_TOP removes screens above an existing instance. The offer extra opens the limited-time
     * offer only when a trial is available.
     */
    public static void startWithOffer(Context context, Boolean offer)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showLimitedTimeOfferActivity", offer);
        context.startActivity(intent);
    }

    private int unreadCount = 0;

    private Toolbar toolbar;

    private ActionBarDrawerToggle drawerToggle;

    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private RelativeLayout sideLayout;

    /**
     * Index of the highlighted drawer row; 1 is browse.
     */
    private int selectedMenuItem = 1;

    private Fragment currentFragment = null;

    private List<String> drawerItems;

    private boolean showTutorial;
    private Runnable pendingHideRunnable;

    private PurchaseManager delegate;

    /**
     * True when a trial is available, not when a plan is active.
     */
    private boolean isPremium;

    protected CompositeDisposable disposables2 = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppPreferences preferences = AppPreferences.getInstance(this);

        // Both flags are cleared every time this screen is created fresh.
        preferences.setRegistered(false);
        AppPreferences.getInstance(this).setCoupleCreated (false);

        // go to start activity in case of restoring from destroyed state
        if (savedInstanceState != null)
        {
            // Restored state is not reused. The whole task is cleared and the splash screen
            // rebuilds the session. The return comes before setContentView, so no view fields are
            // set.
            Intent intent2 = new Intent(MainActivity.this, SplashActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent2);
            finish();
            return;
        }

        if (AppSession.getInstance().isReady())
        {
            // Runs only when the session has been flagged ready. handlePendingCoupleCreation
            // clears that flag and its inputs, so the work happens at most once per flag.
            BralevexApp.getHandler().postDelayed(() -> handlePendingCoupleCreation(), 2000);
        }

        // The purchase listener comes from delegate, so delegate must be built before the billing
        // manager.
        delegate = new PurchaseManager(this);
        billingManager = new BillingManager(this, delegate.getPurchaseListener());

        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar_actionbar);

        // Needs the inflated layout. The toggle below and the dispatch above depend on
        // drawerLayout and drawerList that this sets.
        setupDrawer();

        Intent intent = getIntent();
        String screen = intent.getStringExtra("Bralevex.extra_screen");
        // Missing int extras read as 0, and the branches below treat 0 as "no id".
        int id = intent.getIntExtra("Bralevex.extra_id", 0);
        String title = intent.getStringExtra("Bralevex.extra_title");
        String avatar = intent.getStringExtra("Bralevex.extra_avatar");
        int code = intent.getIntExtra("Bralevex.extra_code", 0);
        boolean isCouple = intent.getBooleanExtra("Bralevex.extra_couple", false);
        int chatId = intent.getIntExtra("Bralevex.extra_chatid", 0);

        // Becomes 1 when the verify row is missing. Row indexes after it are written as "n -
        // offset", for example 11 - offset for contact.
        int offset = 0;

        if(!AppSession.getInstance().getProfile().isDisabled())
        {
            if (!AppSession.getInstance().getProfile().isVerified())
            {
                // setupDrawer already removed this title. ArrayList.remove(Object) returns false
                // when the item is absent, so a repeat does nothing.
                drawerItems.remove(getResources().getString(R.string.verify));
                offset = 1;
            }

            // Browse is the default screen and matches the initial selectedMenuItem of 1. Screens
            // picked from the extras below replace it.
            showFragment(new SwiperFragment(), R.string.browse_title);

            if (!Utils.isEmptyText(screen))
            {

                if (screen.equals("chat"))
                {
                    showFragment(new ChatsFragment(), R.string.drawer_chats);
                    selectedMenuItem = 3;
                }
                else if (screen.equals("my_couple"))
                {
                    MyProfileActivity.start(this, true);
                }
                else if (screen.equals("couple_code"))
                {
                    // Posted after onStart, where BaseActivity registers this screen with EventBus.
                    BralevexApp.getHandler().post(() -> EventBus.getDefault().post(new CoupleInviteEvent(title, avatar, code)));
                }
                else if (screen.equals("browsing"))
                {
                    //nothing to do as SwiperFragment is displayed

                }
                else if (screen.equals("browsing_with_poke"))
                {
                    // Opens the profile only when it has an id and a chat id and is not a couple.
                    // A couple goes to the own-profile screen instead.
                    if (id != 0 && !isCouple && chatId != 0)
                    {
                        UserProfile.UserProfileBuilder builder = UserProfile.builder();
                        builder.id(id);
                        UserProfileActivity.startProfile(this, builder.build(), false, false);
                    }
                    else if (isCouple)
                    {
                        showFragment(new MyProfileFragment(), R.string.drawer_my_profile);
                        selectedMenuItem = 0;
                    }

                }
                else if (screen.equals("break_couple"))
                {
                }
                else if (screen.equals("contact_us"))
                {
                    showFragment(new ContactUsFragment(), R.string.drawer_contact);
                    selectedMenuItem = 11 - offset;
                }
                else if (screen.equals("new_message"))
                {
                    ChatActivity.start(this, title, chatId, false);
                }
                else if (screen.equals("member_profile"))
                {
                    if (id != 0)
                    {
                        if (!isCouple)
                        {
                            UserProfile.UserProfileBuilder builder = UserProfile.builder();
                            builder.id(id);
                            UserProfileActivity.startProfile(this, builder.build(), false, false);
                        }
                        else
                        {
                            showFragment(new MyProfileFragment(), R.string.drawer_my_profile);
                            selectedMenuItem = 0;
                        }
                    }
                }
                else if (screen.equals("event_pending"))
                {
                    showFragment(new EventsInvitationsFragment(), R.string.events_inv);
                    selectedMenuItem = 6;
                }
                else if (screen.equals("event_suggesting"))
                {
                    final Event.EventBuilder builder = Event.builder();
                    builder.withTitle(title);
                    builder.withId(id);
                    Event suggester = builder.build();
                    // The event is stored in the session before GuestsActivity starts. The last
                    // flag is true for suggesting and false for participant.
                    AppSession.getInstance().setCurrentEvent(suggester);
                    GuestsActivity.start(this, false,true);
                }
                else if (screen.equals("event_participant"))
                {
                    final Event.EventBuilder builder = Event.builder();
                    builder.withTitle(title);
                    builder.withId(id);
                    Event suggester = builder.build();
                    AppSession.getInstance().setCurrentEvent(suggester);
                    GuestsActivity.start(this, false,false);
                }
                else if (screen.equals("event_details"))
                {
                    if (id != 0)
                    {
                        final Event.EventBuilder builder = Event.builder();

                        builder.withId(id);

                        builder.withTitle(title);

                        EventDetailActivity.startOwnEvent(this, builder.build(), false, false);
                    }
                }
                else if (screen.equals("event_accepted"))
                {

                    showFragment(new EventsInvitationsFragment(), R.string.events_inv);
                    selectedMenuItem = 6;
                }
                else if (screen.equals("my_matches"))
                {
                    showFragment(new MatchesFragment(), R.string.my_matches);
                    selectedMenuItem = 4;
                }
                else if (screen.equals("bralevex_chat"))
                {
                    // Chat id -1 marks this chat. onNewChatMessageEvent skips messages with that
                    // id when counting unread.
                    ChatActivity.start(this, "", -1, true);
                }
                else if (screen.equals("my_profile"))
                {
                    showFragment(new MyProfileFragment(), R.string.drawer_my_profile);
                    selectedMenuItem = 0;
                }
                else if (screen.equals("my_events"))
                {
                    showFragment(new EventsFragment(), R.string.drawer_events);
                    selectedMenuItem = 5;
                }
                else if (screen.equals("purchase"))
                {
                    UpgradeActivity.start(this);
                }
            }
        }

        // selectedMenuItem may have changed after the adapter was built, so the rows are redrawn
        // to move the highlight.
        drawerList.invalidateViews();

        // Created after setupDrawer so it binds to the drawerLayout from this layout. onPostCreate
        // calls syncState and needs it non-null.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }
        };

        // The built-in title stays empty. The visible title is the toolbar_title view, which
        // replaceFragment sets.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // lets start ws
        BralevexApp.getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if( !AppSession.getInstance().getProfile().isDisabled() && !isFinishing())
                    ChatRealtimeApi.get().start();
            }
        }, 2000);

        // Push registration runs only once the user has answered the prompt. If enabled, the
        // current token is sent. If declined, the app unsubscribes. An unanswered prompt waits for
        // showNotificationsDialog.
        if (AppPreferences.getInstance(this).isNotificationSet())
        {
            if (AppPreferences.getInstance(this).isNotificationEnabled())
            {
                FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(MainActivity.this, new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>()
                {
                    @Override
                    public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult)
                    {
                        String newToken = instanceIdResult.getToken();

                        disposables2.add(RestApi.get().subscribeToPushNotifications(newToken)
                        .onErrorComplete().subscribe(() -> onPushSubscriptionDone()));
                    }
                });
            }
            else
            {
                disposables2.add(RestApi.get().unsubscribeToPushNotifications()
                .onErrorComplete().subscribe(() -> onPushSubscriptionDone()));
            }
        }

        if( !AppSession.getInstance().getProfile().isDisabled())
            loadSideMenuCounters();

        BralevexApp.getHandler().postDelayed(() -> checkSubscriptionStatus(), 1000);

        boolean showLimitedTimeOfferActivity = getIntent().getBooleanExtra("showLimitedTimeOfferActivity", false);

        // Features may still be null before the first getFeatures reply. In that case no offer
        // opens.
        boolean trialAvailable = AppSession.getInstance().getFeatures() != null && AppSession.getInstance().getFeatures().isTrialAvailable();

        if (showLimitedTimeOfferActivity && trialAvailable)
        {
            openLimitedTimeOffer();
        }
    }

    private void openLimitedTimeOffer()
    {
        startActivity(new Intent(this, LimitedTimeOfferActivity.class));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A disabled profile is held on contact us, the only screen it can use.
        if( !AppSession.getInstance().getProfile().isDisabled())
        {
            loadUnreadCount();
        }
        else
        {
            int offset = 0;

            if (!AppSession.getInstance().getProfile().isVerified())
            {
                drawerItems.remove(getResources().getString(R.string.verify));
                offset = 1;
            }

            showFragment(new ContactUsFragment(), R.string.contact_us_title);
            selectedMenuItem = 11 - offset;
        }

        // This rebuilds the drawer and its adapter on every resume, so unread and counter changes
        // show up.
        setupDrawer();

        disposables2.add(RestApi.get().getSettings().subscribe(
            (settings) -> applySettings(settings),
            (error) -> onSettingsError(error)));

        disposables2.add(RestApi.get().getFeatures().subscribe(
            (feature) -> applyFeatures(feature),
            (error) -> onFeaturesError(error)));

        if( !AppSession.getInstance().getProfile().isDisabled())
        {
            disposables2.add(RestApi.get().getOwnProfileExt()
            .subscribe(this::refreshProfiles, this::handleError));
        }

        // showTutorial is set only by launchTutorial. Coming back from the tutorial prompts for
        // notifications once, and the reset stops later resumes from asking again.
        if (showTutorial)
        {
            maybeShowNotificationsDialog();
        }

        showTutorial = false;

        // Purchases are queried only after the billing client has reported response code 0.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0)
        {
            billingManager.queryPurchases();
        }
    }

    private void loadSideMenuCounters()
    {
        if( !AppSession.getInstance().getProfile().isDisabled())
        {
            disposables2.add(RestApi.get().getSideMenuCounters()
            .subscribe((counters) -> applySideMenuCounters(counters), this::handleError));
        }
    }

    /**
     * These counters are stored in the session as eventsCount, eventInvitationsCount, matchesCount,
     * spyCount and updatedEventsCount. The drawer adapter and updateUnreadCount read them back from
     * these same fields.
     */
    private void applySideMenuCounters(SideMenuCounters counters)
    {
        AppSession.getInstance().setEventsCount(counters.getEventsCount());
        AppSession.getInstance().setEventInvitationsCount(counters.getEventInvitationsCount());
        AppSession.getInstance().setMatchesCount(counters.getMatchesCount());
        AppSession.getInstance().setSpyCount(counters.getSpyCount());
        AppSession.getInstance().setUpdatedEventsCount(counters.getUpdateEventCount());

        int count = 0;

        // unreadChatCount holds the unread chat count written by updateUnreadCount. For example, events
        // 2, invitations 1, matches 3, unread 4 and updates 0 sum to 10. Spy 5 raises that to 15,
        // but only with a plan. updateUnreadCount computes the same sum, so keep the two in step.
        count += counters.getEventsCount() + counters.getEventInvitationsCount() +
            counters.getMatchesCount() + AppSession.getInstance().getUnreadChatCount() +
            counters.getUpdateEventCount();

        if (AppSession.getInstance().getFeatures().hasAnyPlan())
        {
            count += counters.getSpyCount();
        }

        if (count != 0)
        {
            ShortcutBadger.applyCount(getApplicationContext(), count);
        }
        else
        {
            ShortcutBadger.removeCount(getApplicationContext());
        }

        drawerList.invalidateViews();
    }

    /**
     * Every navigation closes the drawer and sets the custom toolbar title.
     */
    public void replaceFragment(final Fragment fragment, int title, boolean backStack)
    {
        final FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.contentFrame, fragment).commit();

        if( backStack)
            fragmentTransaction.addToBackStack(null);

        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(title);

        drawerLayout.closeDrawer(sideLayout);

        // Only SwiperFragment is tracked, so window focus changes reach only that screen.
        if(fragment instanceof SwiperFragment)
            currentFragment = fragment;
        else
            currentFragment = null;
    }

    @Override
    protected void onPurchaseResult(String sku, String payload)
    {
        drawerList.invalidateViews();
    }

    public void onFeaturesError(Throwable th)
    {
    }

    private void onCoupleAccepted()
    {
    }

    private void onCoupleInitiated()
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Tutorial 4 not seen yet: it launches after 500ms, and the notification prompt waits
        // until the user returns. onPause removes the pending launch, so leaving within 500ms
        // cancels it.
        if (!AppPreferences.getInstance(this).isTutorialShown(4))
        {
            pendingHideRunnable = () -> showTutorialAfterStart();

            // Show tutorial introduction screen after 500ms
            BralevexApp.getHandler().postDelayed(pendingHideRunnable, 500);
        }
        else
        {
            showTutorial = false;
            maybeShowNotificationsDialog();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    private void showTutorialAfterStart()
    {
        launchTutorial();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (pendingHideRunnable != null)
            BralevexApp.getHandler().removeCallbacks(pendingHideRunnable);
    }

    private void refreshAfterChatDelete()
    {
        EventBus.getDefault().post(new SaveEvent());
        loadUnreadCount();
    }

    private void loadUnreadCount()
    {
        if( !AppSession.getInstance().getProfile().isDisabled())
        {
            disposables2.add(RestApi.get().getCountOfUnreadMessagesInChat().onErrorReturnItem(0).subscribe((count) -> updateUnreadCount(count)));
        }
    }

    private void refreshProfiles(final GetProfilesResult m) throws Exception
    {
        drawerList.invalidateViews();
    }

    /**
     * Stores the unread count both locally and in the session's unreadChatCount. The badge total is
     * then recomputed from the session counters exactly as in applySideMenuCounters.
     */
    private void updateUnreadCount(Integer count) throws Exception
    {
        unreadCount = count;
        AppSession.getInstance().setUnreadChatCount(count);

        int itemsCount = AppSession.getInstance().getEventsCount() +
            AppSession.getInstance().getEventInvitationsCount() + AppSession.getInstance().getMatchesCount() +
                AppSession.getInstance().getUnreadChatCount() + AppSession.getInstance().getUpdatedEventsCount();

        if (AppSession.getInstance().getFeatures().hasAnyPlan())
        {
            itemsCount += AppSession.getInstance().getSpyCount();
        }

        if (itemsCount != 0)
            ShortcutBadger.applyCount(getApplicationContext(), itemsCount);
        else
            ShortcutBadger.removeCount(getApplicationContext());

        drawerList.invalidateViews();
    }

    private void maybeShowNotificationsDialog()
    {
        if (needsNotificationPrompt())
        {
            showNotificationsDialog();
        }
    }

    /**
     * Stays true until the user has answered the prompt either way.
     */
    private boolean needsNotificationPrompt()
    {
        return (!AppPreferences.getInstance(MainActivity.this).isNotificationSet());
    }

    private void showNotificationsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.notifications);
        builder.setPositiveButton(R.string.ok,
            (dialog, id) -> onNotificationsAccepted(dialog, id));
        builder.setNegativeButton(R.string.dont_allow,
            (dialog, id) -> onNotificationsDeclined(dialog, id));
        // Not cancelable, so the user must answer. Both answers then continue to the location
        // permission check.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void onNotificationsAccepted(DialogInterface dialog, int id)
    {
        AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(true);
        if( !AppSession.getInstance().getProfile().isDisabled())
        {
            FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(MainActivity.this, new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>()
            {
                @Override
                public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult)
                {
                    String newToken = instanceIdResult.getToken();

                    disposables2.add(RestApi.get().subscribeToPushNotifications(newToken)
                    .onErrorComplete().subscribe(() -> onPushSubscriptionDone()));
                }
            });
        }

        if (checkPermissions())
        {
            onPermissionsGranted();
        }
    }

    private void onPushSubscriptionDone()
    {

    }

    private void onNotificationsDeclined(DialogInterface dialog, int id)
    {
        AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(false);
        disposables2.add(RestApi.get().unsubscribeToPushNotifications()
        .onErrorComplete().subscribe(() -> onPushSubscriptionDone()));

        if (checkPermissions())
            onPermissionsGranted();
    }

    /**
     * Asks only for the location permissions still missing, using request code 0. Returns true
     * only when all are already granted. Otherwise the outcome arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions()
    {
        List<String> deniedPermissions = new LinkedList<>();

        for (String requiredPermission : LocationTracker.LOCATION_PERMISSIONS)
        {
            if (ContextCompat.checkSelfPermission(this, requiredPermission)
            != PackageManager.PERMISSION_GRANTED)
            {
                deniedPermissions.add(requiredPermission);
            }
        }

        if (!deniedPermissions.isEmpty())
        {
            ActivityCompat.requestPermissions(this,
                deniedPermissions.toArray(new String[deniedPermissions.size()]), 0);

            return false;
        }
        else
        {
            // Permissions are already granted
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
        @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignores requestCode and grantResults and checks LocationTracker directly. FlagEvent
        // reports whether location is now usable.
        if (LocationTracker.getInstance().hasPermissions())
        {
            onPermissionsGranted();
        }
        else
        {
            EventBus.getDefault().post(new FlagEvent(false));
        }
    }

    private void onPermissionsGranted()
    {
        Location location = LocationTracker.getInstance().getLocation();
        onLocationUpdated(location);
        EventBus.getDefault().post(new FlagEvent(true));
    }

    private void applySettings(Settings settings)
    {
        AppSession.getInstance().setSettings(settings);
    }

    private void applyFeatures(AppSession.UserSessionFeatures features)
    {
        AppSession.getInstance().setFeatures(features);
        drawerList.invalidateViews();
    }

    private void onSettingsError(Throwable error)
    {
    }

    /**
     * Managed dialogs: the platform calls onCreateDialog once per id and onPrepareDialog before
     * every show. Ids: 1 subject choice, 2 unmatch, 3 delete chat, 4 invite, 5 break couple, 6
     * delete member. Anything that depends on args must be rebound in onPrepareDialog. Otherwise
     * it keeps the args from the first show.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id)
        {
            case 1:
                builder.setTitle("");

                builder.setSingleChoiceItems(new ArrayAdapter<String>(MainActivity.this,
                    android.R.layout.select_dialog_singlechoice, getResources().getStringArray(
                    R.array.subject_choice)), subjectChoice, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // subjectChoice outlives the dialog, so a later show keeps the previous
                        // pick. The initial -1 leaves no item checked.
                        subjectChoice = which;
                    }
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int w)
                    {
                        // Posts the chosen index, or -1 if nothing was ever picked.
                        EventBus.getDefault().post(new IndexHolder(subjectChoice));
                    }
                });
                break;
            case 2:
                // Ids 2 and 3 require args; a call without a Bundle fails here.
                String user = args.getString("name");
                builder.setMessage(String.format(getResources()
                .getString(R.string.unmatch_warning), user));
                // These buttons are placeholders with no listeners. onPrepareDialog replaces all
                // three with handlers that read the current args.
                builder.setPositiveButton(R.string.unmatch_dont, null);
                builder.setNegativeButton(R.string.unmatch_cancel, null);
                builder.setNeutralButton(R.string.unmatch_sugg, null);
                break;
            case 3:
                builder.setMessage(R.string.delete_chat_warning);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // This captures the args of the first show only. onPrepareDialog installs
                        // a fresh handler before each show, so that handler is the one that runs.
                        int chatId = args.getInt("id");
                        disposables2.add(RestApi.get().deleteChat(chatId).subscribe(() ->
                        refreshAfterChatDelete(), (error) -> handleError(error)));
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                break;
            case 4:
                builder.setTitle("");

                builder.setSingleChoiceItems(new ArrayAdapter<String>(MainActivity.this,
                    android.R.layout.select_dialog_singlechoice,
                        getResources().getStringArray(R.array.invite_choice)), 0,
                    new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        inviteChoice = which;
                    }
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int w)
                    {
                        CreateOneLinkHttpTask.ResponseListener responseListener =
                        new CreateOneLinkHttpTask.ResponseListener()
                        {
                            @Override
                            public void onResponse(final String link)
                            {
                                // Choice 0 opens InviteActivity with the link. Choice 1 composes
                                // an email with the link and the user's name.
                                if (inviteChoice == 0)
                                {
                                    InviteActivity.start(MainActivity.this, link);
                                }
                                else if (inviteChoice == 1)
                                {
                                    // SENDTO with a mailto: URI limits the chooser to email apps.
                                    // The resolveActivity check skips the launch when no app can
                                    // handle it.
                                    Intent emailIntent = new Intent("android.intent.action.SENDTO");
                                    emailIntent.setData(Uri.parse("mailto:"));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        getResources().getString(R.string.invitation_subject));
                                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                                        String.format(getResources().getString(
                                            R.string.invitation_message), link,
                                                AppSession.getInstance().getProfile().getName()));

                                    if (emailIntent.resolveActivity(getPackageManager()) != null)
                                    {
                                        startActivity(emailIntent);
                                    }
                                }

                                // runOnUiThread lets the drawer close whichever thread delivers
                                // the link. The close is skipped once the activity is finishing.
                                if (!isFinishing())
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            drawerLayout.closeDrawers();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onResponseError(String errorMessage)
                            {
                            }
                        };

                        Utils.shareInviteLink(MainActivity.this,
                            AppSession.getInstance().getProfile().getName(),
                                AppSession.getInstance().getProfile().getId(), responseListener);

                    }
                });
                // Runs only when the dialog is built, so inviteChoice starts at 0 to match the
                // pre-checked first item.
                inviteChoice = 0;
                break;

            case 5:
                builder.setMessage(R.string.warning_couple_breakup);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        disposables2.add(RestApi.get().breakCouple()
                            .subscribe(() -> onCoupleBroken(), (error) -> handleError(error)));
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
                break;
            case 6:
                builder.setMessage(R.string.delete_conf);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // A successful account deletion logs out locally. An HTTP 204 error does
                        // the same, through handleErrorResponse.
                        disposables2.add(RestApi.get().deleteMember()
                            .subscribe(() -> logoutLocally(), (error) -> handleErrorResponse(error)));

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
                break;
        }

        return builder.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, final Bundle args)
    {
        switch (id)
        {
            case 2:
                String user = args.getString("name");
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(String.format(getResources()
                .getString(R.string.unmatch_warning), user));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.unmatch_dont), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int chatId = args.getInt("id");
                        // "user" picks unmatchProfile over unmatchChat for the same id. The
                        // positive button passes false and the neutral button true; both then
                        // refresh via refreshAfterChatDelete.
                        if (args.getBoolean("user", false))
                        {
                            disposables2.add(RestApi.get().unmatchProfile(chatId, false)
                                .subscribe(() -> refreshAfterChatDelete(), (error) -> handleError(error)));
                        }
                        else
                        {
                            disposables2.add(RestApi.get().unmatchChat(chatId, false)
                                .subscribe(() -> refreshAfterChatDelete(), (error) -> handleError(error)));
                        }
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.unmatch_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    getString(R.string.unmatch_sugg), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int chatId = args.getInt("id");
                        if (args.getBoolean("user", false))
                        {
                            disposables2.add(RestApi.get().unmatchProfile(chatId, true)
                                .subscribe(() -> refreshAfterChatDelete(), (error) -> handleError(error)));
                        }
                        else
                        {
                            disposables2.add(RestApi.get().unmatchChat(chatId, true)
                                .subscribe(() -> refreshAfterChatDelete(), (error) -> handleError(error)));
                        }
                    }
                });
                break;
            case 3:
                alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(getString(R.string.delete_chat_warning));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.delete), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        int chatId = args.getInt("id");
                        disposables2.add(RestApi.get().deleteChat(chatId).subscribe((() -> refreshAfterChatDelete()), (error) -> handleError(error)));
                        dialog.cancel();
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        getFragmentManager();

        // Back closes an open drawer before it leaves the screen.
        if (drawerLayout.isDrawerOpen(sideLayout))
        {
            drawerLayout.closeDrawer(sideLayout);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Skipped for disabled profiles or while finishing. A missing partner profile ends this
     * screen. The server check runs only when conflicting subscriptions are flagged.
     */
    private void checkSubscriptionStatus()
    {
        if( AppSession.getInstance().getProfile().isDisabled() || isFinishing())
            return;

        if (AppSession.getInstance().getPartnerProfile() == null)
        {
            finish();
        }
        else
        {
            if(AppSession.getInstance().getPartnerProfile().hasConflictingSubscriptions())
            {
                disposables2.add(RestApi.get()
                .checkSubscription().subscribe((status) -> onSubscriptionChecked(status),
                    (error) -> onSubscriptionError(error)));
            }
        }
    }

    private void onSubscriptionChecked( final CheckSubscription status)
    {
        // -1 and any unlisted result show nothing. 0, 1 and 2 pick the equal, more and less
        // messages; 1 and 2 also name the plan.
        switch (status.getResult())
        {
            case -1:

                break;
            case 0:
                showMessageDialog(String.format(getString(R.string.subs_msg_equal),
                    AppSession.getInstance().getProfile().getName()));
                break;
            case 1:
                showMessageDialog(String.format(getString(R.string.subs_msg_more),
                    AppSession.getInstance().getProfile().getName(),
                    AppSession.UserSessionFeatures.planName(status.getName())));
                break;
            case 2:
                showMessageDialog(String.format(getString(R.string.subs_msg_less),
                    AppSession.getInstance().getProfile().getName(),
                        AppSession.UserSessionFeatures.planName(status.getName())));
                break;
        }
    }

    private void onSubscriptionError(Throwable th)
    {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer state once restoration has finished.
        drawerToggle.syncState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CoupleInviteEvent event)
    {
        showCoupleDialog(event.name, event.avatar, new DialogCallback()
        {
            @Override
            public void onConfirm()
            {
                disposables2.add(RestApi.get().acceptCoupleCreation(event.code).subscribe(() ->
                    openMyCouple(), (error) -> handleCoupleError(error)));
            }

            @Override
            public void onDecline()
            {
                disposables2.add(RestApi.get().declineCouple(event.code).subscribe(() ->
                onCoupleDeclined(), (error) -> handleCoupleError(error)));
            }
        });
    }

    private void onCoupleDeclined()
    {

    }

    private void openMyCouple()
    {
        CoupleFragment coupleFragment = new CoupleFragment();
        // The usePhoto flag comes from the launch intent, the same way drawer item 2 sets it.
        coupleFragment.setUsePhoto(getIntent().getBooleanExtra("MyCoupleActivity.EXTRA_FACEBOOK", false));
        showFragment(coupleFragment, R.string.my_couple);
        AppPreferences.getInstance(this).setCouple(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileHolder holder)
    {
        final Suggestion event = holder.getProfile();
        showMatchDialog(event, new DialogCallback()
        {
            @Override
            public void onConfirm()
            {
                ChatActivity.start(MainActivity.this, event.getTitle(), event.getCount(), false);
            }

            @Override
            public void onDecline()
            {
            }
        });
    }

    /**
     * Re-sends the current push token for enabled profiles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NameEvent message)
    {
        if( !AppSession.getInstance().getProfile().isDisabled())
        {
            FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(MainActivity.this, new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>()
            {
                @Override
                public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult)
                {
                    String newToken = instanceIdResult.getToken();

                    disposables2.add(RestApi.get().subscribeToPushNotifications(newToken)
                    .onErrorComplete().subscribe(() -> onPushSubscriptionDone()));
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event)
    {
        UpgradeActivity.start(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedFutureEventsEvent(SyncEvent event)
    {
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationEvent event)
    {
        onLocationUpdated(event.getLocation());
    }

    private void onLocationUpdated(Location location)
    {
        //nothing to do

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedMatchesEvent(ClearEvent event)
    {
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedPendingEventInvitationsEvent(PauseEvent event)
    {
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewChatMessageEvent(ChatRealtimeApiIface.ChatNewMessageEvent event)
    {
        // Messages for chat id -1, the id the bralevex_chat screen opens with, do not count as
        // unread.
        if(event.getChatMessage().getChatId() == -1)
            return;

        // Only the local count changes. The session slot and badge total catch up when
        // loadUnreadCount next runs on resume.
        unreadCount++;
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCouple(ShareEvent event)
    {
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMatchNewEvent(ChatRealtimeApiIface.MatchNewEvent event)
    {
        // New matches also raise the count shown on the chats row.
        unreadCount += event.getCount();
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumAdd(ChatRealtimeApiIface.PremiumAdd unused)
    {
        drawerList.invalidateViews();
        // The drawer redraws now and again in applyFeatures once the new features arrive.
        disposables2.add(RestApi.get().getFeatures().subscribe(
            (feature) -> applyFeatures(feature),
            this::onFeaturesError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumRemove(ChatRealtimeApiIface.PremiumRemove unused)
    {
        drawerList.invalidateViews();
        disposables2.add(RestApi.get().getFeatures().subscribe(
            (feature) -> applyFeatures(feature),
            this::onFeaturesError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSettings(StopEvent unused)
    {
        showFragment(new SettingsFragment(), R.string.settings);

        int offset = 0;

        if (!AppSession.getInstance().getProfile().isVerified())
        {
            drawerItems.remove(getResources().getString(R.string.verify));
            offset = 1;
        }

        // Settings is row 8 when verified and 7 when not.
        selectedMenuItem = 8 - offset;
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBrowse(ResumeEvent unused)
    {
        showFragment(new SwiperFragment(), R.string.browse_title);
        selectedMenuItem = 1;
        drawerList.invalidateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSideMenuCountersUpdateEvent(ChatRealtimeApiIface.SideMenuCountersUpdateEvent unused)
    {
        drawerList.invalidateViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The server logout is not awaited. Credentials are cleared and the realtime connection
     * stopped. finishAffinity runs before the login screen starts, so no earlier screen of the
     * task remains. logoutLocally repeats the local steps without the server call.
     */
    private void onLogoutClick(View view)
    {
        new android.app.AlertDialog.Builder(MainActivity.this)
        .setMessage(R.string.logout_text)
        .setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                RestApi.get().logout().onErrorComplete().subscribe();
                AppPreferences.getInstance(BralevexApp.getContext()).setPassword("");
                AppPreferences.getInstance(BralevexApp.getContext()).setFacebook("");
                AppPreferences.getInstance(BralevexApp.getContext()).setAuth("");
                ChatRealtimeApi.get().stop();
                LoginManager.getInstance().logOut();
                AppPreferences.getInstance(MainActivity.this).setRegistered(false);
                AppPreferences.getInstance(MainActivity.this).setCouple(false);
                AppPreferences.getInstance(MainActivity.this).setCoupleCreated(false);
                Intent intent = new Intent(MainActivity.this, LoginChooserActivity.class);
                finishAffinity();
                startActivity(intent);
            }
        })
        .setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void logoutLocally()
    {
        AppPreferences.getInstance(BralevexApp.getContext()).setPassword("");
        AppPreferences.getInstance(BralevexApp.getContext()).setFacebook("");
        AppPreferences.getInstance(BralevexApp.getContext()).setAuth("");
        ChatRealtimeApi.get().stop();
        LoginManager.getInstance().logOut();
        AppPreferences.getInstance(MainActivity.this).setRegistered(false);
        AppPreferences.getInstance(MainActivity.this).setCoupleCreated(false);
        AppPreferences.getInstance(MainActivity.this).setCouple(false);
        Intent intent = new Intent(MainActivity.this, LoginChooserActivity.class);
        finishAffinity();
        startActivity(intent);
    }

    private void onCoupleBroken()
    {
        AppSession.getInstance().getProfile().setCouple(null);
        EventBus.getDefault().post(new BooleanHolder(true));
    }

    private int subjectChoice = -1;
    int inviteChoice = 0;

    private void sendInvite()
    {
        CreateOneLinkHttpTask.ResponseListener responseListener =
        new CreateOneLinkHttpTask.ResponseListener()
        {
            @Override
            public void onResponse(final String link)
            {

                InviteActivity.start(MainActivity.this, link);

                if (!isFinishing())
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            drawerLayout.closeDrawers();
                        }
                    });
                }
            }

            @Override
            public void onResponseError(String errorMessage)
            {
            }
        };

        Utils.shareInviteLink(MainActivity.this,
            AppSession.getInstance().getProfile().getName(),
                AppSession.getInstance().getProfile().getId(), responseListener);
    }

    /**
     * Builds the drawer list from scratch; onResume calls it again so name and verification
     * changes appear. Full layout: 0 header (profile name), 1 browse, 2 couple, 3 chats, 4
     * matches, 5 events, 6 invitations, 7 verify, 8 settings, 9 how, 10 coming soon, 11 contact,
     * 12 terms, 13 link. For an unverified profile the verify row is removed, so every row from
     * settings on moves up one. For example, contact goes from 11 to 10. Every "offset" in this
     * class is that shift of 0 or 1.
     */
    private void setupDrawer()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        sideLayout = (RelativeLayout) findViewById(R.id.sideLayout);


        String[] navigationMenuItemTitles = new String[]
        {
            (AppSession.getInstance().getProfile() != null) ?
                AppSession.getInstance().getProfile().getName() : "",
            getResources().getString(R.string.drawer_browse),
            getResources().getString(R.string.my_couple),
            getResources().getString(R.string.drawer_chats),
            getResources().getString(R.string.my_matches),
            getResources().getString(R.string.my_events),
            getResources().getString(R.string.events_inv),
            getResources().getString(R.string.verify),
            getResources().getString(R.string.drawer_settings),
            getResources().getString(R.string.how),
            getResources().getString(R.string.coming_soon_drawer),
            getResources().getString(R.string.drawer_contact),
            getResources().getString(R.string.drawer_terms),
            getResources().getString(R.string.gotabuu)
        };

        drawerItems = new ArrayList<>(Arrays.asList(navigationMenuItemTitles));

        // With no profile the activity finishes before drawerList and its adapter are assigned.
        // The title array above already tolerates a null profile by using an empty name.
        if (AppSession.getInstance().getProfile() == null)
        {
            finish();
            return;
        }
        else if (!AppSession.getInstance().getProfile().isVerified())
        {
            drawerItems.remove(getResources().getString(R.string.verify));
        }

        int offset = 0;

        if( !AppSession.getInstance().getProfile().isVerified())
            offset = 1;

        TextView tv = (TextView)findViewById(R.id.link);
        tv.setText(Html.fromHtml(getResources().getString(R.string.gotabuu)));
        Linkify.addLinks(tv, Linkify.ALL);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        drawerList = (ListView) findViewById(R.id.navigationDrawer);

        // Captured once per adapter. Rows and click handling both use this value, so they agree
        // even if verification changes before the next setupDrawer.
        final int final_offset = offset;

        drawerList.setAdapter(new ArrayAdapter<String>(MainActivity.this, R.layout
                .drawer_list_item, drawerItems)
        {

            private Typeface typeface;

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                int item_layout = R.layout.drawer_list_item;

                // Layout choice: header at 0 and link at the last position. Rows 1 to 7 use the
                // image layout. Row 8 also does, but only while the verify row is present, because
                // then it is settings. When unverified, settings is row 7 and is already covered.
                if( position == 0)
                    item_layout = R.layout.drawer_header;
                else if( position == getCount() - 1)
                    item_layout = R.layout.drawer_link;
                else if( position >= 1 && position <= 7 || (position == 8 && final_offset == 0))
                    item_layout = R.layout.drawer_list_item_with_image;

                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

                View view = inflater.inflate(item_layout, parent, false);

                TextView lifelong = (TextView)view.findViewById(R.id.lifelong);

                if(lifelong != null)
                    lifelong.setVisibility(View.GONE);

                final ImageView report;

                if( position == 2)
                {
                    report = (ImageView) view.findViewById(R.id.report);

                    if (AppPreferences.getInstance(MainActivity.this).isCouple())
                    {
                        report.setVisibility(View.GONE);
                    }
                }
                else
                {
                    report = (ImageView)view.findViewById(R.id.report);

                    if(report != null)
                        report.setVisibility(View.GONE);
                }

                ImageView icon = (ImageView) view.findViewById(R.id.icon);

                View lineView = view.findViewById(R.id.line);

                RelativeLayout content = (RelativeLayout) view.findViewById(R.id.content);

                if (icon != null)
                {
                    switch (position)
                    {
                        case 1:
                            icon.setImageResource(R.mipmap.browse);
                            break;
                        case 2:
                            icon.setImageResource(R.mipmap.couple);

                            // The couple badge shows only when neither the couple preference nor
                            // the profile records a couple. It shrinks by 0.35 over 1s and then
                            // hands off to GrowRunnable.
                            if (report != null && !AppPreferences.getInstance(
                                MainActivity.this).isCouple()
                                && (AppSession.getInstance().getProfile() == null ||
                                    AppSession.getInstance().getProfile().getCouple() == null))
                            {
                                report.setVisibility(View.VISIBLE);
                                report.animate().scaleXBy(-0.35f).scaleYBy(-0.35f)
                                        .setDuration(1000).withEndAction(new GrowRunnable(report));
                            }
                            else
                            {
                                report.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            icon.setImageResource(R.mipmap.chat2);
                            break;
                        case 4:
                            icon.setImageResource(R.mipmap.matches);
                            break;
                        case 5:
                            icon.setImageResource(R.mipmap.events);
                            break;
                        case 6:
                            icon.setImageResource(R.mipmap.invit);
                            break;
                        case 7:

                            if(final_offset == 0)
                                icon.setImageResource(R.mipmap.ver);
                            else
                            {
                                icon.setImageResource(R.mipmap.settings);

                                RelativeLayout.LayoutParams lineParams =
                                    (RelativeLayout.LayoutParams)lineView.getLayoutParams();
                                // Settings is the last image row. It gets a full-width divider and
                                // a 59dp content height, which sets it apart from the plain rows
                                // below. The same treatment appears under case 8 for the verified
                                // layout.
                                lineParams.leftMargin = Utils.dpToPx(getResources(), 0f);
                                lineParams.rightMargin = Utils.dpToPx(getResources(), 0f);
                                ((RelativeLayout.LayoutParams)content.getLayoutParams()).height =
                                    Utils.dpToPx(getResources(), 59f);
                            }
                            break;
                        case 8:

                            if(final_offset == 0)
                            {
                                icon.setImageResource(R.mipmap.settings);

                                RelativeLayout.LayoutParams lineParams =
                                    (RelativeLayout.LayoutParams)lineView.getLayoutParams();
                                lineParams.leftMargin = Utils.dpToPx(getResources(), 0f);
                                lineParams.rightMargin = Utils.dpToPx(getResources(), 0f);
                                ((RelativeLayout.LayoutParams)content.getLayoutParams()).height =
                                    Utils.dpToPx(getResources(), 59f);
                            }
                            break;
                        default:
                            break;
                    }
                }

                if( item_layout == R.layout.drawer_list_item)
                {
                    // The first plain row (how: 9 when verified, 8 when not) gets a 12dp top
                    // margin to space it from the image rows above.
                    if(final_offset == 0 && position == 9)
                    {
                        ((RelativeLayout.LayoutParams)content.getLayoutParams()).topMargin =
                            Utils.dpToPx(getResources(), 12f);
                    }
                    else if( final_offset == 1 && position == 8)
                    {
                        ((RelativeLayout.LayoutParams)content.getLayoutParams()).topMargin =
                            Utils.dpToPx(getResources(), 12f);
                    }
                }

                RelativeLayout button = (RelativeLayout) view.findViewById(R.id.menuItemButton);
                RelativeLayout inviteButton =
                    (RelativeLayout) view.findViewById(R.id.menuInviteButton);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);

                if (button != null)
                {
                    TextView userText = (TextView) view.findViewById(R.id.upgradeText);

                    // In this class isPremium means "trial available", not an active plan. Here it
                    // selects the free-upgrade label.
                    isPremium = AppSession.getInstance().getFeatures() != null &&
                                AppSession.getInstance().getFeatures().isTrialAvailable();

                    if (isPremium)
                    {
                        userText.setText(R.string.free_upgrade_to_bralevex_black);
                    }
                    else
                    {
                        userText.setText(R.string.upgrade_profile_button);
                    }

                    boolean hasPremium = AppSession.getInstance().getFeatures() != null &&
                                         AppSession.getInstance().getFeatures().isBlackActive();

                    // The upgrade button is hidden once black is active, or when a partner profile
                    // exists that cannot make purchases. The invite button stays visible in both
                    // cases.
                    if(!hasPremium && (AppSession.getInstance().getPartnerProfile() == null ||
                        AppSession.getInstance().getPartnerProfile().canMakePurchases()))
                    {
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        button.setVisibility(View.VISIBLE);
                        inviteButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        button.setVisibility(View.GONE);
                        inviteButton.setVisibility(View.VISIBLE);
                        linearLayout.setGravity(Gravity.CENTER);
                    }

                }

                TextView text = (TextView) view.findViewById(R.id.menuItemText);

                if (position == 0 || position == getCount() - 1)
                {
                    if(position == getCount() - 1)
                    {
                        text.setText(Html.fromHtml(getResources().getString(R.string.gotabuu)));
                        Linkify.addLinks(text, Linkify.ALL);
                        text.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    else
                    {
                        text.setText(drawerItems.get(position));
                        button.setOnClickListener(MainActivity.this::onUpgradeClick);
                        inviteButton.setOnClickListener(MainActivity.this::onInviteClick);
                    }
                }
                else
                {
                    TextView counter = (TextView) view.findViewById(R.id.counter);

                    int matches = AppSession.getInstance().getMatchesCount();
                    int spies = 0;

                    if (AppSession.getInstance().getFeatures().hasAnyPlan())
                    {
                        spies = AppSession.getInstance().getSpyCount();
                    }

                    int events = AppSession.getInstance().getEventsCount();
                    int invites = AppSession.getInstance().getEventInvitationsCount();
                    int updates = AppSession.getInstance().getUpdatedEventsCount();

                    // Badge sources: row 3 shows unreadCount. Row 4 shows matches plus spy count,
                    // and spy counts only with a plan. Row 5 shows events, and row 6 shows
                    // invitations plus event updates. For example, matches 2 and spy 3 with a plan
                    // give "5" on row 4; without a plan they give "2".
                    if (unreadCount != 0 && position == 3)
                    {
                        counter.setVisibility(View.VISIBLE);
                        counter.setText(Utils.formatBadgeCount(unreadCount));
                    }
                    else if ((matches + spies) != 0 && position == 4)
                    {
                        counter.setVisibility(View.VISIBLE);
                        counter.setText(Utils.formatBadgeCount((matches + spies)));
                    }
                    else if (events != 0 && position == 5)
                    {
                        counter.setVisibility(View.VISIBLE);
                        counter.setText(Utils.formatBadgeCount(events));
                    }
                    else if ((invites + updates) != 0 && position == 6)
                    {
                        counter.setVisibility(View.VISIBLE);
                        counter.setText(Utils.formatBadgeCount((invites + updates)));
                    }
                    else
                    {
                        counter.setVisibility(View.GONE);
                    }

                    // 12 - offset is the terms row in both layouts (12 when verified, 11 when
                    // not).
                    if (position == 12 - final_offset && lifelong != null &&
                        AppSession.getInstance().getFeatures().isBlackActive())
                    {
                        lifelong.setVisibility(View.VISIBLE);
                    }

                    text.setText(drawerItems.get(position));
                }

                // The adapter caches the first typeface it sees. Later rows derive bold or normal
                // from that base, so the style does not build up across recycled calls.
                if (typeface == null)
                {
                    typeface = text.getTypeface();
                }

                if (position == 0)
                {
                    text.setTypeface(typeface, Typeface.BOLD);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.text_size_selected));
                }
                else if (position > 0 && selectedMenuItem == position)
                {
                    text.setTypeface(typeface, Typeface.BOLD);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_size_selected));
                }
                else
                {
                    if (item_layout == R.layout.drawer_list_item_with_image)
                    {
                        text.setTypeface(typeface, Typeface.BOLD);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.text_size_16));
                    }
                    else
                    {
                        text.setTypeface(typeface, Typeface.NORMAL);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.text_size_14));
                    }
                }

                if (position == 0 && AppSession.getInstance().getProfile() != null)
                {
                    ImageView image = (ImageView) view.findViewById(R.id.menuItemImage);
                    RequestCreator creator =
                        Picasso.get().load((AppSession.getInstance().getProfile()
                        .getAvatarLargeUrl()));
                    creator.fit();
                    creator.centerCrop();
                    creator.transform(new CircleTransformation());
                    creator.into(image);

                    ImageView ver = (ImageView) view.findViewById(R.id.verify);
                    if( ver != null)
                    {
                        ver.setVisibility(AppSession.getInstance().getProfile().isVerified() ?
                            View.VISIBLE : View.GONE);
                    }

                    TextView menuItemVerify = (TextView) view.findViewById(R.id.menuItemVerify);
                    if( menuItemVerify != null)
                    {
                        menuItemVerify.setVisibility(
                            AppSession.getInstance().getProfile().isVerified() ?
                            View.VISIBLE : View.GONE);
                    }

                    TextView logout = (TextView) view.findViewById(R.id.menuItemLogout);
                    if( logout != null)
                        logout.setOnClickListener(MainActivity.this::onLogoutClick);
                }

                // A disabled profile greys rows 1 to 5. onDrawerItemSelected ignores taps on those
                // rows, except couple at 2.
                if( AppSession.getInstance().getProfile() != null &&
                AppSession.getInstance().getProfile().isDisabled())
                {
                    if( position >= 1 && position <= 5)
                    {
                        text.setTextColor(getResources().getColor(R.color.colorHintText1));
                    }
                    else
                    {
                        text.setTextColor(getResources().getColor(R.color.colorText));
                    }
                }
                else
                {
                    text.setTextColor(getResources().getColor(R.color.colorText));
                }

                return view;
            }
        });

        drawerList.setOnItemClickListener((parent, view, position, id) ->
        onDrawerItemSelected(final_offset, parent, view, position, id));
    }

    private void onUpgradeClick(View v)
    {
        boolean premium = AppSession.getInstance().getFeatures().isBlackActive();
        AppPreferences.getInstance(getApplicationContext()).isUpgrade();
        if(!premium && AppSession.getInstance().getPartnerProfile().canMakePurchases())
        {
            isPremium = AppSession.getInstance().getFeatures() != null &&
            AppSession.getInstance().getFeatures().isTrialAvailable();
            if (isPremium)
            {
                openLimitedTimeOffer();
            }
            else
            {
                UpgradeActivity.start(MainActivity.this);
            }
        }
        else
        {
            sendInvite();
        }
    }

    private void onInviteClick(View v)
    {
        sendInvite();
    }

    /**
     * Position-to-screen map for the layout described in setupDrawer; offset shifts every case
     * from 7 on. Couple (2) is reachable while disabled and does not move the highlight.
     */
    private void onDrawerItemSelected(int offset, AdapterView<?> parent, View view, int position,
        long id)
    {
        drawerList.invalidateViews();

        switch (position)
        {
            case 0:

                if (AppSession.getInstance().getProfile().isDisabled())
                    return;

                showFragment(new MyProfileFragment(), R.string.drawer_my_profile);
                selectedMenuItem = position;
                break;

            case 1:

                if (AppSession.getInstance().getProfile().isDisabled())
                    return;

                showFragment(new SwiperFragment(), R.string.browse_title);
                selectedMenuItem = position;
                break;

            case 2:
                CoupleFragment coupleFragment = new CoupleFragment();
                coupleFragment.setUsePhoto(
                    getIntent().getBooleanExtra("MyCoupleActivity.EXTRA_FACEBOOK", false));
                showFragment(coupleFragment, R.string.my_couple);

                AppPreferences.getInstance(this).setCouple(true);

                break;

            case 3:

                if (AppSession.getInstance().getProfile().isDisabled())
                    return;

                showFragment(new ChatsFragment(), R.string.drawer_chats);
                selectedMenuItem = position;
                break;

            case 4:

                if (AppSession.getInstance().getProfile().isDisabled())
                    return;

                showFragment(new MatchesFragment(), R.string.my_matches);
                selectedMenuItem = position;
                break;

            case 5:

                if (AppSession.getInstance().getProfile().isDisabled())
                    return;

                showFragment(new EventsFragment(), R.string.drawer_events);
                selectedMenuItem = position;
                break;

            case 6:

                if (AppSession.getInstance().getProfile().isDisabled())
                    return;

                showFragment(new EventsInvitationsFragment(), R.string.events_inv);
                selectedMenuItem = position;
                break;

            case 7:
                if( offset == 0)
                {

                    if (AppSession.getInstance().getProfile().isDisabled())
                        return;

                    showFragment(new VerifyFragment(), R.string.verify);
                    selectedMenuItem = position;
                }
                else
                    showFragment(new SettingsFragment(), R.string.settings);
                break;

            case 8:
                if( offset == 0)
                    showFragment(new SettingsFragment(), R.string.settings);
                else
                    showFragment(new TutorialFragment(), R.string.how);
                selectedMenuItem = position;
                break;

            case 9:
                if( offset == 0)
                    showFragment(new TutorialFragment(), R.string.how);
                else
                {
                    ComingSoonFragment fragment = new ComingSoonFragment();
                    fragment.setArguments(Utils.comingSoonBundle(getApplicationContext(), 0));
                    showFragment(fragment, R.string.coming_soon_title);
                }
                selectedMenuItem = position;
                break;

            case 10:
                if( offset == 0)
                {
                    ComingSoonFragment fragment = new ComingSoonFragment();
                    fragment.setArguments(Utils.comingSoonBundle(getApplicationContext(), 0));
                    showFragment(fragment, R.string.coming_soon_title);
                }
                else
                    showFragment(new ContactUsFragment(), R.string.contact_us_title);
                selectedMenuItem = position;
                break;

            case 11:
                if( offset == 0)
                    showFragment(new ContactUsFragment(), R.string.contact_us_title);
                else
                    showFragment(new TermsFragment(), R.string.term);
                selectedMenuItem = position;
                break;

            // When unverified, position 12 is the link row, so only the highlight changes here.
            // Position 13 (link when verified) matches no case.
            case 12:
                if( offset == 0)
                    showFragment(new TermsFragment(), R.string.term);
                selectedMenuItem = position;
                break;
        }
    }

    public void showFragment(final Fragment fragment, int title)
    {
        replaceFragment(fragment, title, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(currentFragment != null && currentFragment instanceof WindowFocusListener)
        {
            ((WindowFocusListener)currentFragment).onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Setting showTutorial makes the next onResume offer the notification prompt.
     */
    private void launchTutorial()
    {
        int[] tabs = new int[] { 4, 5, 6 };

        showTutorial = true;
        TutorialActivity.startWithOptions(this, 0, tabs,
        needsNotificationPrompt(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder message)
    {
    }

    /**
     * An HTTP 204 from this call is treated as a closed account and logs out. Everything else gets
     * the normal toast.
     */
    public void handleErrorResponse(Throwable th)
    {
        if(th instanceof HttpException)
        {
            HttpException exc = (HttpException)th;

            if( exc.code() == 204)
                logoutLocally();
            else
                handleError(th);
        }
        else
        {
            handleError(th);
        }
    }

    @Override
    public void handleError(Throwable th)
    {
        handleErrorWithMap(th, Collections.emptyMap());
    }

    @Override
    public void handleErrorWithMap(Throwable th, Map<Integer, Integer> mapping)
    {
        // HTTP errors append the status code, for example ": 500". Other errors show the message
        // alone.
        if (th instanceof HttpException)
        {
            Utils.showToastMessage(this, getString(R.string.unexpected_network_error) + ": " +
                ((HttpException) th).code());
        }
        else
        {
            Utils.showToastResource(this, R.string.unexpected_network_error);
        }
    }

    /**
     * Uses the base class handling, not the toast override in this class.
     */
    public void handleCoupleError(Throwable th)
    {
        super.handleErrorWithMap(th, Collections.emptyMap());
    }

    /**
     * A non-zero level accepts the couple with that id. Otherwise a non-empty title starts a new
     * couple with the subscribed flag. All three fields are then reset, whether or not a request
     * was sent.
     */
    private void handlePendingCoupleCreation()
    {
        if (AppSession.getInstance().getLevel() != 0)
        {
            disposables2.add(RestApi.get()
            .acceptCoupleCreation(AppSession.getInstance().getLevel())
            .subscribe(() -> onCoupleAccepted(), this::handleCoupleError));
        }
        else if (!AppSession.getInstance().getTitle().equals(""))
        {
            disposables2.add(RestApi.get()
            .initiateCoupleCreation(AppSession.getInstance().getTitle(),
            AppSession.getInstance().isSubscribed())
            .subscribe(() -> onCoupleInitiated(), this::handleCoupleError));
        }

        AppSession.getInstance().setTitle("");
        AppSession.getInstance().setLevel(0);
        AppSession.getInstance().setReady(false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Disposing drops pending requests, so their callbacks do not reach views of a destroyed
        // activity.
        disposables2.dispose();

        ChatRealtimeApi.get().stop();
    }

}
