/*
 * Covers the invitation screen reached from My couple. A phone invitation must end on the main
 * screen with a sent toast and leave an invitation on the server whose value is the picker's
 * country code followed by the digits. An empty phone, a malformed email and a suspended inviter
 * must each be stopped without any invitation stored. The shared helper signs a member in through
 * saved preferences and walks from the start screen to the invite screen.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InvitePartnerTest {

    /**
     * A registered member starts the app, chooses couple and taps Invite on My couple. With
     * suspend, the server suspends the member before My couple reads the profile again.
     */
    static Activity inviteScreen(Member member, boolean suspend) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        prefs.setRegistered(true);
        prefs.setNotificationEnabled(false);
        Activity choice = Harness.open(StartTest.startFromLauncher());
        // The flag is set after the start screen has loaded the profile, so only My couple's later
        // read can see the suspension.
        member.disabled = suspend;
        choice.findViewById(R.id.couple).performClick();
        Activity myCouple = Harness.open(Harness.next(choice));
        // Invite is clicked only once My couple has added that view.
        Harness.waitFor(() -> myCouple.findViewById(R.id.invite) != null);
        myCouple.findViewById(R.id.invite).performClick();
        Activity invite = Harness.open(Harness.next(myCouple));
        assertEquals(InvitePartnerActivity.class, invite.getClass());
        return invite;
    }

    private static String errorShown() {
        // Reads the message text of the latest dialog, so a dialog must have been shown by the
        // step before.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aPhoneInvitationIsKeptOnTheServerAndMainOpens() {
        StubServer server = Harness.server();
        Member member = server.addMember("pi" + System.nanoTime() + "@mail.test", null, "secret1", "Paul");
        member.filled = true;
        Activity invite = inviteScreen(member, false);

        // The country code is read from the picker rather than fixed in the test, so the expected
        // value is built from whatever the picker shows.
        String country = ((CountryCodePicker) invite.findViewById(R.id.phoneCode)).getSelectedCountryCodeWithPlus();
        ((EditText) invite.findViewById(R.id.email)).setText("5550100");
        invite.findViewById(R.id.invite).performClick();

        assertEquals(MainActivity.class.getName(), Harness.next(invite).getComponent().getClassName());
        assertEquals(invite.getString(R.string.couple_request_sent), ShadowToast.getTextOfLatestToast());
        Store.CoupleInvite kept = server.store.coupleInvites.stream().filter(i -> i.inviterId == member.id).findFirst().get();
        assertEquals(country + "5550100", kept.value);
        assertEquals("phone", kept.type);
    }

    @Test
    public void anEmptyPhoneABadEmailAndASuspendedProfileAreStopped() {
        StubServer server = Harness.server();
        Member member = server.addMember("pe" + System.nanoTime() + "@mail.test", null, "secret1", "Pia");
        member.filled = true;
        Activity invite = inviteScreen(member, false);
        Button button = invite.findViewById(R.id.invite);
        EditText field = invite.findViewById(R.id.email);

        button.performClick();
        // A click on an empty phone field must show the phone_empty error dialog.
        assertEquals(invite.getString(R.string.phone_empty), errorShown());

        invite.findViewById(R.id.emailSwitch).performClick();
        field.setText("pia@");
        // An address without a domain keeps the button disabled and a full one enables it, yet
        // typing alone stores no invitation.
        assertFalse("a bad email cannot be sent", button.isEnabled());
        field.setText("partner@mail.test");
        assertTrue(button.isEnabled());
        assertTrue(server.store.coupleInvites.stream().noneMatch(i -> i.inviterId == member.id));

        // Another member signs in on the phone (the first one's stored session is dropped, as a logout does).
        AppPreferences.getInstance(invite).setAuth("");
        Member suspended = server.addMember("ps" + System.nanoTime() + "@mail.test", null, "secret1", "Sam");
        suspended.filled = true;
        // The second member is suspended on the server only after the start screen, so the refusal
        // comes from the invite step.
        Activity blocked = inviteScreen(suspended, true);
        ((EditText) blocked.findViewById(R.id.email)).setText("5550101");
        blocked.findViewById(R.id.invite).performClick();
        // The susp text must appear in the error dialog, and the second member must have no
        // invitation.
        assertEquals(blocked.getString(R.string.susp), errorShown());
        assertTrue(server.store.coupleInvites.stream().noneMatch(i -> i.inviterId == suspended.id));
    }
}
