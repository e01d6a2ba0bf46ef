/*
 * Drives a member with a photo and an empty profile from the launcher through the profile card,
 * including the sex, date and interests pickers, and checks what reaches the stub server. The
 * interests screen is opened from the card's intent and its result is fed back to the card by
 * hand, so the card sees the same request and result a real return would give.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest {

    /** A member with a photo and an empty card starts the app, fills the card and reaches the relationship choice. */
    @Test
    public void theFilledCardIsStoredOnTheServerAndTheRelationshipChoiceOpens() {
        StubServer server = Harness.server();
        // The nanosecond suffix keeps each run's email unique on a server that may already hold
        // members from other tests.
        Member member = server.addMember("card" + System.nanoTime() + "@mail.test", null, "secret1", null);
        server.addPhoto(member.id, new byte[]{1, 2, 3}, "image/png");
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");

        // A stored login whose member has a photo but is not filled makes the splash open the
        // card, not Main.
        Activity card = Harness.open(StartTest.startFromLauncher());
        assertEquals(ProfileCardConfirmActivity.class, card.getClass());

        ((EditText) card.findViewById(R.id.name)).setText("Anna");
        card.findViewById(R.id.sex).performClick();
        // Picking the second row of the sex dialog is what the later assertion reads back as sex
        // 2.
        Harness.choose(1);
        card.findViewById(R.id.dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so month 2 is March and the server gets
        // "1990-03-05".
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        card.findViewById(R.id.interested).performClick();
        Intent forResult = Harness.next(card);
        Activity interests = Harness.open(forResult);
        ListView list = interests.findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        interests.findViewById(R.id.toolbar_right).performClick();
        // Passing the card's own launch intent back lets the card match the result to the request
        // it made.
        shadowOf(card).receiveResult(forResult, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());
        assertEquals("Couples\nSingle men", ((TextView) card.findViewById(R.id.interested)).getText().toString());
        // The second lifestyle option is stored as lifestyle 2.
        card.findViewById(R.id.life2).performClick();

        card.findViewById(R.id.next).performClick();
        Intent next = Harness.next(card);

        assertEquals(RelationshipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Anna", member.name);
        assertEquals(2, member.sex);
        assertEquals("1990-03-05", member.birthdate);
        // Rows 0 and 2 of the interests list are stored as ids 1 and 3, and the card shows their
        // labels one per line.
        assertEquals(Arrays.asList(1, 3), member.interests);
        assertEquals(2, member.lifestyle);
        assertTrue(member.filled);
    }
}
