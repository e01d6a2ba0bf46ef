/*
 * Tests logging out from the drawer header. After the confirmation dialog's positive button, the
 * member's server token is removed and the login chooser is started. The main screen then finishes
 * and the saved token and password are emptied. A new launch afterwards goes to the login chooser
 * without signing in again.
 */
package com.bralevex.android.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.LoginChooserActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromTheDrawerHeaderForgetsTheLogin() {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Lou");
        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        // The start signed in, so the server holds a token for this member.
        assertNotNull(server.tokenOf(me.id));
        // Lets start-up work finish before the logout.
        MainStart.idle(Duration.ofSeconds(3));

        ListView drawer = main.findViewById(R.id.navigationDrawer);
        View header = drawer.getAdapter().getView(0, null, drawer);
        header.findViewById(R.id.menuItemLogout).performClick();
        // The header's logout control opens this confirmation, and its positive button performs
        // the logout.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Token removal happens on the server, so the test waits for it before checking the app's
        // side.
        MainStart.until(() -> server.tokenOf(me.id) == null);
        Intent next = MainStart.started(main, LoginChooserActivity.class);
        assertTrue(main.isFinishing());
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", prefs.getAuth());
        assertEquals("", prefs.getPassword());

        // The next start does not sign in again.
        assertEquals(LoginChooserActivity.class.getName(), MainStart.fromLauncher().getComponent().getClassName());
        // fromLauncher ran the splash again, and the server still holds no token, so no sign-in
        // happened.
        assertEquals(null, server.tokenOf(me.id));
    }
}
