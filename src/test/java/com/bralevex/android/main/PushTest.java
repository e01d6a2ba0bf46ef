/*
 * Tests how push messages become notifications and where tapping them leads. push builds a
 * Firebase RemoteMessage with message, category, badge and additional_data entries and hands it to
 * a newly created messaging service. tapNotification finds the posted notification whose content
 * intent names the category, follows it through the splash when the intent targets the splash, and
 * starts the main screen with the resulting intent. The tests check a push without a category,
 * then one push each for a couple invite, the member's own profile, another member's profile and a
 * new message.
 */
package com.bralevex.android.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.fragments.MyProfileFragment;
import com.bralevex.android.service.FcmListenerService;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Firebase's part: a message from the server handed to the app's messaging service, as the SDK does. */
    private static void push(String category, String message, String additionalData) {
        // A new service instance, created only, receives each message.
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("bralevex@fcm.googleapis.com")
                .addData("message", message).addData("category", category).addData("badge", "1")
                .addData("additional_data", additionalData).build());
    }

    /** Taps the newest notification and returns the main screen it leads to. */
    private static ActivityController<MainActivity> tapNotification(String category) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = null;
        // A later matching notification in the list replaces an earlier one, and a match must use
        // the app's custom notification layout. If nothing matches, tap stays null and the test
        // fails at the next check.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent intent = shadowOf(shown.contentIntent).getSavedIntent();
            if (category.equals(intent.getStringExtra("Bralevex.extra_screen"))) {
                assertEquals(R.layout.notification, shown.contentView.getLayoutId());
                tap = intent;
            }
        }
        // A tap addressed to the splash is run through it to reach the main screen's intent.
        if (SplashActivity.class.getName().equals(tap.getComponent().getClassName())) {
            Activity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
            // Peeking leaves the started intent queued, so started can still take it next.
            MainStart.until(() -> peekStarted(splash));
            tap = MainStart.started(splash, MainActivity.class);
        }
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainStart.idle(Duration.ofMillis(500));
        return main;
    }

    private static boolean peekStarted(Activity a) {
        return shadowOf(a).peekNextStartedActivity() != null;
    }

    @Test
    public void aPushWithoutCategoryStillShowsANotification() {
        StubServer server = Harness.server();
        // Starting and stopping once gives a signed-in app.
        MainStart.start(MainStart.member(server, "Penny")).pause().stop();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is taken before the push, so notifications from earlier steps do not matter.
        int shown = shadowOf(manager).getAllNotifications().size();
        push(null, "News from Bralevex", "{}");
        assertEquals(shown + 1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void notificationsOpenTheScreenOfTheirCategory() {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Penny");
        Member ray = MainStart.member(server, "Ray");
        server.like(me.id, ray.id);
        // The second, mutual like returns the id of the new chat, which the new_message push uses
        // below.
        int chat = server.like(ray.id, me.id);
        Store.CoupleInvite invite = new Store.CoupleInvite();
        // The invite is written under the store's lock, the same lock under which the server's
        // request threads use the store.
        synchronized (server.store) {
            invite.id = server.store.nextId();
            invite.code = server.store.newCode();
            invite.inviterId = ray.id;
            invite.value = me.email;
            invite.type = "email";
            server.store.coupleInvites.add(invite);
        }
        MainStart.start(me).pause().stop();

        // The code field carries the invite's id, not its generated code.
        push("couple_code", "Ray invites you to be a couple", "{\"name\":\"Ray\",\"avatar\":\"\",\"code\":" + invite.id + "}");
        ActivityController<MainActivity> main = tapNotification("couple_code");
        Dialog couple = ShadowDialog.getLatestDialog();
        assertTrue(couple.isShowing());
        assertEquals(main.get().getString(R.string.invite_text, "Ray"),
                ((TextView) couple.findViewById(R.id.invite_text)).getText().toString());
        couple.findViewById(R.id.decline).performClick();
        // Declining in the dialog must remove the invite on the server.
        MainStart.until(() -> MainStart.stored(server, () -> !server.store.coupleInvites.contains(invite)));
        main.pause().stop();

        push("my_profile", "Your profile was approved", "{}");
        main = tapNotification("my_profile");
        assertEquals(MyProfileFragment.class,
                main.get().getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
        main.pause().stop();

        push("member_profile", "Ray poked you", "{\"member_id\":" + ray.id + ",\"is_my_couple\":false}");
        main = tapNotification("member_profile");
        // The profile intent is kept here, and its member id is checked at the end of the test.
        Intent profile = MainStart.started(main.get(), UserProfileActivity.class);
        main.pause().stop();

        push("new_message", "Ray: hello", "{\"chat_id\":" + chat + ",\"title\":\"Ray\"}");
        main = tapNotification("new_message");
        // The chat screen must open with the id sent in the push's chat_id.
        assertEquals(chat, MainStart.started(main.get(), ChatActivity.class).getIntExtra("ChatActivity.extra_id", 0));
        main.pause().stop();
        assertEquals(ray.id, ((com.bralevex.android.models.UserProfile) profile
                .getSerializableExtra("UserProfileActivity.user1")).getId());
    }
}
