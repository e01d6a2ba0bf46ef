/*
 * Edits and then deletes an existing event through the app's screens against a stub server.
 * openEdit goes from the host's event list to the detail screen, then launches the edit screen
 * from the intent the detail screen started, handing that intent and the detail activity back
 * through one-element arrays. The first pass changes title, capacity and place, saves, returns the
 * result to the detail screen and checks the shared Store.Event. The second pass deletes the event
 * after a confirmation dialog.
 */
package com.bralevex.android.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.CreateEventActivity;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.bralevex.android.events.EventScreens.drawer;
import static com.bralevex.android.events.EventScreens.event;
import static com.bralevex.android.events.EventScreens.follow;
import static com.bralevex.android.events.EventScreens.member;
import static com.bralevex.android.events.EventScreens.openMain;
import static com.bralevex.android.events.EventScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditEventTest {

    /** From the list of own events to the edit screen of its first event. */
    private static CreateEventActivity openEdit(MainActivity main, EventDetailActivity[] detailOut, Intent[] editOut) {
        drawer(main, 5);
        ListView list = main.findViewById(R.id.listview);
        // Exactly one own event must be listed before position 0 is clicked.
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        EventDetailActivity detail = follow(main, EventDetailActivity.class);
        detail.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        // started returns the intent the detail screen sent. Robolectric does not launch it, so
        // the edit activity is built by hand below with that same intent.
        Intent edit = started(detail, CreateEventActivity.class);
        // The arrays act as out-parameters, so callers get the detail screen and the intent as
        // well as the edit screen.
        detailOut[0] = detail;
        editOut[0] = edit;
        return Robolectric.buildActivity(CreateEventActivity.class, edit).setup().get();
    }

    @Test
    public void editChangesTheEventOnTheServerAndDeleteRemovesIt() {
        StubServer server = Harness.server();
        Member host = member(server, "Hana");
        member(server, "Omar");
        Store.Event party = event(server, host, "Garden party", 48);

        MainActivity main = openMain(host);
        EventDetailActivity[] detail = new EventDetailActivity[1];
        Intent[] request = new Intent[1];
        CreateEventActivity edit = openEdit(main, detail, request);
        EditText title = edit.findViewById(R.id.title);
        assertEquals("Garden party", title.getText().toString());
        title.setText("Garden party at noon");
        ((EditText) edit.findViewById(R.id.capacity)).setText("20");
        // No geocoder names the old place here, so the host picks the new one.
        EventScreens.pickPlace(edit, "Regent's Park", "51.531", "-0.157");
        edit.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(edit::isFinishing);
        // The edit screen reports RESULT_OK. Passing that code to the detail screen's result
        // handler makes the detail screen finish, as asserted next.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(detail[0]).receiveResult(request[0], shadowOf(edit).getResultCode(), null);
        assertTrue(detail[0].isFinishing());
        assertEquals("Garden party at noon", party.title);
        assertEquals(20, party.capacity);
        // The beverage option is left alone in this edit, and the event must still hold 1.
        assertEquals(1, party.beverages);
        assertEquals(51.531, party.lat, 1e-6);
        // The event keeps its id in the store, so the edit changed it in place.
        assertTrue(server.store.events.containsKey(party.id));

        // The same MainActivity is reused; its list still holds one event, now with the new title.
        edit = openEdit(main, detail, request);
        assertEquals("Garden party at noon", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        edit.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // edit was reassigned above, so the method reference needs this separate, effectively
        // final variable.
        CreateEventActivity deleting = edit;
        Harness.waitFor(deleting::isFinishing);
        // After the confirmed delete finishes the screen, the event's id is gone from the store.
        assertFalse(server.store.events.containsKey(party.id));
    }
}
