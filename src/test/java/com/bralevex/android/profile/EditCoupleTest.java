/*
 * Drives EditMyCoupleActivity against the stub server: couple photos are uploaded, deleted and
 * moved by simulated touches, and the description is saved, then both partners' server records and
 * MainActivity's My couple page are checked. Each editor is built from the intent MainActivity
 * asked to start, after MainActivity is paused, stopped and its window marked stopped through
 * windowStopped; the window is marked running again before MainActivity is restarted. Photos on
 * screen are the ProfilePhotoView children of the couple row, matched to server photos by id.
 * Server state is seeded while holding the store's lock.
 */
package com.bralevex.android.profile;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.EditMyCoupleActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.main.MainStart;
import com.bralevex.android.widget.ProfilePhotoView;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit my couple: the description and the couple photos (upload, remove, set main) kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditCoupleTest {

    /**
     * Collects only the ProfilePhotoView children of the row, skipping the slot cards, so the
     * list's size is the number of photos shown.
     */
    private static List<ProfilePhotoView> overlays(EditMyCoupleActivity editor) {
        ViewGroup row = editor.findViewById(R.id.couple_layout);
        List<ProfilePhotoView> found = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ProfilePhotoView) found.add((ProfilePhotoView) row.getChildAt(i));
        }
        return found;
    }

    /**
     * Matches on the id of the couple image each view shows; when none matches, the AssertionError
     * names the id so the failure reads plainly.
     */
    private static ProfilePhotoView overlayOf(EditMyCoupleActivity editor, int photoId) {
        for (ProfilePhotoView view : overlays(editor)) {
            if (view.getSourceCoupleImage().getId() == photoId) return view;
        }
        throw new AssertionError("no photo " + photoId + " on screen");
    }

    /**
     * Sends one event at (x, y) in the view's own coordinates, with equal down and event times,
     * then makes one waitFor call; a gesture is a series of these calls.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        Harness.waitFor(() -> true);
    }

    /**
     * The platform stops drawing a stopped activity's window (Activity.performStop ->
     * WindowManagerGlobal.setStoppedState); Robolectric's stop() calls only onStop, so the screen
     * behind kept laying out while the editor changed the session's couple images.
     */
    private static void windowStopped(MainActivity main, boolean stopped) {
        Object root = ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "setWindowStopped", ReflectionHelpers.ClassParameter.from(boolean.class, stopped));
    }

    /**
     * Returns the first couple image whose flag is set, the one the tests treat as main, or null
     * when none is flagged.
     */
    private static Store.Photo main(Member member) {
        for (Store.Photo p : member.coupleImages) {
            if (p.flag) return p;
        }
        return null;
    }

    /** Amy with two couple photos (the first main) opens My couple and taps its edit button. */
    private static ActivityController<MainActivity> myCoupleWithTwoPhotosOpensTheEditor(StubServer server, Member amy)
            throws IOException {
        byte[] jpeg = Files.readAllBytes(Harness.writeImage("couple.jpg").toPath());
        // Holding the store's lock keeps these additions from interleaving with the stub server's
        // own use of the store.
        synchronized (server.store) {
            for (int i = 0; i < 2; i++) {
                Store.Photo p = server.store.addPhoto(amy.id, jpeg, "image/jpeg");
                // Only the first of the two photos (i == 0) is flagged as main.
                p.flag = i == 0;
                amy.coupleImages.add(p);
            }
        }
        ActivityController<MainActivity> controller = Harness.startMain(amy, "secret1");
        MainActivity main = controller.get();
        Harness.drawerRow(main, R.string.my_couple);
        // Waiting for Bob's name means the couple page has loaded before its edit button is
        // clicked.
        Harness.waitFor(() -> main.findViewById(R.id.name) != null
                && "Bob".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        // The editor isn't built here; each caller takes the intent from MainActivity's shadow.
        main.findViewById(R.id.toolbar_right).performClick();
        return controller;
    }

    /** Amy and Bob, a couple on the server. */
    private static Member[] amyAndBob(StubServer server) {
        // The nanoTime suffix keeps the emails distinct from other members on the shared server.
        String n = String.valueOf(System.nanoTime());
        Member amy = server.addMember("amy" + n + "@mail.test", null, "secret1", "Amy");
        amy.filled = true;
        Member bob = server.addMember("bob" + n + "@mail.test", null, "secret1", "Bob");
        bob.filled = true;
        // The couple exists on the server before the app starts, so Amy's login already finds it.
        server.makeCouple(amy.id, bob.id);
        return new Member[] {amy, bob};
    }

    @Test
    public void theDescriptionAndCouplePhotosAreEditedAndKeptByTheServer() throws IOException {
        StubServer server = Harness.server();
        Member[] couple = amyAndBob(server);
        Member amy = couple[0];
        Member bob = couple[1];
        ActivityController<MainActivity> controller = myCoupleWithTwoPhotosOpensTheEditor(server, amy);
        MainActivity main = controller.get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditMyCoupleActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is stopped first, as the platform would stop it when the editor covers it.
        controller.pause().stop();
        windowStopped(main, true);
        EditMyCoupleActivity editor = Robolectric.buildActivity(EditMyCoupleActivity.class, intent).setup().get();
        // The permission is granted before the first slot is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Harness.installGallery();
        // Both seeded photos must be drawn before any slot or photo is touched.
        Harness.waitFor(() -> overlays(editor).size() == 2);

        // Upload from the gallery into the third slot.
        editor.findViewById(R.id.cardLayout31).performClick();
        // choose(1) answers the prompt the slot click raises with its second entry.
        Harness.choose(1);
        Harness.galleryReturns(editor, Harness.writeImage("picked.jpg"));
        // Both counts must reach three: the server's shows the upload landed, the overlays show
        // the editor drew it.
        Harness.waitFor(() -> MainStart.stored(server, () -> amy.coupleImages.size() == 3) && overlays(editor).size() == 3);

        // Remove: a short tap, then OK in delete_choice.
        int gone = amy.coupleImages.get(1).id;
        ProfilePhotoView tapped = overlayOf(editor, gone);
        touch(tapped, MotionEvent.ACTION_DOWN, 5, 5);
        touch(tapped, MotionEvent.ACTION_UP, 5, 5);
        Harness.choose(0);
        Harness.waitFor(() -> MainStart.stored(server, () -> amy.coupleImages.size() == 2) && overlays(editor).size() == 2);

        // Set main: the uploaded photo dragged onto the first slot; then the description; save.
        int chosen = amy.coupleImages.get(1).id;
        ProfilePhotoView dragged = overlayOf(editor, chosen);
        ProfilePhotoView first = overlayOf(editor, main(amy).id);
        // Offset from the dragged photo to the main photo's slot; adding it to the touch point
        // moves the finger onto the first slot.
        float dx = first.getX() - dragged.getX(), dy = first.getY() - dragged.getY();
        touch(dragged, MotionEvent.ACTION_DOWN, 5, 5);
        // 600 ms idle after DOWN is longer than Android's default 500 ms long-press timeout, so
        // the photo is held before it moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(dragged, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(dragged, MotionEvent.ACTION_UP, 5 + dx, 5 + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((EditText) editor.findViewById(R.id.name1)).setText("Sailing together");
        // The toolbar's right button saves and closes the editor.
        editor.findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(editor::isFinishing);

        // Both partners must see the new main photo and description, so the server keeps them for
        // the couple, not per member.
        assertEquals(chosen, main(amy).id);
        assertEquals(chosen, main(bob).id);
        assertTrue(amy.coupleImages.stream().noneMatch(p -> p.id == gone));
        assertEquals("Sailing together", amy.coupleDescription);
        assertEquals("Sailing together", bob.coupleDescription);

        // Back on my couple, the saved description shows.
        windowStopped(main, false);
        controller.restart().resume();
        // Opening My couple again reads the saved couple into the page.
        Harness.drawerRow(main, R.string.my_couple);
        Harness.waitFor(() -> main.findViewById(R.id.couple_about) != null
                && "Sailing together".equals(((TextView) main.findViewById(R.id.couple_about)).getText().toString()));
    }

    @Test
    public void couplePhotosAddedInTheEditorShowOnMyCoupleAfterSave() {
        StubServer server = Harness.server();
        Member amy = amyAndBob(server)[0];
        ActivityController<MainActivity> controller = Harness.startMain(amy, "secret1");
        MainActivity main = controller.get();
        Harness.drawerRow(main, R.string.my_couple);
        Harness.waitFor(() -> main.findViewById(R.id.name) != null
                && "Bob".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        View placeholder = main.findViewById(R.id.couple_text);
        // Without couple photos, the couple_text placeholder is shown.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        main.findViewById(R.id.toolbar_right).performClick();
        controller.pause().stop();
        windowStopped(main, true);
        EditMyCoupleActivity editor = (EditMyCoupleActivity) Harness.open(shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Harness.installGallery();
        // cardLayout11 is the first photo slot.
        editor.findViewById(R.id.cardLayout11).performClick();
        Harness.choose(1);
        Harness.galleryReturns(editor, Harness.writeImage("first.jpg"));
        // Only the overlay count is awaited here; the upload's server count isn't checked before
        // saving.
        Harness.waitFor(() -> overlays(editor).size() == 1);
        editor.findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(editor::isFinishing);

        // Back on my couple: the pager holds the photo and the placeholder no longer covers it.
        windowStopped(main, false);
        controller.restart().resume();
        ViewPager pager = main.findViewById(R.id.couplePhotoPager);
        // The pager's adapter must hold exactly the one photo added.
        Harness.waitFor(() -> pager.getAdapter().getCount() == 1);
        for (int id : new int[] {R.id.dash, R.id.couple_text}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        // The placeholder picture, next to the pager (its pages reuse the id photo_view).
        assertEquals(View.GONE, ((ViewGroup) pager.getParent()).getChildAt(1).getVisibility());
    }

    /** My couple opened again after my partner removed our only photo: the pager drops it and the placeholder shows. */
    @Test
    public void myCoupleOpenedAgainAfterThePhotosAreGoneShowsThePlaceholder() throws IOException {
        StubServer server = Harness.server();
        Member[] couple = amyAndBob(server);
        Member amy = couple[0];
        byte[] jpeg = Files.readAllBytes(Harness.writeImage("couple.jpg").toPath());
        Store.Photo photo;
        synchronized (server.store) {
            photo = server.store.addPhoto(amy.id, jpeg, "image/jpeg");
            // Amy's only couple photo, flagged main.
            photo.flag = true;
            amy.coupleImages.add(photo);
        }
        MainActivity main = Harness.startMain(amy, "secret1").get();
        Harness.drawerRow(main, R.string.my_couple);
        Harness.waitFor(() -> main.findViewById(R.id.couplePhotoPager) != null
                && ((ViewPager) main.findViewById(R.id.couplePhotoPager)).getAdapter() != null);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.couplePhotoPager)).getAdapter().getCount());

        // Bob removes the photo on the server while Amy's page still shows it.
        Harness.call(server, couple[1], "DELETE", "couple/photo/" + photo.id, null);
        // Going to My matches and back makes My couple load again.
        Harness.drawerRow(main, R.string.my_matches);
        Harness.drawerRow(main, R.string.my_couple);
        Harness.waitFor(() -> main.findViewById(R.id.couple_text) != null
                && main.findViewById(R.id.couple_text).getVisibility() == View.VISIBLE);
        // The pager's next layout reads the adapter's count again, as the screen's next frame does.
        ViewPager pager = main.findViewById(R.id.couplePhotoPager);
        // A 300 px exact measure in both directions makes the pager read the adapter's count
        // again; no page may remain.
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        pager.measure(size, size);
        assertEquals(0, pager.getChildCount());
    }

    /** A photo my partner removed meanwhile cannot be removed here; after the error the editor is still usable. */
    @Test
    public void aRemoveThatFailsLeavesTheEditorUsable() throws IOException {
        StubServer server = Harness.server();
        Member[] couple = amyAndBob(server);
        Member amy = couple[0];
        ActivityController<MainActivity> controller = myCoupleWithTwoPhotosOpensTheEditor(server, amy);
        MainActivity main = controller.get();
        controller.pause().stop();
        windowStopped(main, true);
        EditMyCoupleActivity editor = (EditMyCoupleActivity) Harness.open(shadowOf(main).getNextStartedActivity());
        Harness.waitFor(() -> overlays(editor).size() == 2);

        int gone = amy.coupleImages.get(1).id;
        // Bob removes the photo on the server after the editor has drawn it, so its overlay still
        // shows a photo the server no longer has.
        Harness.call(server, couple[1], "DELETE", "couple/photo/" + gone, null);
        ProfilePhotoView tapped = overlayOf(editor, gone);
        touch(tapped, MotionEvent.ACTION_DOWN, 5, 5);
        touch(tapped, MotionEvent.ACTION_UP, 5, 5);
        Harness.choose(0);
        // The server's refusal must come back as a dialog with this message.
        Harness.waitFor(() -> "Image not found".equals(Harness.dialogMessage()));

        // After the error the editor still handles back and finishes.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The window goes back to running before MainActivity restarts, as after a normal edit.
        windowStopped(main, false);
        controller.restart().resume();
    }
}
