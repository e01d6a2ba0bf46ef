/*
 * Drives one invitation through two accounts on a stub server under Robolectric. A guest answers a
 * pending invite with its swipe button and suggests a friend. The host opens the event, sees the
 * suggestion counter and accepts the suggestion. The guest then reopens the app and finds the
 * friend on the guest list. Server-side effects are checked by polling the shared Store.Event
 * object with Harness.waitFor, and each screen change is taken with follow from the screen that
 * started it.
 */
package com.bralevex.android.events;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.activities.GuestOnEventActivity;
import com.bralevex.android.activities.GuestsActivity;
import com.bralevex.android.activities.InviteGuestsActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.bralevex.android.events.EventScreens.drawer;
import static com.bralevex.android.events.EventScreens.event;
import static com.bralevex.android.events.EventScreens.follow;
import static com.bralevex.android.events.EventScreens.invite;
import static com.bralevex.android.events.EventScreens.member;
import static com.bralevex.android.events.EventScreens.openMain;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {

    /**
     * Reads the text of the view with the given id under root. The cast throws ClassCastException
     * if that view is not a TextView, and a null result from findViewById gives a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds each adapter row with getView and no recycled view, so rows off screen are checked
     * too. Returns the first row whose name field equals name exactly; with no match the test
     * fails with an AssertionError that names the missing row.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(text(v, R.id.name))) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** The guest's invitation to the party, from the accepted tab, opened. */
    private static EventDetailActivity openAccepted(MainActivity main) {
        main.findViewById(R.id.accepted).performClick();
        ListView accepted = main.findViewById(R.id.listview_accepted);
        // Waits until the tab's list is shown and holds exactly one invitation, so the click on
        // position 0 below opens the party and not some other event.
        Harness.waitFor(() -> accepted.getVisibility() == View.VISIBLE && accepted.getAdapter().getCount() == 1);
        accepted.performItemClick(null, 0, 0);
        return follow(main, EventDetailActivity.class);
    }

    @Test
    public void hostSeesTheGuestsAnswerAndSuggestionAndTheGuestSeesTheHostsAccept() {
        StubServer server = Harness.server();
        Member host = member(server, "Hana");
        Member guest = member(server, "Gus");
        Member friend = member(server, "Sam");
        // Likes are recorded in both directions between guest and friend before the guest opens
        // the suggestion screen.
        server.like(guest.id, friend.id);
        server.like(friend.id, guest.id);
        Store.Event party = event(server, host, "Garden party", 48);
        invite(server, party, guest, 0);

        // The guest answers "not sure" by swiping the pending invitation, then suggests a friend.
        MainActivity guestMain = openMain(guest);
        drawer(guestMain, 6);
        ListView pending = guestMain.findViewById(R.id.listview_pending);
        // Counts laid-out children rather than adapter items, because the swipe buttons are
        // searched for inside child 0 of the list itself.
        Harness.waitFor(() -> pending.getVisibility() == View.VISIBLE && pending.getChildCount() == 1);
        ArrayList<View> buttons = new ArrayList<>();
        // Collects views under the first row whose content description matches the localized
        // not_sure string; the first one found is tapped.
        pending.getChildAt(0).findViewsWithText(buttons, guestMain.getString(R.string.not_sure), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        // Polls the guest's entry in the shared event object until the server has stored status 2
        // for it.
        Harness.waitFor(() -> party.guests.get(guest.id).status == 2);
        EventDetailActivity invitation = openAccepted(guestMain);
        invitation.findViewById(R.id.suggested).performClick();
        InviteGuestsActivity suggest = follow(invitation, InviteGuestsActivity.class);
        ListView people = suggest.findViewById(R.id.listview);
        // Sam, then the header row.
        Harness.waitFor(() -> people.getAdapter().getCount() == 2);
        // Position 0 is Sam, per the order noted above. The toolbar's right button then sends the
        // suggestion, and the screen finishing marks that the send is done.
        people.performItemClick(null, 0, 0);
        suggest.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(suggest::isFinishing);

        // The host sees both and accepts the suggestion.
        MainActivity hostMain = openMain(host);
        drawer(hostMain, 5);
        ListView events = hostMain.findViewById(R.id.listview);
        Harness.waitFor(() -> events.getAdapter().getCount() == 1);
        events.performItemClick(null, 0, 0);
        EventDetailActivity own = follow(hostMain, EventDetailActivity.class);
        // The host's suggestion counter, read from the whole window, must show 1 before the guests
        // screen is opened.
        Harness.waitFor(() -> "1".equals(text(own.getWindow().getDecorView(), R.id.sugg_counter)));
        own.findViewById(R.id.guestLayout).performClick();
        GuestsActivity guests = follow(own, GuestsActivity.class);
        ListView list = guests.findViewById(R.id.listview);
        Harness.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        View suggestion = row(list, "Sam");
        assertEquals(guests.getString(R.string.suggested_by, "Gus"), text(suggestion, R.id.suggested));
        // Tapping yes on Sam's row is checked on the server: the friend's id must appear among the
        // event's guests.
        suggestion.findViewById(R.id.yes).performClick();
        Harness.waitFor(() -> party.guests.containsKey(friend.id));
        // Switching to the participants tab reuses the same ListView, so the wait restarts and
        // needs the list visible with a single row, the one for Gus.
        guests.findViewById(R.id.participants_layout).performClick();
        Harness.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals(guests.getResources().getStringArray(R.array.status_choice)[1], text(row(list, "Gus"), R.id.status));

        // On the guest's next load the friend the host accepted is on the guest list.
        guestMain = openMain(guest);
        drawer(guestMain, 6);
        invitation = openAccepted(guestMain);
        invitation.findViewById(R.id.guestLayout).performClick();
        GuestOnEventActivity guestView = follow(invitation, GuestOnEventActivity.class);
        ListView guestList = guestView.findViewById(R.id.listview);
        // Two rows are expected, and one of them must be Sam; row throws if he is absent.
        Harness.waitFor(() -> guestList.getVisibility() == View.VISIBLE && guestList.getAdapter().getCount() == 2);
        row(guestList, "Sam");
    }
}
