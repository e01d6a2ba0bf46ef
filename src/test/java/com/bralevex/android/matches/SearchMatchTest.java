/*
 * Checks SearchMatchActivity, opened from the matches screen's toolbar icon. Typing filters Amy's
 * matches by name regardless of case, and the swipe actions on a found row chat with the match or
 * unmatch it. The matches come from MatchesTest fixtures, and the search screen is built by
 * Harness from the intent MainActivity started.
 */
package com.bralevex.android.matches;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.ManagedDialogsShadow;
import com.bralevex.android.R;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SearchMatchActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search my matches, from the matches screen's search icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class SearchMatchTest {

    @Test
    public void filtersMatchesByNameChatsAndUnmatches() {
        StubServer server = Harness.server();
        Member amy = MatchesTest.member(server, "Amy");
        Member bob = MatchesTest.member(server, "Bob");
        Member bea = MatchesTest.member(server, "Bea");
        Member cat = MatchesTest.member(server, "Cat");
        MatchesTest.match(server, amy, bob, false);
        MatchesTest.match(server, amy, bea, false);
        MatchesTest.match(server, amy, cat, false);

        MainActivity main = Harness.openMain(amy);
        Harness.drawerRow(main, R.string.my_matches);
        ListView matches = main.findViewById(R.id.listview);
        Harness.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 3);
        main.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_image_right).performClick();
        // Harness.open builds the activity named by that intent.
        Activity search = Harness.open(Harness.next(main));
        assertEquals(SearchMatchActivity.class, search.getClass());
        EditText field = search.findViewById(R.id.searchEdit);
        ListView list = search.findViewById(R.id.listview);
        TextView text1 = search.findViewById(R.id.text1);

        // "b" matches Bob and Bea, giving 2 rows. "BO" in capitals then leaves only Bob, so the
        // filter ignores case.
        field.setText("b");
        Harness.waitFor(() -> list.getAdapter().getCount() == 2);
        field.setText("BO");
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob", MatchesTest.name(list, 0));

        // Chat with the found match.
        MatchesTest.swipeButton(list, 0, R.string.chat_option);
        // The chat intent is started by the search screen, so the next intent is taken from it and
        // not from MainActivity.
        Intent chat = Harness.next(search);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.id, chat.getIntExtra("ChatActivity.extra_id", 0));

        // Unmatch: the server drops the match and the row goes.
        MatchesTest.swipeButton(list, 0, R.string.unmatch_button_text);
        assertTrue(Harness.dialogMessage().contains("Bob"));
        Harness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The row goes at once; the text follows from the list filtered again on its worker thread.
        Harness.waitFor(() -> list.getAdapter().getCount() == 0
                && search.getString(R.string.no_matches_search).equals(text1.getText().toString()));
        // The server no longer has Amy and Bob matched, and the empty list shows
        // no_matches_search.
        assertFalse(server.store.matched(amy, bob));
        assertEquals(search.getString(R.string.no_matches_search), text1.getText().toString());

        // The remaining matches stay searchable after an unmatch: "ca" finds Cat.
        field.setText("ca");
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Cat", MatchesTest.name(list, 0));
    }
}
