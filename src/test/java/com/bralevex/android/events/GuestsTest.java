/*
 * Drives a host through guest management against the stub server, checking both the screens and
 * the stored event after each tap. The test seeds members, a mutual like, and an event with guests
 * in three states plus one pending suggestion. It then opens the app as the host and walks from
 * the events list to the event detail, the guests screen and the invite screen. Each step relies
 * on the server state the step before it changed, so the order can't be changed freely.
 * Harness.waitFor polls until each asynchronous load shows up.
 */
package com.bralevex.android.events;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.activities.GuestsActivity;
import com.bralevex.android.activities.InviteGuestsActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bralevex.android.events.EventScreens.drawer;
import static com.bralevex.android.events.EventScreens.event;
import static com.bralevex.android.events.EventScreens.follow;
import static com.bralevex.android.events.EventScreens.invite;
import static com.bralevex.android.events.EventScreens.member;
import static com.bralevex.android.events.EventScreens.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuestsTest {

    /**
     * Fails with an exception if no view has that id, or if the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the list showing this name, freshly bound. */
    private static View row(ListView list, String name) {
        // Asks the adapter for each row without a recycled view, so the returned view is bound to
        // that item and its buttons act on it; with duplicate names the earliest row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(text(v, R.id.name))) return v;
        }
        // Throws so that a missing name fails the test here instead of returning null into later
        // clicks.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void hostAcceptsASuggestionDeclinesAResetAndInvitesAMatch() {
        StubServer server = Harness.server();
        Member host = member(server, "Hana");
        Member gus = member(server, "Gus");
        Member rita = member(server, "Rita");
        Member ivy = member(server, "Ivy");
        Member sam = member(server, "Sam");
        Member max = member(server, "Max");
        // The likes go both ways, which makes Max a match of the host; he is the single person the
        // invite screen lists further down.
        server.like(host.id, max.id);
        server.like(max.id, host.id);
        Store.Event party = event(server, host, "Garden party", 48);
        // Statuses 1, 1 and 0 give Gus and Rita as participants (part_counter 2) and Ivy as
        // invited (invited_counter 1).
        invite(server, party, gus, 1);
        invite(server, party, rita, 1);
        invite(server, party, ivy, 0);
        // Edits under the store's lock, as the EventScreens helpers do. The reset flag makes
        // Rita's row ask for a decision. The suggestion maps the suggested member Sam to his
        // suggester Gus.
        synchronized (server.store) {
            party.guests.get(rita.id).reset = true;
            party.suggestions.put(sam.id, gus.id);
        }

        MainActivity main = openMain(host);
        // Drawer row 5 is the host's own events; only one event exists, so the list settles at one
        // row.
        drawer(main, 5);
        ListView events = main.findViewById(R.id.listview);
        Harness.waitFor(() -> events.getAdapter().getCount() == 1);
        events.performItemClick(null, 0, 0);
        EventDetailActivity detail = follow(main, EventDetailActivity.class);
        Harness.waitFor(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.sugg_counter)));
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.sugg_counter));

        detail.findViewById(R.id.guestLayout).performClick();
        GuestsActivity guests = follow(detail, GuestsActivity.class);
        ListView list = guests.findViewById(R.id.listview);
        // The three lists load apart: each counter and the shown (suggested) list are waited for.
        Harness.waitFor(() -> "1".equals(text(guests.getWindow().getDecorView(), R.id.suggested_counter)) && list.getAdapter().getCount() == 1
                && "2".equals(text(guests.getWindow().getDecorView(), R.id.part_counter))
                && "1".equals(text(guests.getWindow().getDecorView(), R.id.invited_counter)));
        assertEquals("2", text(guests.getWindow().getDecorView(), R.id.part_counter));
        assertEquals("1", text(guests.getWindow().getDecorView(), R.id.invited_counter));
        View suggestion = row(list, "Sam");
        assertEquals(guests.getString(R.string.suggested_by, "Gus"), text(suggestion, R.id.suggested));
        // Accepting moves Sam from suggested to invited: invited_counter goes from 1 to 2 and
        // suggested_counter from 1 to 0.
        suggestion.findViewById(R.id.yes).performClick();
        Harness.waitFor(() -> "2".equals(text(guests.getWindow().getDecorView(), R.id.invited_counter)) && "0".equals(text(guests.getWindow().getDecorView(), R.id.suggested_counter)));
        // Reads the test's own Store.Event object, relying on the stub server changing that same
        // object when the app calls it.
        assertEquals(Integer.valueOf(gus.id), party.guests.get(sam.id).suggestedBy);
        assertTrue(party.suggestions.isEmpty());

        // Switches the shared list to participants; it must become visible and hold the two rows,
        // Gus and Rita.
        guests.findViewById(R.id.participants_layout).performClick();
        Harness.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        View reset = row(list, "Rita");
        assertEquals(View.VISIBLE, reset.findViewById(R.id.suggest_decision).getVisibility());
        // Declining a reset guest deletes her entry, so part_counter drops from 2 to 1.
        reset.findViewById(R.id.no).performClick();
        Harness.waitFor(() -> "1".equals(text(guests.getWindow().getDecorView(), R.id.part_counter)));
        assertFalse(party.guests.containsKey(rita.id));

        guests.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        InviteGuestsActivity invite = follow(guests, InviteGuestsActivity.class);
        ListView people = invite.findViewById(R.id.listview);
        Harness.waitFor(() -> people.getAdapter().getCount() == 1);
        assertEquals(1, people.getAdapter().getCount());
        // Selects Max, then sends with the same toolbar button; he is stored with status 0
        // (invited, no answer yet).
        people.performItemClick(null, 0, 0);
        invite.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(invite::isFinishing);
        assertEquals(0, party.guests.get(max.id).status);
    }
}
