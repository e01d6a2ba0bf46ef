/*
 * Drives MainActivity and the code entry screen under Robolectric against the stub server,
 * covering the profile's partner card, joining a couple with a mailed code, and breaking up.
 * Screens are reached by clicking drawer rows by position, and each step waits through Harness
 * until the UI or the server shows the previous action before asserting. Dialogs are read through
 * ShadowDialog; the latest dialog exposes a refused code, and the count of shown dialogs exposes a
 * second, refused break-up request.
 */
package com.bralevex.android.profile;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.ManagedDialogsShadow;
import com.bralevex.android.R;
import com.bralevex.android.activities.GetCodeActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import android.app.Dialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile with the partner card, joining a couple by code, and breaking up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class CoupleTest {

    /**
     * Clicks the drawer row at a position, with the position also passed as the id, then makes one
     * waitFor call whose condition already holds.
     */
    private static void openDrawerRow(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        drawer.performItemClick(null, row, row);
        Harness.waitFor(() -> true);
    }

    /**
     * Sends a real DOWN and then an UP 50 ms later at (5, 5) inside the view, so its touch
     * handling sees a tap; performClick would skip touch listeners.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Harness.waitFor(() -> true);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of the dialog's standard message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void myProfileShowsMeAndTheCardSwitchesToMyPartner() {
        StubServer server = Harness.server();
        String n = String.valueOf(System.nanoTime());
        Member amy = server.addMember("amy" + n + "@mail.test", null, "secret1", "Amy");
        amy.filled = true;
        amy.about = "Likes hiking";
        Member bob = server.addMember("bob" + n + "@mail.test", null, "secret1", "Bob");
        bob.filled = true;
        server.makeCouple(amy.id, bob.id);
        MainActivity main = Harness.startMain(amy, "secret1").get();

        openDrawerRow(main, 0);
        // The idid view exists only once the profile page is built, and the name must already read
        // Amy, so the asserts below don't read a page that is still loading.
        Harness.waitFor(() -> main.findViewById(R.id.idid) != null && "Amy".equals(text(main, R.id.name)));
        assertEquals("Amy", text(main, R.id.name));
        assertEquals("Likes hiking", text(main, R.id.about));
        View partnerCard = main.findViewById(R.id.rightSwiperImage);
        assertEquals(View.VISIBLE, partnerCard.getVisibility());

        // After the tap, waiting for Bob's name and then checking idid against bob.id shows the
        // page swapped to the partner's data, not just the name.
        tap(partnerCard);
        Harness.waitFor(() -> "Bob".equals(text(main, R.id.name)));
        assertEquals(String.valueOf(bob.id), text(main, R.id.idid));
    }

    @Test
    public void aWrongCoupleCodeIsRefusedTheRightOneJoinsAndBreakingUpSplitsTheCoupleOnce() {
        StubServer server = Harness.server();
        String n = String.valueOf(System.nanoTime());
        Member amy = server.addMember("amy" + n + "@mail.test", null, "secret1", "Amy");
        amy.filled = true;
        Member bob = server.addMember("bob" + n + "@mail.test", null, "secret1", "Bob");
        bob.filled = true;
        ActivityController<MainActivity> controller = Harness.startMain(amy, "secret1");
        MainActivity main = controller.get();
        // Bob invites Amy through the server; the code goes to her by mail.
        Harness.call(server, bob, "POST", "couple/code_create", "{\"value\":\"" + amy.email + "\",\"type\":\"email\"}");
        int code = server.lastCodeTo(amy.email);

        // Drawer row 2 is My couple; while Amy has no partner it shows the apply button.
        openDrawerRow(main, 2);
        Harness.waitFor(() -> main.findViewById(R.id.apply) != null);
        main.findViewById(R.id.apply).performClick();
        // The click only asks to start GetCodeActivity; the intent is taken from the shadow and
        // that screen is built by hand.
        Intent codeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GetCodeActivity.class.getName(), codeIntent.getComponent().getClassName());
        GetCodeActivity codeScreen = Robolectric.buildActivity(GetCodeActivity.class, codeIntent).setup().get();
        EditText codeField = codeScreen.findViewById(R.id.code);

        // The wrong code is code + 1, or 100000 when code is 999999, so it never equals code and
        // doesn't grow to seven digits at the top; 482731 becomes 482732.
        codeField.setText(String.valueOf(code == 999999 ? 100000 : code + 1));
        codeScreen.findViewById(R.id.continue_).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && codeScreen.getString(R.string.couple_500).equals(Harness.dialogMessage()));
        assertEquals(codeScreen.getString(R.string.couple_500),
                message(ShadowDialog.getLatestDialog()));
        // The refusal must leave Amy with no partner on the server.
        assertNull(server.member(amy.id).partnerId);
        // The retry below then runs with no dialog left showing.
        ShadowDialog.getLatestDialog().dismiss();

        codeField.setText(String.valueOf(code));
        codeScreen.findViewById(R.id.continue_).performClick();
        // The code screen finishing is the sign the join went through.
        Harness.waitFor(codeScreen::isFinishing);
        // Integer.valueOf makes this an object comparison, since partnerId is a nullable value, as
        // the null check above shows.
        assertEquals(Integer.valueOf(bob.id), server.member(amy.id).partnerId);

        // Back on "my couple": Bob's card, then break up from its dialog.
        openDrawerRow(main, 2);
        // My couple must be rebuilt for the joined couple, with Bob's name and the break-up row,
        // before that row is clicked.
        Harness.waitFor(() -> main.findViewById(R.id.breakup_layout) != null
                && main.findViewById(R.id.name) != null && "Bob".equals(text(main, R.id.name)));
        main.findViewById(R.id.breakup_layout).performClick();
        AlertDialog breakDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.warning_couple_breakup), message(breakDialog));
        // The number of dialogs shown so far is taken before confirming, to compare after the
        // break-up.
        int dialogs = ShadowDialog.getShownDialogs().size();
        breakDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> server.member(amy.id).partnerId == null && main.findViewById(R.id.apply) != null);
        // After the partner is cleared and apply is back, the 500 ms sleep and another waitFor
        // pass give a late second DELETE and its error dialog time to appear.
        Harness.sleep(500);
        Harness.waitFor(() -> true);
        // One DELETE: a second one would have been refused ("not in a couple") with an error dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(server.member(bob.id).partnerId);
        // Bob's own view of his profile, fetched as bob, must report no couple_id as well.
        assertTrue(Harness.call(server, bob, "GET", "member", null).get("profile").get("couple_id").isNull());
    }
}
