/*
 * Checks the couple-or-single choice shown to a registered, filled member and the My couple screen
 * it leads to. Login, registration and a notification answer are written straight into
 * preferences, so the splash opens the choice directly. One test takes both branches from the same
 * choice screen; the other sets up a couple on the stub server and breaks it up through a
 * confirmed dialog, then waits for the screen to reload.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.bralevex.android.Harness;
import com.bralevex.android.ManagedDialogsShadow;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The dialogs on My couple are read and clicked through Harness helpers, with this shadow in place
 * for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class RelationshipTest {

    /** The member's login stored as after registration, before the couple-or-single choice. */
    private static AppPreferences storedLogin(Member member) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        // Marking the login registered and storing a notification answer puts the start past
        // registration and the notification question, so the launcher reaches the choice.
        prefs.setRegistered(true);
        prefs.setNotificationEnabled(false);
        return prefs;
    }

    /** A registered member who has not yet chosen: couple opens My couple, single the tutorial and then Main. */
    @Test
    public void coupleOpensMyCoupleAndSinglePagesThroughTheTutorialToMain() {
        StubServer server = Harness.server();
        Member member = server.addMember("rel" + System.nanoTime() + "@mail.test", null, "secret1", "Rita");
        member.filled = true;
        AppPreferences prefs = storedLogin(member);

        Activity choice = Harness.open(StartTest.startFromLauncher());
        assertEquals(RelationshipActivity.class, choice.getClass());

        choice.findViewById(R.id.couple).performClick();
        Activity myCouple = Harness.open(Harness.next(choice));
        // My couple fills its content after an asynchronous load, so the invite row is awaited
        // before the class check.
        Harness.waitFor(() -> myCouple.findViewById(R.id.invite) != null);
        assertEquals(MyCoupleActivity.class, myCouple.getClass());
        assertNotNull("My couple offers to invite a partner", myCouple.findViewById(R.id.invite));

        // The choice screen is still usable after starting My couple, so the single branch is
        // tried on the same instance.
        choice.findViewById(R.id.single).performClick();
        Activity tutorial = Harness.open(Harness.next(choice));
        assertEquals(TutorialRegActivity.class, tutorial.getClass());
        // Harness.ownView is used for the Next button, so the button taken is one of the
        // tutorial's own views.
        Button next = Harness.ownView(tutorial, R.id.next);
        next.performClick();
        next.performClick();
        // After two Next clicks the button reads Play, marking the last page; the third click
        // leaves the tutorial.
        assertEquals(tutorial.getString(R.string.play), next.getText().toString());
        next.performClick();
        Intent main = Harness.next(tutorial);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // Finishing the single tutorial records pages 4, 5 and 6 as shown.
        assertTrue(prefs.isTutorialShown(4) && prefs.isTutorialShown(5) && prefs.isTutorialShown(6));
    }

    /** A member whose couple exists: "We are a couple", then break up on My couple, confirmed. */
    @Test
    public void myCoupleReachedFromTheChoiceBreaksUpTheCouple() {
        StubServer server = Harness.server();
        Member member = server.addMember("rel" + System.nanoTime() + "@mail.test", null, "secret1", "Rita");
        member.filled = true;
        Member partner = server.addMember("ron" + System.nanoTime() + "@mail.test", null, "secret1", "Ron");
        partner.filled = true;
        // The couple is created on the server before the app starts, so My couple loads a partner
        // instead of the invite offer.
        server.makeCouple(member.id, partner.id);
        storedLogin(member);

        Activity choice = Harness.open(StartTest.startFromLauncher());
        choice.findViewById(R.id.couple).performClick();
        Activity myCouple = Harness.open(Harness.next(choice));
        // The break-up row answers once the partner is loaded.
        Harness.waitFor(() -> myCouple.findViewById(R.id.breakup_layout) != null
                && myCouple.findViewById(R.id.breakup_layout).hasOnClickListeners());
        myCouple.findViewById(R.id.breakup_layout).performClick();
        assertEquals(myCouple.getString(R.string.warning_couple_breakup), Harness.dialogMessage());
        Harness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Breaking up clears the partner link on both members, checked here for each side.
        Harness.waitFor(() -> server.member(member.id).partnerId == null);
        assertNull(server.member(partner.id).partnerId);
        // The fragment loads the profile again: My couple offers to invite a partner.
        Harness.waitFor(() -> myCouple.findViewById(R.id.invite) != null);
    }
}
