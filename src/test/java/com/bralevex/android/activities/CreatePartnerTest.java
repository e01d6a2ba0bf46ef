/*
 * Walks one member through creating a partner account: from the couple choice on the start screen,
 * through the create tutorial, an email invitation, the code mailed to that address, a gallery
 * photo and the profile card. Each step opens the activity the previous one requested and checks
 * its class before filling it in. At the end the couple photo screen opens, and the stub server
 * must hold the partner with the entered email, name, sex, birth date and one photo, linked back
 * to the member.
 */
package com.bralevex.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePartnerTest {

    /** My couple's Create: the create tutorial, the partner's email, the mailed code, photo and card; the server then holds the couple. */
    @Test
    public void theCreatedPartnerIsAMemberOfTheCoupleOnTheServer() {
        StubServer server = Harness.server();
        Member member = server.addMember("cp" + System.nanoTime() + "@mail.test", null, "secret1", "Carl");
        member.filled = true;
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        prefs.setRegistered(true);
        prefs.setNotificationEnabled(false);
        Activity choice = Harness.open(StartTest.startFromLauncher());
        choice.findViewById(R.id.couple).performClick();
        Activity myCouple = Harness.open(Harness.next(choice));
        // My couple fills in its buttons after loading, so the test waits until the invite view
        // exists before it clicks Create.
        Harness.waitFor(() -> myCouple.findViewById(R.id.invite) != null);
        myCouple.findViewById(R.id.create).performClick();

        Activity tutorial = Harness.open(Harness.next(myCouple));
        assertEquals(TutorialRegActivityCreate.class, tutorial.getClass());
        // The same Next button is clicked three times. After two clicks its label is the
        // create_couple_2 text, and the third click marks tutorials 10, 11 and 12 as shown and
        // sets the couple-create flag.
        Button next = Harness.ownView(tutorial, R.id.next);
        next.performClick();
        next.performClick();
        assertEquals(tutorial.getString(R.string.create_couple_2), next.getText().toString());
        next.performClick();
        assertTrue(prefs.isTutorialShown(10) && prefs.isTutorialShown(11) && prefs.isTutorialShown(12));
        assertTrue(prefs.isTutorialCoupleCreate());

        Activity invite = Harness.open(Harness.next(tutorial));
        assertEquals(InvitePartnerActivity.class, invite.getClass());
        String partnerEmail = "partner" + System.nanoTime() + "@mail.test";
        // The switch turns the field from phone to email input before the address is typed.
        invite.findViewById(R.id.emailSwitch).performClick();
        ((EditText) invite.findViewById(R.id.email)).setText(partnerEmail);
        invite.findViewById(R.id.invite).performClick();

        Activity code = Harness.open(Harness.next(invite));
        assertEquals(GetCodeActivity.class, code.getClass());
        ((EditText) code.findViewById(R.id.code)).setText(String.valueOf(server.lastCodeTo(partnerEmail)));
        code.findViewById(R.id.continue_).performClick();

        Activity photo = Harness.open(Harness.next(code));
        assertEquals(ConfirmPhotoActivity.class, photo.getClass());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Harness.installGallery();
        photo.findViewById(R.id.add).performClick();
        Harness.choose(1);
        Harness.galleryReturns(photo, Harness.writeImage("partner.jpg"));
        photo.findViewById(R.id.use).performClick();

        Activity card = Harness.open(Harness.next(photo));
        assertEquals(ProfileCardConfirmActivity.class, card.getClass());
        ((EditText) card.findViewById(R.id.name)).setText("Cleo");
        card.findViewById(R.id.sex).performClick();
        // Sex picks the second entry, which the server stores as 2.
        Harness.choose(1);
        card.findViewById(R.id.dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 6 means July and the server keeps 1992-07-20.
        date.updateDate(1992, 6, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
        card.findViewById(R.id.next).performClick();

        // The couple photo step follows.
        Activity couplePhoto = Harness.open(Harness.next(card));
        assertEquals(ConfirmPhotoActivity.class, couplePhoto.getClass());
        // The partner is found through the id the server stored on the member, which also proves
        // that link exists.
        Member partner = server.member(member.partnerId);
        assertEquals(partnerEmail, partner.email);
        assertEquals("Cleo", partner.name);
        assertEquals(2, partner.sex);
        assertEquals("1992-07-20", partner.birthdate);
        assertEquals(Integer.valueOf(member.id), partner.partnerId);
        assertEquals(1, partner.photos.size());
    }
}
