/*
 * Exercises the user profile screen under Robolectric against an in-process StubServer. Each test
 * seeds members and their likes, couples, events or photos, starts MainActivity as one member
 * through MainStart, and builds UserProfileActivity from the intent MainActivity started. Profile
 * data loads asynchronously, so the tests poll with MainStart.until until the expected text or
 * image is in the views before asserting. Clicks are then checked by the activity they start next
 * or by what the server's store holds afterwards. Every test here ends by pausing and stopping the
 * MainActivity controller.
 */
package com.bralevex.android.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.MyProfileActivity;
import com.bralevex.android.activities.ReportActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.UserProfile;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import com.bralevex.android.ManagedDialogsShadow;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class UserProfileTest {

    /**
     * Hana and Pat like each other, which makes a match. Pat is coupled with Quinn, and Hana owns
     * a Picnic event that suggests Gil for Pat. The profile should therefore show the couple name
     * "Pat & Quinn" and a suggestion line built from "Gil" and "Picnic".
     */
    @Test
    public void aMatchOpensFromTheListWithPartnerCardAndSuggestionAndCanBeUnmatched() {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Hana");
        Member pat = MainStart.member(server, "Pat");
        Member quinn = MainStart.member(server, "Quinn");
        Member guest = MainStart.member(server, "Gil");
        server.makeCouple(pat.id, quinn.id);
        server.like(me.id, pat.id);
        server.like(pat.id, me.id);
        // The event is built and put into the events map while holding the lock on server.store,
        // so it is published fully filled in one locked step.
        synchronized (server.store) {
            Store.Event picnic = new Store.Event();
            picnic.id = server.store.nextId();
            picnic.ownerId = me.id;
            picnic.title = "Picnic";
            // The date is in seconds, not milliseconds: current epoch seconds plus 86400 puts the
            // picnic 24 hours ahead.
            picnic.date = System.currentTimeMillis() / 1000 + 86400;
            // Suggestions are keyed by the matched member's id, with the suggested guest's id as
            // the value; this pair drives the suggested_text asserted below.
            picnic.suggestions.put(pat.id, guest.id);
            server.store.events.put(picnic.id, picnic);
        }

        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        // The drawer row at position 4 is expected to bring up the matches list that is read next.
        drawer.performItemClick(null, 4, 4);
        MainStart.idle(Duration.ofMillis(500));
        ListView matches = main.findViewById(R.id.listview);
        // Only Pat is a mutual like, so the list settles at exactly one row.
        MainStart.until(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter; clicking its image
        // layout still fires the row's listener.
        View row = matches.getAdapter().getView(0, null, matches);
        assertEquals("Pat", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.imageLayout).performClick();
        // MainStart.started returns the intent the activity started and checks that it targets
        // UserProfileActivity.
        Intent open = MainStart.started(main, UserProfileActivity.class);

        // Building the activity from that same intent hands it the extras MainActivity put in.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        // Both conditions are awaited because the couple name and the user name can arrive at
        // different times.
        MainStart.until(() -> "Pat & Quinn".equals(((TextView) profile.findViewById(R.id.couple_name)).getText().toString())
                && profile.findViewById(R.id.userName) != null);
        assertEquals("Pat & Quinn", ((TextView) profile.findViewById(R.id.couple_name)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.suggested_layout).getVisibility());
        assertEquals(profile.getString(R.string.suggested_text, "Gil", "Picnic"),
                ((TextView) profile.findViewById(R.id.suggested_text)).getText().toString());
        assertTrue(((TextView) profile.findViewById(R.id.userName)).getText().toString().contains("Pat"));

        // Hana has no plan in this test, so the poke button leads to UpgradeActivity instead of
        // sending a poke.
        profile.findViewById(R.id.toolbar_right).performClick();
        MainStart.started(profile, ReportActivity.class);
        profile.findViewById(R.id.pokeUserBtn).performClick();
        MainStart.started(profile, UpgradeActivity.class);

        profile.findViewById(R.id.unmatchBtn).performClick();
        MainStart.idle(Duration.ofMillis(100));
        // The unmatch confirmation is taken as the most recently shown dialog.
        AlertDialog unmatch = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        unmatch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming should drop Pat from Hana's likes; the check runs through MainStart.stored
        // while polling.
        MainStart.until(() -> MainStart.stored(server, () -> !me.likes.contains(pat.id)));
        // Besides removing the like, the unmatch leaves the chat between the two members inactive.
        assertFalse(server.store.chatBetween(me.id, pat.id).active);

        // One's own id opens one's own profile screen instead.
        UserProfileActivity.startProfile(main, UserProfile.builder().id(me.id).build(), false, false);
        // The intent comes from the startProfile call above. The resulting activity finishes
        // itself at once and starts MyProfileActivity.
        UserProfileActivity self = Robolectric.buildActivity(UserProfileActivity.class,
                MainStart.started(main, UserProfileActivity.class)).setup().get();
        assertTrue(self.isFinishing());
        MainStart.started(self, MyProfileActivity.class);
        controller.pause().stop();
    }

    /** With a plan, a poke reaches the server once and its button goes away. */
    @Test
    public void aPokeIsSentAndItsButtonGoes() {
        // Ivy has a plan, so the poke button sends a poke instead of opening UpgradeActivity as it
        // does in the first test.
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Ivy");
        me.plan = "bralevex_black_monthly";
        Member ray = MainStart.member(server, "Ray");
        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        // The profile is opened from a UserProfile carrying only the id, so the screen must load
        // Ray's name from the server.
        UserProfileActivity.startProfile(main, UserProfile.builder().id(ray.id).build(), false, false);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                MainStart.started(main, UserProfileActivity.class)).setup().get();
        MainStart.until(() -> profile.findViewById(R.id.userName) != null
                && "Ray".equals(((TextView) profile.findViewById(R.id.userName)).getText().toString()));

        profile.findViewById(R.id.pokeUserBtn).performClick();
        // The poke is recorded on the sender: Ivy's pokes gain Ray's id.
        MainStart.until(() -> MainStart.stored(server, () -> me.pokes.contains(ray.id)));
        assertEquals(View.GONE, profile.findViewById(R.id.pokeUserBtn).getVisibility());
        controller.pause().stop();
    }

    /** From my couple, my partner's profile shows the button that says we are a couple. */
    @Test
    public void myPartnersProfileShowsThatWeAreACouple() {
        // Amy and Bob are a couple. Amy's my_couple drawer row shows Bob, and his avatar opens his
        // profile.
        StubServer server = Harness.server();
        Member amy = MainStart.member(server, "Amy");
        Member bob = MainStart.member(server, "Bob");
        server.makeCouple(amy.id, bob.id);
        ActivityController<MainActivity> controller = MainStart.start(amy);
        MainActivity main = controller.get();
        Harness.drawerRow(main, R.string.my_couple);
        MainStart.until(() -> main.findViewById(R.id.avatar_view) != null
                && "Bob".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        main.findViewById(R.id.avatar_view).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                MainStart.started(main, UserProfileActivity.class)).setup().get();
        MainStart.until(() -> profile.findViewById(R.id.userName) != null
                && "Bob".equals(((TextView) profile.findViewById(R.id.userName)).getText().toString()));

        // On a partner's profile the unmatchBtn view carries the couple status: it is visible and
        // reads you_are_couple.
        TextView status = profile.findViewById(R.id.unmatchBtn);
        assertEquals(profile.getString(R.string.you_are_couple), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        controller.pause().stop();
    }

    /** A couple's profile rebuilt from its saved state, as after a rotation, still shows the couple photo. */
    @Test
    public void aRebuiltCoupleProfileStillShowsTheCouplePhoto() {
        // Pat is coupled and has one flagged photo among the couple images. After the profile is
        // rebuilt from saved state, the couple pager must still show it.
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Hana");
        Member pat = MainStart.member(server, "Pat");
        Member quinn = MainStart.member(server, "Quinn");
        server.makeCouple(pat.id, quinn.id);
        synchronized (server.store) {
            // addPhoto stores MainStart.PNG bytes for Pat and returns the record. The record is
            // flagged and added to coupleImages inside the same lock.
            Store.Photo photo = server.store.addPhoto(pat.id, MainStart.PNG, "image/png");
            photo.flag = true;
            pat.coupleImages.add(photo);
        }
        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        UserProfileActivity.startProfile(main, UserProfile.builder().id(pat.id).build(), false, false);
        Intent open = MainStart.started(main, UserProfileActivity.class);
        // The controller is kept, not just its activity, so the lifecycle can be driven through
        // saving instance state.
        ActivityController<UserProfileActivity> first = Robolectric.buildActivity(UserProfileActivity.class, open).setup();
        MainStart.until(() -> couplePhotoShown(first.get()));

        Bundle state = new Bundle();
        // The pause, stop, save order follows Android's lifecycle before an activity is recreated.
        first.pause().stop().saveInstanceState(state);
        // setup(state) passes the bundle as the saved instance state together with the same
        // intent, as a recreated activity would receive.
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class, open).setup(state).get();
        MainStart.until(() -> couplePhotoShown(again));
        controller.pause().stop();
    }

    /**
     * Returns false while the pager has no pages or its first page's photo_view has no drawable
     * yet. Only the first child is checked, so it is enough for the single couple photo.
     */
    private static boolean couplePhotoShown(UserProfileActivity profile) {
        ViewPager pager = profile.findViewById(R.id.couplePhotoPager);
        ImageView page = pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.photo_view);
        return page != null && page.getDrawable() != null;
    }
}
