/*
 * Launches the app as the home screen does and checks which screen the splash opens for three
 * stored-login cases: no login, a filled member and an unfilled member with a photo.
 * startFromLauncher is shared by the other activity tests as their way into the app; it resolves
 * the launcher activity from the manifest and returns the intent the splash starts next.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bralevex.android.Harness;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity as the phone does when the icon is tapped, and returns the screen it opens next. */
    public static Intent startFromLauncher() {
        Harness.server();
        // Restricting the query to the app's package keeps the resolved activity from coming from
        // another package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bralevex.android");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash gets up to 100 ms to start its next screen, and the assertion below fails if
        // it starts none.
        Intent next = Harness.next(activity, Duration.ofMillis(100));
        assertNotNull("the splash opened no screen", next);
        return next;
    }

    @Test
    public void withoutStoredLoginTheSplashOpensTheLoginChooser() {
        Intent next = startFromLauncher();
        assertEquals(LoginChooserActivity.class.getName(), next.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(LoginChooserActivity.class, next).setup().get();
        // The chooser must not finish itself straight away without a stored login.
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void storedLoginOfAFilledMemberOpensMainWhichStaysOpen() {
        StubServer server = Harness.server();
        Member member = server.addMember("filled" + System.nanoTime() + "@mail.test", null, "secret1", "Fay");
        member.filled = true;
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        // A stored notification answer keeps the start from stopping at the notification question
        // on its way to Main.
        prefs.setNotificationEnabled(false);

        Intent next = startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Three seconds of main-looper time let Main's delayed work run before it is checked for
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Harness.waitFor(() -> true);
        assertFalse(main.isFinishing());
    }

    @Test
    public void storedLoginOfAnUnfilledMemberOpensTheProfileCard() {
        StubServer server = Harness.server();
        Member member = server.addMember("new" + System.nanoTime() + "@mail.test", null, "secret1", "Ned");
        // A photo but no filled flag sends the member to the profile card.
        server.addPhoto(member.id, new byte[]{1, 2, 3}, "image/png");
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");

        Intent next = startFromLauncher();
        assertEquals(ProfileCardConfirmActivity.class.getName(), next.getComponent().getClassName());
    }
}
