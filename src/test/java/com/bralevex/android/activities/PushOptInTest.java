/*
 * Covers the notification question that the tutorial pages ask a filled member on first start,
 * with Firebase's instance id shadowed so a known token comes back. Each test logs the member in
 * through stored preferences, walks launcher, couple tutorial and tutorial pages, then answers the
 * dialog. Either answer must leave a location permission request behind; allowing sends the token
 * to the server, refusing clears any token the server held.
 */
package com.bralevex.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.ShadowFirebaseInstanceId;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric only applies a shadow to classes it instruments, so the Firebase instance id package
 * is listed alongside the shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseInstanceId.class, instrumentedPackages = "com.google.firebase.iid")
public class PushOptInTest {

    /**
     * A member who has not answered the notification question starts the app: the couple tutorial,
     * then Continue opens the tutorial pages, which ask. Returns the pages with the question shown.
     */
    private static Activity notificationQuestion(Member member) {
        // Only email and password are stored, leaving the notification answer unset so the pages
        // ask.
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        Activity couple = Harness.open(StartTest.startFromLauncher());
        assertEquals(TutorialCoupleActivityNew.class, couple.getClass());
        // The couple tutorial's Continue button starts the tutorial pages.
        couple.findViewById(R.id.btn).performClick();
        Activity pages = Harness.open(Harness.next(couple));
        assertEquals(TutorialRegActivity.class, pages.getClass());
        // The question is taken as the latest dialog, so nothing may open another dialog between
        // here and the answer.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pages.getString(R.string.notifications),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        return pages;
    }

    @Test
    public void allowingSendsTheFirebaseTokenAndAsksForLocation() {
        StubServer server = Harness.server();
        Member member = server.addMember("push" + System.nanoTime() + "@mail.test", null, "secret1", "Pam");
        // A filled member skips the profile card and goes straight to the tutorials.
        member.filled = true;
        Activity pages = notificationQuestion(member);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The token is sent in the background, so the test polls the stub member until the field
        // changes.
        Harness.waitFor(() -> member.deviceToken != null);
        assertEquals(ShadowFirebaseInstanceId.TOKEN, member.deviceToken);
        assertTrue(AppPreferences.getInstance(pages).isNotificationEnabled());
        assertTrue(Arrays.asList(shadowOf(pages).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void refusingUnsubscribesAndStillAsksForLocation() {
        StubServer server = Harness.server();
        Member member = server.addMember("nopush" + System.nanoTime() + "@mail.test", null, "secret1", "Nat");
        member.filled = true;
        // A token already stored on the server shows that refusing actively removes it rather than
        // merely never sending one.
        member.deviceToken = "token-of-an-older-phone";
        Activity pages = notificationQuestion(member);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Harness.waitFor(() -> member.deviceToken == null);
        assertNull(member.deviceToken);
        assertFalse(AppPreferences.getInstance(pages).isNotificationEnabled());
        // Refusing still records that the question was answered, so isNotificationSet is true
        // while notifications stay off.
        assertTrue(AppPreferences.getInstance(pages).isNotificationSet());
        assertTrue(Arrays.asList(shadowOf(pages).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
