package com.bralevex.android.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.ConfirmPhotoActivity;
import com.bralevex.android.activities.LoginActivity;
import com.bralevex.android.activities.LoginChooserActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.hbb20.CountryCodePicker;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and registration from the login chooser, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;

    @Test
    public void emailLoginOpensMainAndKeepsTheLogin() {
        server = Harness.server();
        Member member = server.addMember("eve" + System.nanoTime() + "@mail.test", null, "secret1", "Eve");
        member.filled = true;
        Activity login = follow(chooser(), R.id.login, LoginActivity.class);
        click(login, R.id.emailSwitch);

        click(login, R.id.login);
        assertEquals(login.getString(R.string.email_empty), dialogMessage());
        type(login, R.id.email, "eve@");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.email_not_valid), dialogMessage());
        type(login, R.id.email, member.email);
        click(login, R.id.login);
        assertEquals(login.getString(R.string.pass_empty), dialogMessage());
        type(login, R.id.pass, "abc");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.pass_short), dialogMessage());
        type(login, R.id.pass, "wrong12");
        click(login, R.id.login);
        Harness.waitFor(() -> login.getString(R.string.invalid_email_or_password).equals(dialogMessage()));

        type(login, R.id.pass, "secret1");
        click(login, R.id.login);
        next(login, MainActivity.class);
        AppPreferences prefs = AppPreferences.getInstance(login);
        assertEquals(member.email, prefs.getEmail());
        assertEquals("secret1", prefs.getPassword());
        assertNotNull(server.tokenOf(member.id));
    }

    @Test
    public void phoneLoginOfANewMemberOpensPhotoConfirmation() {
        server = Harness.server();
        String number = "555" + (System.nanoTime() % 10000000);
        Activity login = follow(chooser(), R.id.login, LoginActivity.class);
        String phone = ((CountryCodePicker) login.findViewById(R.id.phoneCode)).getSelectedCountryCodeWithPlus() + number;
        Member member = server.addMember(null, phone, "secret1", "Pat");
        type(login, R.id.email, number);
        type(login, R.id.pass, "secret1");
        click(login, R.id.login);
        next(login, ConfirmPhotoActivity.class);
        assertNotNull(server.tokenOf(member.id));
    }

    // ---- helpers ----

    /** Starts from the launcher as the phone does; the splash opens the login chooser. */
    private static Activity chooser() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bralevex.android");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return next(splash, LoginChooserActivity.class, true);
    }

    /** Clicks the view and opens the screen of the given class that this starts. */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        click(from, viewId);
        return next(from, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return next(from, type, false);
    }

    /** Waits for the activity to start a screen of this class (others, such as the tutorial, are skipped) and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> type, boolean letTimePass) {
        Intent found = null;
        long end = System.currentTimeMillis() + 15000;
        while (found == null && System.currentTimeMillis() < end) {
            if (letTimePass) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Harness.sleep(20);
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found == null;
                 i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
            }
        }
        assertNotNull("no " + type.getSimpleName() + " was started", found);
        return Robolectric.buildActivity(type, found).setup().get();
    }

    private static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /** The message of the newest dialog, or null. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
