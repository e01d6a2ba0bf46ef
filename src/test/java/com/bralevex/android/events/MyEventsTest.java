/*
 * Checks a host's events list and what it leads to. The test seeds a past and a future event of
 * the host and a future event of another member. It checks that only the host's two events are
 * listed, future first, then opens one in the detail. Finally it checks that the main screen's
 * toolbar button starts event creation rather than editing.
 */
package com.bralevex.android.events;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.CreateEventActivity;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bralevex.android.events.EventScreens.drawer;
import static com.bralevex.android.events.EventScreens.event;
import static com.bralevex.android.events.EventScreens.follow;
import static com.bralevex.android.events.EventScreens.member;
import static com.bralevex.android.events.EventScreens.openMain;
import static com.bralevex.android.events.EventScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {

    private static String rowTitle(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void myEventsListsOwnFutureThenPastOpensOneAndStartsCreate() {
        StubServer server = Harness.server();
        Member host = member(server, "Hana");
        Member other = member(server, "Omar");
        event(server, host, "Old picnic", -48);
        event(server, host, "Garden party", 48);
        // Omar's event must not be listed; the count of 2 at the wait shows it was left out.
        event(server, other, "Not mine", 24);

        MainActivity main = openMain(host);
        drawer(main, 5);
        ListView list = main.findViewById(R.id.listview);
        // Waits for both the row count and the list becoming visible before reading rows.
        Harness.waitFor(() -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
        assertEquals("Garden party", rowTitle(list, 0));
        assertEquals("Old picnic", rowTitle(list, 1));

        list.performItemClick(null, 0, 0);
        EventDetailActivity detail = follow(main, EventDetailActivity.class);
        TextView title = detail.findViewById(R.id.title);
        Harness.waitFor(() -> "About Garden party".contentEquals(((TextView) detail.findViewById(R.id.about)).getText()));
        assertEquals("Garden party", title.getText().toString());
        // The toolbar's right button is shown on the detail of the member's own event.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).getVisibility());

        main.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        Intent create = started(main, CreateEventActivity.class);
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(create.getBooleanExtra("CreateEventActivity.edit", true));
    }
}
