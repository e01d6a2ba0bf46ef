/*
 * Tests the main screen's navigation drawer. The first test gives a verified member one mutual
 * match whose chat has two unread messages for her. It waits for the drawer's counters to show
 * these, checks the header row and the entry count, then clicks each row in turn and checks which
 * fragment fills the content frame. The second test shows that a disabled member stays on the
 * contact-us fragment whichever row is clicked.
 */
package com.bralevex.android.main;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.fragments.ChatsFragment;
import com.bralevex.android.fragments.ComingSoonFragment;
import com.bralevex.android.fragments.ContactUsFragment;
import com.bralevex.android.fragments.CoupleFragment;
import com.bralevex.android.fragments.EventsFragment;
import com.bralevex.android.fragments.EventsInvitationsFragment;
import com.bralevex.android.fragments.MatchesFragment;
import com.bralevex.android.fragments.MyProfileFragment;
import com.bralevex.android.fragments.SettingsFragment;
import com.bralevex.android.fragments.SwiperFragment;
import com.bralevex.android.fragments.TermsFragment;
import com.bralevex.android.fragments.TutorialFragment;
import com.bralevex.android.fragments.VerifyFragment;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    private static String counter(ListView drawer, int row) {
        // Builds a fresh row view from the adapter with no recycled view.
        View view = drawer.getAdapter().getView(row, null, drawer);
        TextView counter = view.findViewById(R.id.counter);
        // A hidden counter is reported as the empty string, so it never equals a number.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    @Test
    public void drawerRowsOpenTheirScreensWithTheServersCounters() {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Vera");
        me.verified = true;
        Member match = MainStart.member(server, "Milo");
        server.like(me.id, match.id);
        server.like(match.id, me.id);
        // Two unread messages for this member in the match's chat, which the chats row should
        // show.
        server.store.chatBetween(me.id, match.id).unread.put(me.id, 2);

        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        // Counters arrive from the server after start, so the test waits for row 3 (chats) to show
        // 2 and row 4 (matches) to show the 1 match.
        MainStart.until(() -> "2".equals(counter(drawer, 3)) && "1".equals(counter(drawer, 4)));
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Vera", ((TextView) header.findViewById(R.id.menuItemText)).getText().toString());
        // Thirteen rows that the loop below clicks, header included, plus one more adapter entry.
        assertEquals(13 + 1, drawer.getAdapter().getCount());

        Class<?>[] screens = {MyProfileFragment.class, SwiperFragment.class, CoupleFragment.class, ChatsFragment.class,
                MatchesFragment.class, EventsFragment.class, EventsInvitationsFragment.class, VerifyFragment.class,
                SettingsFragment.class, TutorialFragment.class, ComingSoonFragment.class, ContactUsFragment.class,
                TermsFragment.class};
        for (int row = 0; row < screens.length; row++) {
            // Passes a null view, with position and id both equal to the row index; the
            // half-second idle lets the fragment replacement run before the check.
            drawer.performItemClick(null, row, row);
            MainStart.idle(Duration.ofMillis(500));
            assertEquals("row " + row, screens[row], shown(main).getClass());
        }
        // The last row clicked opens the terms screen, and the toolbar shows its title.
        assertEquals(main.getString(R.string.term),
                ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertFalse(main.isFinishing());
        controller.pause().stop();
    }

    @Test
    public void aDisabledProfileIsHeldOnContactUs() {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Dora");
        // Marks the member disabled on the server, then stores a server-issued token as the saved
        // login.
        me.disabled = true;
        com.bralevex.android.prefs.AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .setAuth(server.issueToken(me.id));

        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        assertEquals(ContactUsFragment.class, shown(main).getClass());
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        // Clicks the browse and matches rows; neither replaces the contact-us fragment.
        drawer.performItemClick(null, 1, 1);
        drawer.performItemClick(null, 4, 4);
        MainStart.idle(Duration.ofMillis(500));
        assertEquals(ContactUsFragment.class, shown(main).getClass());
        controller.pause().stop();
    }
}
