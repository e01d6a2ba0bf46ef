/*
 * Robolectric tests of the browse screen against the stub server. Each test adds members, hides
 * members left by earlier tests, and may fake a location fix. It then starts the app through its
 * splash, taps views and uses MainStart.until to wait until the UI or the server's records show
 * the expected step. The card and message helpers read what the swiper shows and return null for
 * anything hidden. The first test covers a decline, paid actions, a match that leads into chat,
 * and viewing disliked members again.
 */
package com.bralevex.android.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.android.fragments.SwiperFragment;
import com.bralevex.android.widget.SwipeCardView;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** The name on the card in front, or null when no card is up. */
    static String card(MainActivity main) {
        // The holder is missing while the swiper is not on screen. Otherwise its last child, drawn
        // above the others, is taken as the front card. An empty holder gives getChildAt(-1),
        // which returns null.
        ViewGroup holder = main.findViewById(R.id.swiperHolder);
        View card = holder == null ? null : holder.getChildAt(holder.getChildCount() - 1);
        // A null child, or a child that is not a card, means no card is up.
        if (!(card instanceof SwipeCardView)) return null;
        TextView name = card.findViewById(R.id.profileTitle);
        // A card that is present but not visible counts as no card, so a wait on a name ends only
        // once that card is actually shown.
        return card.getVisibility() == View.VISIBLE && name != null ? name.getText().toString() : null;
    }

    /**
     * Returns the background message only while it is VISIBLE, and null for INVISIBLE or GONE, so
     * callers can wait for it to appear.
     */
    static String message(MainActivity main) {
        TextView message = main.findViewById(R.id.swiperBackgroundMessage);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void browsingSendsTheLocationAndLikesAMatchIntoChat() throws Exception {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Bea");
        Member ann = MainStart.member(server, "Ann");
        Member ben = MainStart.member(server, "Ben");
        // Ben already likes Bea, so Bea's later like on Ben is mutual and produces the match and
        // chat checked below.
        server.like(ben.id, me.id);
        // Hides every other member on the shared server, which leaves Ann and Ben as the only
        // candidates.
        MainStart.onlyNewMembers(server, me, ann, ben);
        // The fix differs from the profile's stored 32.08, so the latitude check below shows that
        // the app sent the device location to the server.
        MainStart.locationFix(32.1, 34.8);

        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        MainStart.until(() -> "Ann".equals(card(main)));
        assertEquals(32.1, me.lat, 1e-6);
        // Runs the app's clock for a second so posted delays and animations settle before the next
        // tap.
        MainStart.idle(Duration.ofSeconds(1));

        main.findViewById(R.id.declineButton).performClick();
        // Waits for both the next card and the dislike recorded on the server; the dislike is read
        // under the store's lock.
        MainStart.until(() -> "Ben".equals(card(main)) && MainStart.stored(server, () -> me.dislikes.contains(ann.id)));
        // Checks the holder's child count right after the swap to Ben's card.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.swiperHolder)).getChildCount());
        MainStart.idle(Duration.ofSeconds(1));

        // Without a plan the server answers 402 to a rewind and to a poke: the upgrade screen opens.
        main.findViewById(R.id.backButton).performClick();
        // started skips any other screens launched before the upgrade screen, and fails after 20 s
        // if it never opens.
        MainStart.started(main, UpgradeActivity.class);
        main.findViewById(R.id.pingButton).performClick();
        MainStart.started(main, UpgradeActivity.class);
        assertTrue(me.dislikes.contains(ann.id));

        main.findViewById(R.id.likeButton).performClick();
        // Liking the last card both shows the match dialog and empties the deck, so the wait needs
        // the showing dialog and the no-suggestions message together.
        MainStart.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.no_suggestions_found_text).equals(message(main)));
        assertTrue(me.likes.contains(ben.id));
        // This is the chat the mutual like created on the server; its id must reach the chat
        // screen.
        int chat = server.store.chatBetween(me.id, ben.id).id;
        assertEquals(main.getString(R.string.no_suggestions_found_text), message(main));

        Dialog match = ShadowDialog.getLatestDialog();
        match.findViewById(R.id.chat).performClick();
        Intent chatScreen = MainStart.started(main, ChatActivity.class);
        // An extra of 0 would mean the intent carried no chat id.
        assertEquals(chat, chatScreen.getIntExtra("ChatActivity.extra_id", 0));

        // Browse again from the drawer: only the disliked member is left, so the app offers to see them again.
        ((ListView) main.findViewById(R.id.navigationDrawer)).performItemClick(null, 1, 1);
        // The view-again button must exist and the action selection layout must be visible before
        // the tap.
        MainStart.until(() -> main.findViewById(R.id.viewAgain) != null
                && main.findViewById(R.id.swiperActionSelectionLayout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.viewAgain).performClick();
        MainStart.until(() -> "Ann".equals(card(main)));
        // Viewing again cleared every dislike on the server, so Ann returns as the front card.
        assertTrue(me.dislikes.isEmpty());
        controller.pause().stop();
    }

    @Test
    public void likingTheLastCardAfterSavingSettingsReachesTheServer() throws Exception {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Cleo");
        Member ann = MainStart.member(server, "Ann");
        MainStart.onlyNewMembers(server, me, ann);
        MainStart.locationFix(32.1, 34.8);

        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        MainStart.until(() -> "Ann".equals(card(main)));

        // Saved settings mark the session loaded: the last card's swipe then asks for new profiles.
        Harness.drawerRow(main, R.string.drawer_settings);
        // Waits until the settings content is visible before tapping the toolbar's right action.
        MainStart.until(() -> main.findViewById(R.id.content) != null
                && main.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        // The toast confirms the save finished before the test goes back to browse.
        MainStart.until(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        Harness.drawerRow(main, R.string.drawer_browse);
        MainStart.until(() -> "Ann".equals(card(main)));
        MainStart.idle(Duration.ofSeconds(1));
        main.findViewById(R.id.likeButton).performClick();
        MainStart.until(() -> MainStart.stored(server, () -> me.likes.contains(ann.id)));
        controller.pause().stop();
    }

    @Test
    public void withoutLocationBrowseSaysSo() throws Exception {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Nola");
        // Only a new tracker is made, with no permission and no fix, so the app starts without a
        // location.
        MainStart.freshTracker();

        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        MainStart.idle(Duration.ofSeconds(3));
        // Even without a location the content frame holds the swiper, and it shows the no-location
        // text in its message layout.
        assertEquals(SwiperFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
        assertEquals(main.getString(R.string.no_location_access1),
                ((TextView) main.findViewById(R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_layout).getVisibility());
        controller.pause().stop();
    }
}
