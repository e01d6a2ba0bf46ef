/*
 * Drives the contact form inside the main screen against the stub server. It opens the form from
 * the drawer and presses send with each required field in turn missing or malformed, checking the
 * error dialog each time. It then sends a valid form and reads the last request the server stored,
 * which must carry the chosen subject, the message and the edited email. Afterwards the content
 * frame must show the swiper fragment again.
 */
package com.bralevex.android.settings;

import android.widget.EditText;

import com.bralevex.android.Harness;
import com.bralevex.android.ManagedDialogsShadow;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.fragments.SwiperFragment;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class ContactUsTest {

    @Test
    public void eachCheckStopsTheFormThenTheMessageReachesTheServer() {
        StubServer server = Harness.server();
        // The nanoTime suffix keeps the address distinct from other members on the same server,
        // and filled marks the profile as complete before the main screen is opened.
        Member member = server.addMember("ask" + System.nanoTime() + "@mail.test", null, "secret1", "Ann");
        member.filled = true;
        MainActivity main = Harness.openMain(member);
        Harness.drawerRow(main, R.string.drawer_contact);
        EditText email = main.findViewById(R.id.emailText);
        EditText message = main.findViewById(R.id.messageText);
        // The email field starts out holding the signed-in member's address.
        assertEquals(member.email, email.getText().toString());

        // The checks run in a fixed order: subject, then message, then empty email, then email
        // format. A press only reaches a later check once every earlier field is valid.
        main.findViewById(R.id.sendFeedback).performClick();
        assertEquals(main.getString(R.string.error_empty_subject), Harness.dialogMessage());
        main.findViewById(R.id.subjectText).performClick();
        // The row picked in the dialog, index 1, is matched against entry 1 of subject_choice to
        // get the expected subject text.
        Harness.chooseInDialog(1);
        String subject = main.getResources().getStringArray(R.array.subject_choice)[1];

        main.findViewById(R.id.sendFeedback).performClick();
        assertEquals(main.getString(R.string.error_empty_message), Harness.dialogMessage());
        message.setText("The map does not open");
        // The email is cleared only after the message is set, so the empty-email error appears
        // rather than the message error.
        email.setText("");
        main.findViewById(R.id.sendFeedback).performClick();
        assertEquals(main.getString(R.string.error_empty_email), Harness.dialogMessage());
        email.setText("ann-at-mail");
        main.findViewById(R.id.sendFeedback).performClick();
        assertEquals(main.getString(R.string.error_bad_email), Harness.dialogMessage());
        email.setText("ann@mail.test");
        main.findViewById(R.id.sendFeedback).performClick();

        // Sending completes asynchronously, so the test waits for the sent toast before reading
        // the server store.
        Harness.waitFor(() -> main.getString(R.string.message_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The newest entry in received is the request this send produced.
        JsonNode sent = server.store.received.get(server.store.received.size() - 1);
        assertEquals("contact-us", sent.get("kind").asText());
        assertEquals(subject, sent.get("body").get("subject").asText());
        assertEquals("The map does not open", sent.get("body").get("message").asText());
        assertEquals("ann@mail.test", sent.get("body").get("email").asText());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof SwiperFragment);
    }
}
