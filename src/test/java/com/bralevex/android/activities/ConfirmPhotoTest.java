/*
 * Drives the photo screen that a new member without a photo reaches from the launcher start,
 * against a stub server. One test grants storage access, picks an image through the gallery choice
 * and checks that the server holds exactly one decodable photo and that the profile card comes
 * next. The other refuses permissions for both choices, then returns a text file, and checks the
 * toasts and that nothing reached the server. Native graphics mode lets BitmapFactory decode the
 * real uploaded bytes, which the upload check relies on.
 */
package com.bralevex.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmPhotoTest {

    /** A new member without a photo starts the app; the start opens the photo screen. */
    private static Activity photoScreenOfNewMember(StubServer server, Member member) {
        // Saved credentials let the start sign this member in; the password matches the one both
        // tests pass to addMember.
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        Activity screen = Harness.open(StartTest.startFromLauncher());
        // A member created with a null photo argument must land on the photo screen, or the helper
        // fails before any test step runs.
        assertEquals(ConfirmPhotoActivity.class, screen.getClass());
        return screen;
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndTheProfileCardOpens() {
        StubServer server = Harness.server();
        // The nanoTime suffix keeps the email distinct from members already added to the same
        // server.
        Member member = server.addMember("photo" + System.nanoTime() + "@mail.test", null, "secret1", null);
        Activity screen = photoScreenOfNewMember(server, member);
        // The member's own photo: the text asks for it, not for the partner's.
        assertEquals("Please add a photo", ((TextView) screen.findViewById(R.id.text)).getText().toString());
        // Only storage access is granted before the gallery is installed; the camera choice is
        // left without its permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Harness.installGallery();

        screen.findViewById(R.id.add).performClick();
        Harness.choose(1);
        Harness.galleryReturns(screen, Harness.writeImage("picked.jpg"));
        // The Use button must be visible once the gallery has returned an image, and only then is
        // it clicked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.use).getVisibility());
        screen.findViewById(R.id.use).performClick();

        Intent next = Harness.next(screen);
        assertEquals(ProfileCardConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, member.photos.size());
        byte[] uploaded = member.photos.get(0).bytes;
        // decodeByteArray gives null for bytes that are no image, so a non-null bitmap proves the
        // stored photo is a real picture.
        assertNotNull(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length));
    }

    @Test
    public void refusedPermissionsAndAFileThatIsNoImageShowTheirMessages() throws IOException {
        StubServer server = Harness.server();
        Member member = server.addMember("nophoto" + System.nanoTime() + "@mail.test", null, "secret1", null);
        Activity screen = photoScreenOfNewMember(server, member);

        // Camera, then gallery, asked twice with the permissions refused.
        for (int choice = 0; choice < 2; choice++) {
            screen.findViewById(R.id.add).performClick();
            Harness.choose(choice);
            screen.findViewById(R.id.add).performClick();
            Harness.choose(choice);
        }
        // The toasts of the second asks, in order.
        assertEquals(2, ShadowToast.shownToastCount());
        // The gallery choice was asked last, so its refusal toast is the latest one; the camera
        // toast is only checked as shown at some point.
        assertEquals(screen.getString(R.string.no_library_access1), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.no_camera_access1)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Harness.installGallery();
        File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("no picture here".getBytes());
        }
        screen.findViewById(R.id.add).performClick();
        Harness.choose(1);
        Harness.galleryReturns(screen, notAnImage);
        // The text file is still offered; pressing Use must end in the add_photo toast and leave
        // the member's photo list empty.
        screen.findViewById(R.id.use).performClick();
        assertEquals(screen.getString(R.string.add_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, member.photos.size());
    }
}
