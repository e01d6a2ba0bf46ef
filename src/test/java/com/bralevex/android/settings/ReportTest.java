/*
 * Reports one member from another member's profile. The profile is opened as a match row would
 * open it, and the test waits for the name to load. It then follows the toolbar's right button to
 * the report screen, picks a subject, types a message, presses the checkbox and sends. Finally it
 * reads the last request the stub server received, checking its kind, subject number, reported id
 * and message, and checks that the reporter's blocked set now holds the reported member.
 */
package com.bralevex.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.ReportActivity;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.UserProfile;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reportFromAProfileIsKeptAndBlocksTheMember() {
        StubServer server = Harness.server();
        Member me = server.addMember("rep" + System.nanoTime() + "@mail.test", null, "secret1", "Rita");
        me.filled = true;
        Member rude = server.addMember("rude" + System.nanoTime() + "@mail.test", null, "secret1", "Rudy");
        rude.filled = true;
        MainActivity main = Harness.openMain(me);

        // As a match row opens a member's profile.
        UserProfileActivity.startProfile(main, UserProfile.builder().id(rude.id).build(), false, false);
        // startProfile only records an intent under Robolectric, so the profile activity is built
        // from that intent.
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The name is filled in only after the profile loads, so the wait checks both that the
        // view exists and that it shows the reported member's name.
        Harness.waitFor(() -> profile.findViewById(R.id.userName) != null
                && "Rudy".equals(((TextView) profile.findViewById(R.id.userName)).getText().toString()));
        // The report button is the right-hand view inside the profile's toolbar.
        profile.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());

        Activity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertTrue(((TextView) report.findViewById(R.id.report)).getText().toString().contains("Rudy"));
        report.findViewById(R.id.subjectText).performClick();
        // Dialog index 2 arrives at the server as subject 3, so the number sent is the picked
        // position plus one.
        Harness.chooseInDialog(2);
        ((EditText) report.findViewById(R.id.messageText)).setText("Rude messages");
        report.findViewById(R.id.checkbox).performClick();
        report.findViewById(R.id.sendReport).performClick();
        // The report screen finishes once the send is done, and only then is the server store
        // read.
        Harness.waitFor(report::isFinishing);

        JsonNode sent = server.store.received.get(server.store.received.size() - 1);
        assertEquals("report-user", sent.get("kind").asText());
        assertEquals(3, sent.get("body").get("subject").asInt());
        assertEquals(rude.id, sent.get("body").get("reported_id").asInt());
        assertEquals("Rude messages", sent.get("body").get("message").asText());
        // The server records the block on the reporting member, not on the reported one.
        assertTrue(me.blocked.contains(rude.id));
    }
}
