/*
 * Exercises invitations from the guest's side against the stub server. The first test seeds three
 * events at pending, "not sure" and accepted statuses. It checks that the invitations screen
 * splits them into pending and accepted lists, then answers one through the event detail and one
 * through a swipe button. The second test has an accepted guest suggest a mutual match, open the
 * guest list and report the event. Both tests then check what the server stored or received.
 */
package com.bralevex.android.events;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.activities.GuestOnEventActivity;
import com.bralevex.android.activities.InviteGuestsActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.ReportActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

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
public class InvitationsTest {

    /**
     * Binds a fresh row for the position and reads its name view.
     */
    private static String rowTitle(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Reads under the store's lock; throws NullPointerException if the member has no invitation on
     * that event.
     */
    private static int status(StubServer server, Store.Event e, Member m) {
        synchronized (server.store) {
            return e.guests.get(m.id).status;
        }
    }

    @Test
    public void pendingIsAnsweredOnTheEventAndAnAcceptedOneBySwipe() {
        StubServer server = Harness.server();
        Member host = member(server, "Hana");
        Member guest = member(server, "Gus");
        Store.Event pending = event(server, host, "Pending party", 48);
        Store.Event brunch = event(server, host, "Brunch", 72);
        // Minus 48 hours puts the dinner in the past, so it shows only after the past-events row
        // is expanded.
        Store.Event dinner = event(server, host, "Past dinner", -48);
        // Status 0 leaves only this event in the pending list; 2 is the "not sure" brunch and 1
        // the accepted dinner.
        invite(server, pending, guest, 0);
        invite(server, brunch, guest, 2);
        invite(server, dinner, guest, 1);

        MainActivity main = openMain(guest);
        // Drawer row 6 is the invitations screen.
        drawer(main, 6);
        ListView pendingList = main.findViewById(R.id.listview_pending);
        Harness.waitFor(() -> pendingList.getAdapter().getCount() == 1);
        assertEquals(1, pendingList.getAdapter().getCount());
        assertEquals("Pending party", rowTitle(pendingList, 0));

        pendingList.performItemClick(null, 0, 0);
        EventDetailActivity detail = follow(main, EventDetailActivity.class);
        // A pending invitation shows the answer buttons in icon_layout.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_layout).getVisibility());
        // Answering "will come" stores status 1 and closes the detail.
        detail.findViewById(R.id.will_come).performClick();
        Harness.waitFor(detail::isFinishing);
        assertEquals(1, status(server, pending, guest));

        main.findViewById(R.id.accepted).performClick();
        ListView accepted = main.findViewById(R.id.listview_accepted);
        // Two upcoming, then the row that shows the past ones.
        Harness.waitFor(() -> accepted.getVisibility() == View.VISIBLE && accepted.getAdapter().getCount() == 3);
        // The accepted pending party at 48 hours sorts before the brunch at 72 hours.
        assertEquals("Pending party", rowTitle(accepted, 0));
        assertEquals("Brunch", rowTitle(accepted, 1));
        // Row 2 is the past-events row; tapping it appends the past dinner as a fourth row at
        // index 3.
        accepted.performItemClick(null, 2, 2);
        Harness.waitFor(() -> accepted.getAdapter().getCount() == 4);
        assertEquals("Past dinner", rowTitle(accepted, 3));

        // Swiping the "not sure" brunch offers "will come".
        Harness.waitFor(() -> accepted.getChildCount() > 1);
        ArrayList<View> buttons = new ArrayList<>();
        // Child view 1 is the brunch row; its swipe buttons are found by a content description
        // equal to the will_come text.
        accepted.getChildAt(1).findViewsWithText(buttons, main.getString(R.string.will_come), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        // Tapping it changes the brunch invitation from 2 to 1 on the server.
        Harness.waitFor(() -> status(server, brunch, guest) == 1);
    }

    @Test
    public void anAcceptedGuestSuggestsSeesTheGuestsAndReportsTheEvent() {
        StubServer server = Harness.server();
        Member host = member(server, "Hana");
        Member guest = member(server, "Gus");
        Member friend = member(server, "Sam");
        // The mutual like makes Sam a match of Gus, so he can be suggested; Ivy, already invited
        // with status 0, lands in the "Already invited" part.
        server.like(guest.id, friend.id);
        server.like(friend.id, guest.id);
        Member invited = member(server, "Ivy");
        Store.Event brunch = event(server, host, "Brunch", 72);
        invite(server, brunch, guest, 1);
        invite(server, brunch, invited, 0);

        MainActivity main = openMain(guest);
        drawer(main, 6);
        ListView accepted = main.findViewById(R.id.listview_accepted);
        Harness.waitFor(() -> accepted.getVisibility() == View.VISIBLE && accepted.getAdapter().getCount() == 1);
        accepted.performItemClick(null, 0, 0);
        EventDetailActivity detail = follow(main, EventDetailActivity.class);
        // The about text is "About " plus the title, so seeing it means the detail has loaded.
        Harness.waitFor(() -> "About Brunch".contentEquals(((TextView) detail.findViewById(R.id.about)).getText()));

        detail.findViewById(R.id.suggested).performClick();
        InviteGuestsActivity suggest = follow(detail, InviteGuestsActivity.class);
        ListView people = suggest.findViewById(R.id.listview);
        // Sam to suggest, then the "Already invited" header over Ivy, who is shown but not selectable.
        Harness.waitFor(() -> people.getAdapter().getCount() == 3);
        assertEquals("Sam", rowTitle(people, 0));
        View header = people.getAdapter().getView(1, null, people);
        // Walks from the "already" label up to the row root, so a hidden parent can't leave the
        // label unseen while it still reports VISIBLE itself.
        for (View v = header.findViewById(R.id.already); v != header; v = (View) v.getParent()) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        assertEquals("Ivy", rowTitle(people, 2));
        // Taps on the header and on Ivy select nobody, so done stays disabled until Sam is chosen.
        people.performItemClick(null, 1, 1);
        people.performItemClick(null, 2, 2);
        View done = suggest.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right);
        assertFalse(done.isEnabled());
        people.performItemClick(null, 0, 0);
        assertTrue(done.isEnabled());
        done.performClick();
        Harness.waitFor(suggest::isFinishing);
        // The suggestion is keyed by the suggested member, Sam, with the suggesting guest, Gus, as
        // its value.
        assertEquals(Integer.valueOf(guest.id), brunch.suggestions.get(friend.id));

        detail.findViewById(R.id.guestLayout).performClick();
        // A guest tapping the guest layout gets GuestOnEventActivity, not the host's
        // GuestsActivity.
        GuestOnEventActivity guests = follow(detail, GuestOnEventActivity.class);
        ListView guestList = guests.findViewById(R.id.listview);
        // Gus, then Ivy, who has not answered yet.
        Harness.waitFor(() -> guestList.getAdapter().getCount() == 2);
        assertEquals("Gus", rowTitle(guestList, 0));

        detail.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        ReportActivity report = follow(detail, ReportActivity.class);
        report.findViewById(R.id.subjectText).performClick();
        AlertDialog subjects = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third subject and confirms it.
        subjects.getListView().performItemClick(null, 2, 2);
        subjects.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
        ((EditText) report.findViewById(R.id.messageText)).setText("Not a brunch at all");
        report.findViewById(R.id.sendReport).performClick();
        Harness.waitFor(report::isFinishing);
        // Takes the newest received message, expected to be the report just sent; the typed
        // message contains "brunch", which the last check looks for.
        JsonNode sent = server.store.received.get(server.store.received.size() - 1);
        assertEquals("report-event", sent.get("kind").asText());
        assertEquals(brunch.id, sent.get("body").get("reported_id").asInt());
        assertTrue(sent.get("body").get("message").asText().contains("brunch"));
    }
}
