/*
 * Checks match verification by a member who is verified. The verify drawer row lists Amy's
 * matches, and ticking rows and pressing verify marks them verified on the StubServer and reloads
 * the list. SearchVerifyActivity filters by name and verifies the ticked row before finishing.
 */
package com.bralevex.android.matches;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SearchVerifyActivity;
import com.bralevex.android.main.MainStart;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A verified member verifies matches, from the drawer and from the search screen. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Test
    public void verifiesTickedMatchesAndTheFilteredOneFromSearch() {
        StubServer server = Harness.server();
        Member amy = MatchesTest.member(server, "Amy");
        // Amy must be verified herself for the verify screen to work.
        amy.verified = true;
        Member bob = MatchesTest.member(server, "Bob");
        Member bea = MatchesTest.member(server, "Bea");
        Member cat = MatchesTest.member(server, "Cat");
        MatchesTest.match(server, amy, bob, false);
        MatchesTest.match(server, amy, bea, false);
        MatchesTest.match(server, amy, cat, false);

        MainActivity main = Harness.openMain(amy);
        Harness.drawerRow(main, R.string.verify);
        ListView list = main.findViewById(R.id.listview);
        TextView verifyText = main.findViewById(R.id.verify_text);
        Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Cat, matched last, is expected at the top of the list.
        assertEquals("Cat", MatchesTest.name(list, 0));

        // Tick Cat and verify: the server marks Cat verified and the list reloads without Cat.
        list.performItemClick(null, 0, 0);
        // The label counts ticked rows: one tick reads "Verify (1)".
        assertEquals("Verify (1)", verifyText.getText().toString());
        main.findViewById(R.id.verify_btn).performClick();
        // The server's change is polled through MainStart.stored. The list then reloads without
        // Cat, going from 3 rows to 2.
        Harness.waitFor(() -> MainStart.stored(server, () -> cat.verified));
        Harness.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(main.getString(R.string.verify_done_1), verifyText.getText().toString());
        // Only the ticked member is verified.
        assertFalse(bob.verified || bea.verified);

        // The search screen: with a filter on, the ticked member is the one verified.
        View icon = main.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_image_right);
        // The search icon stays enabled after the verification above.
        assertTrue(icon.isEnabled());
        icon.performClick();
        Activity search = Harness.open(Harness.next(main));
        assertEquals(SearchVerifyActivity.class, search.getClass());
        ListView found = search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.searchEdit)).setText("bob");
        // "bob" leaves only Bob, because Bea's name does not contain it.
        Harness.waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("Bob", MatchesTest.name(found, 0));
        found.performItemClick(null, 0, 0);
        search.findViewById(R.id.verify_btn).performClick();
        // The search screen finishes itself after verifying, which marks the point where Bob's
        // flag can be checked.
        Harness.waitFor(search::isFinishing);
        assertTrue(bob.verified);
        assertFalse(bea.verified);
    }
}
