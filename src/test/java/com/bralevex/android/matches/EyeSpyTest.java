/*
 * Checks the eye-spy tab of the matches screen. With a plan, the tab lists the members who liked
 * Amy and lets her answer each one. Without a plan, the tab selector is hidden and the banner
 * leads to UpgradeActivity. Members come from MatchesTest.member, and both tests drive the
 * StubServer through Harness.
 */
package com.bralevex.android.matches;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The eye-spy tab of my matches lists who liked this member, for members with a plan. */
@RunWith(RobolectricTestRunner.class)
public class EyeSpyTest {

    /**
     * Bob and Cat each like Amy, but she has not liked them back. Both appear as admirers and the
     * spy counter reads "2".
     */
    @Test
    public void withAPlanListsAdmirersToLikeOrDislike() {
        StubServer server = Harness.server();
        Member amy = MatchesTest.member(server, "Amy");
        amy.plan = "bralevex_black_monthly";
        Member bob = MatchesTest.member(server, "Bob");
        Member cat = MatchesTest.member(server, "Cat");
        server.like(bob.id, amy.id);
        server.like(cat.id, amy.id);

        MainActivity main = Harness.openMain(amy);
        Harness.drawerRow(main, R.string.my_matches);
        assertEquals(View.VISIBLE, main.findViewById(R.id.selector).getVisibility());
        main.findViewById(R.id.spy_layout).performClick();
        ListView list = main.findViewById(R.id.listview);
        Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("2", ((TextView) main.findViewById(R.id.spy_counter)).getText().toString());
        // The test does not fix the order of the two rows, so Bob's row is found by name: 0 if the
        // first row is Bob, otherwise 1.
        int bobRow = "Bob".equals(MatchesTest.name(list, 0)) ? 0 : 1;

        // Yes to Bob: a match; no to Cat: a dislike; the tab is then empty.
        list.getAdapter().getView(bobRow, null, list).findViewById(R.id.yes).performClick();
        // Saying yes makes Bob's like mutual, so he leaves the tab and one row remains.
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(server.store.matched(amy, bob));
        assertEquals("Cat", MatchesTest.name(list, 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.no).performClick();
        TextView text1 = main.findViewById(R.id.text1);
        // Once Cat is answered no, the tab is empty and shows the no_spy_1 text instead of rows.
        Harness.waitFor(() -> main.getString(R.string.no_spy_1).equals(text1.getText().toString()));
        assertEquals(main.getString(R.string.no_spy_1), text1.getText().toString());
        assertTrue(amy.dislikes.contains(cat.id));
        TextView matchCounter = main.findViewById(R.id.matches_counter);
        // The Bob match made on this tab lifts the matches counter to "1".
        Harness.waitFor(() -> "1".equals(matchCounter.getText().toString()));
    }

    @Test
    public void withoutAPlanTheBannerOpensUpgrade() {
        StubServer server = Harness.server();
        Member amy = MatchesTest.member(server, "Amy");
        // Bob is the only admirer; what matters here is that Amy has no plan.
        server.like(MatchesTest.member(server, "Bob").id, amy.id);

        MainActivity main = Harness.openMain(amy);
        Harness.drawerRow(main, R.string.my_matches);
        // Without a plan the tab selector is hidden, leaving only the eye-spy banner.
        assertEquals(View.GONE, main.findViewById(R.id.selector).getVisibility());
        main.findViewById(R.id.eye_spy_layout).performClick();
        // Harness.next returns the next intent MainActivity started, here from the banner click.
        Intent upgrade = Harness.next(main);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The server keeps the list to members with a plan.
        assertTrue(Harness.call(server, amy, "GET", "spy-eye", null).isNull());
    }
}
