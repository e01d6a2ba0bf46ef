/*
 * Checks account actions reached from settings against the stub server: changing the password,
 * logging out and deleting the account. Each test creates its own member, opens settings through
 * SettingsTest.openSettings, and confirms the result both in the activity the app starts next and
 * in the server's member record and token table.
 */
package com.bralevex.android.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bralevex.android.Harness;
import com.bralevex.android.ManagedDialogsShadow;
import com.bralevex.android.R;
import com.bralevex.android.activities.ChangePasswordActivity;
import com.bralevex.android.activities.LoginChooserActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.main.MainStart;
import com.bralevex.android.network.RestApi;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class AccountTest {

    private static Member member(StubServer server, String name) {
        Member member = server.addMember(name.toLowerCase() + System.nanoTime() + "@mail.test", null, "secret1", name);
        member.filled = true;
        return member;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
     * next started activity; the assert fails when nothing was started.
     */
    private static Intent next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        StubServer server = Harness.server();
        Member member = member(server, "Carl");
        MainActivity main = SettingsTest.openSettings(member);
        main.findViewById(R.id.pass_layout).performClick();
        Intent intent = next();
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());

        // The change screen is built by hand from the intent settings asked to start.
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) change.findViewById(R.id.old_pass)).setText("secret1");
        ((EditText) change.findViewById(R.id.new_pass)).setText("fresh42");
        change.findViewById(R.id.change_password).performClick();
        Harness.waitFor(change::isFinishing);

        // The server's record now holds the new password.
        assertEquals("fresh42", member.password);
        assertNotNull(Harness.await(RestApi.get().loginByEmail(member.email, "fresh42")));
        AtomicReference<Throwable> refused = new AtomicReference<>();
        // subscribe is used instead of await so the refusal is caught as a value rather than
        // failing the test; waiting for any error is enough.
        RestApi.get().loginByEmail(member.email, "secret1").subscribe(p -> { }, refused::set);
        Harness.waitFor(() -> refused.get() != null);
    }

    @Test
    public void logOutFromSettingsOpensTheLoginChooser() {
        StubServer server = Harness.server();
        Member member = member(server, "Lou");
        MainActivity main = SettingsTest.openSettings(member);
        // The token is read before logging out, since the check below needs it after the server
        // drops it.
        String token = server.tokenOf(member.id);
        main.findViewById(R.id.logout_layout).performClick();
        assertEquals(main.getString(R.string.logout_text), Harness.dialogMessage());
        Harness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The positive click finishes MainActivity at once, before any wait.
        assertTrue(main.isFinishing());
        assertEquals(LoginChooserActivity.class.getName(), next().getComponent().getClassName());
        // Logging out must remove this token from the server's token table.
        Harness.waitFor(() -> MainStart.stored(server, () -> !server.store.tokens.containsKey(token)));
    }

    @Test
    public void deletedAccountIsMarkedOnTheServerAndLoggedOut() {
        StubServer server = Harness.server();
        Member member = member(server, "Dee");
        MainActivity main = SettingsTest.openSettings(member);
        main.findViewById(R.id.delete_layout).performClick();
        assertEquals(main.getString(R.string.delete_conf), Harness.dialogMessage());
        Harness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The server marks the member deleted rather than removing the record.
        Harness.waitFor(() -> MainStart.stored(server, () -> member.deleted));
        Harness.waitFor(main::isFinishing);
        assertEquals(LoginChooserActivity.class.getName(), next().getComponent().getClassName());
        // No token left in the server's table maps to the deleted member's id.
        assertFalse(server.store.tokens.containsValue(member.id));
    }
}
