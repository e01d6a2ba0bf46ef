/*
 * Drives EditMyProfileActivity from MainActivity's profile page against the stub server. The
 * editor is built by hand from the intent the edit button asks to start; edits and photo gestures
 * then run as clicks and raw touch events, and each step waits until the server's member and the
 * overlays on screen agree before going on. A saved name and about must reach both the server and
 * the profile page once MainActivity resumes.
 */
package com.bralevex.android.profile;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.EditMyProfileActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.main.MainStart;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.ViewGroup;

import com.bralevex.android.widget.ProfilePhotoView;

import org.junit.Test;
import android.app.Dialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit my profile: an empty name is refused; a saved name and about reach the server and the
 * profile screen; photos are added from the gallery (at most six), deleted, and moved to the avatar slot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** From my profile (drawer row 0), "edit" opens the profile editor. */
    private static EditMyProfileActivity openEditor(MainActivity main) {
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        drawer.performItemClick(null, 0, 0);
        TextView edit = main.findViewById(R.id.toolbar_right);
        Harness.waitFor(() -> edit.isEnabled() && main.findViewById(R.id.idid) != null);
        edit.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditMyProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditMyProfileActivity.class, intent).setup().get();
    }

    @Test
    public void emptyNameIsRefusedThenTheEditsAreSavedAndShown() {
        StubServer server = Harness.server();
        Member amy = server.addMember("amy" + System.nanoTime() + "@mail.test", null, "secret1", "Amy");
        amy.filled = true;
        amy.sex = 1;
        amy.birthdate = "1990-05-04";
        ActivityController<MainActivity> controller = Harness.startMain(amy, "secret1");
        MainActivity main = controller.get();
        EditMyProfileActivity editor = openEditor(main);
        EditText name = editor.findViewById(R.id.name);
        TextView save = editor.findViewById(R.id.toolbar_right);

        name.setText("");
        save.performClick();
        // The waitFor call with a condition that already holds runs once before the dialog is
        // read.
        Harness.waitFor(() -> true);
        assertEquals(editor.getString(R.string.name_empty),
                message(ShadowDialog.getLatestDialog()));
        // The refused save must leave the server's name as seeded.
        assertEquals("Amy", server.member(amy.id).name);

        name.setText("Amelia");
        ((EditText) editor.findViewById(R.id.about)).setText("Loves the sea");
        save.performClick();
        Harness.waitFor(editor::isFinishing);
        assertEquals("Amelia", server.member(amy.id).name);
        assertEquals("Loves the sea", server.member(amy.id).about);
        // The birthdate isn't edited here, so the save must keep the seeded value.
        assertEquals("1990-05-04", server.member(amy.id).birthdate);

        // Pausing and resuming MainActivity lets its profile page pick up the saved values.
        controller.pause().resume();
        Harness.waitFor(() -> "Amelia".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        assertEquals("Loves the sea", ((TextView) main.findViewById(R.id.about)).getText().toString());
    }

    /** The photos laid over the profile row's slots. */
    private static List<ProfilePhotoView> overlays(EditMyProfileActivity editor) {
        ViewGroup row = editor.findViewById(R.id.my_profile_layout);
        List<ProfilePhotoView> found = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ProfilePhotoView) found.add((ProfilePhotoView) row.getChildAt(i));
        }
        return found;
    }

    /**
     * Finds the overlay whose source image has the photo id; when none matches, the AssertionError
     * names the id.
     */
    private static ProfilePhotoView overlayOf(EditMyProfileActivity editor, int photoId) {
        for (ProfilePhotoView view : overlays(editor)) {
            if (view.getSourceImage().getId() == photoId) return view;
        }
        throw new AssertionError("no photo " + photoId + " on screen");
    }

    /**
     * One event at (x, y) in the view's coordinates, then one waitFor call; a gesture is a series
     * of these.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        Harness.waitFor(() -> true);
    }

    @Test
    public void aGalleryPhotoIsAddedUpToSixOneIsDeletedAndOneMovedToTheFirstSlotBecomesTheAvatar() throws IOException {
        StubServer server = Harness.server();
        Member amy = server.addMember("amy" + System.nanoTime() + "@mail.test", null, "secret1", "Amy");
        amy.filled = true;
        amy.sex = 1;
        amy.birthdate = "1990-05-04";
        byte[] jpeg = Files.readAllBytes(Harness.writeImage("own.jpg").toPath());
        // Five photos leave the sixth slot as the only free one.
        for (int i = 0; i < 5; i++) server.addPhoto(amy.id, jpeg, "image/jpeg");
        EditMyProfileActivity editor = openEditor(Harness.openMain(amy));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Harness.installGallery();
        Harness.waitFor(() -> overlays(editor).size() == 5);

        // The sixth slot is the only free one: a gallery photo fills it and the row is full.
        editor.findViewById(R.id.cardLayout6).performClick();
        Harness.choose(1);
        Harness.galleryReturns(editor, Harness.writeImage("picked.jpg"));
        Harness.waitFor(() -> MainStart.stored(server, () -> amy.photos.size() == 6) && overlays(editor).size() == 6);
        // With six photos every slot card is hidden under a photo; INVISIBLE keeps each card's
        // space in the row.
        for (int card : new int[] {R.id.cardLayout1, R.id.cardLayout2, R.id.cardLayout3, R.id.cardLayout4, R.id.cardLayout5, R.id.cardLayout6}) {
            assertEquals(View.INVISIBLE, editor.findViewById(card).getVisibility());
        }

        // A short tap on a photo asks delete_choice; OK deletes it on the server.
        int gone = amy.photos.get(2).id;
        ProfilePhotoView tapped = overlayOf(editor, gone);
        touch(tapped, MotionEvent.ACTION_DOWN, 5, 5);
        touch(tapped, MotionEvent.ACTION_UP, 5, 5);
        Harness.choose(0);
        // Both the server's list and the overlays must drop to five before the drag.
        Harness.waitFor(() -> MainStart.stored(server, () -> amy.photos.size() == 5) && overlays(editor).size() == 5);

        // A photo held and dragged onto the first slot becomes the avatar when saved.
        int chosen = amy.photos.get(3).id;
        ProfilePhotoView dragged = overlayOf(editor, chosen);
        // The server's current avatar marks the first slot, the drag's target.
        ProfilePhotoView avatar = overlayOf(editor, amy.avatar().id);
        float firstX = avatar.getX(), firstY = avatar.getY();
        // Offset from the dragged photo to the first slot; adding it to the touch point moves the
        // finger there.
        float dx = firstX - dragged.getX(), dy = firstY - dragged.getY();
        touch(dragged, MotionEvent.ACTION_DOWN, 5, 5);
        // 600 ms idle after DOWN passes Android's default 500 ms long-press timeout, so the photo
        // is held before it moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(dragged, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(dragged, MotionEvent.ACTION_UP, 5 + dx, 5 + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Within 1 px the dragged photo now sits where the avatar was, and the former avatar has
        // moved off that spot in at least one coordinate.
        assertEquals(firstX, dragged.getX(), 1);
        assertEquals(firstY, dragged.getY(), 1);
        assertTrue(avatar.getY() != firstY || avatar.getX() != firstX);
        // The server's avatar is checked only after this save.
        editor.findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(editor::isFinishing);
        assertEquals(chosen, amy.avatar().id);
        assertTrue(amy.photos.stream().noneMatch(p -> p.id == gone));
    }
}
