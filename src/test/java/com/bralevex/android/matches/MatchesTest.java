/*
 * Tests the matches list opened from MainActivity's drawer. It also holds fixtures that other
 * tests in this package call: member creates a member with a photo, match makes a mutual like,
 * name reads a row's name, and swipeButton presses a row's swipe-menu action. The tests cover
 * ordering with the highlighted match first, the profile and chat intents, unmatch through a
 * confirmation dialog, block, a block the server refuses, and the empty list.
 */
package com.bralevex.android.matches;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.Harness;
import com.bralevex.android.ManagedDialogsShadow;
import com.bralevex.android.R;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My matches, from MainActivity's drawer row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class MatchesTest {

    /**
     * The address is the lowercased name plus System.nanoTime, such as "amy" followed by digits,
     * so the same name used twice on one server still gets distinct addresses. Each member is
     * marked filled and given one three-byte photo.
     */
    static Member member(StubServer server, String name) {
        Member m = server.addMember(name.toLowerCase() + System.nanoTime() + "@mail.test", null, "secret1", name);
        m.filled = true;
        server.addPhoto(m.id, new byte[] {1, 2, 3}, "image/jpeg");
        return m;
    }

    /**
     * Two likes make the match. When highlighted is false, b's id is removed from a.newMatches, so
     * the match is no longer new for a.
     */
    static void match(StubServer server, Member a, Member b, boolean highlighted) {
        server.like(a.id, b.id);
        server.like(b.id, a.id);
        if (!highlighted) a.newMatches.remove(b.id);
    }

    /**
     * Builds a fresh row at that position and reads the text of its name view.
     */
    static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    /** Clicks the swipe-menu button of a row (the stand-in's buttons carry their title as content description). */
    static void swipeButton(ListView list, int position, int title) {
        // The button is found by a content description equal to the title string. If no view
        // matches, found.get(0) throws IndexOutOfBoundsException.
        View row = list.getAdapter().getView(position, null, list);
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, list.getContext().getString(title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Harness.waitFor(() -> true);
    }

    /**
     * Bob is highlighted while Cat and Dan are older matches, Dan matched after Cat. The list is
     * expected to read Bob, Dan, Cat, with the counter at "3".
     */
    @Test
    public void matchesListHighlightedFirstOpensProfileChatsUnmatchesAndBlocks() {
        StubServer server = Harness.server();
        Member amy = member(server, "Amy");
        Member bob = member(server, "Bob");
        Member cat = member(server, "Cat");
        Member dan = member(server, "Dan");
        match(server, amy, bob, true);
        match(server, amy, cat, false);
        match(server, amy, dan, false);

        MainActivity main = Harness.openMain(amy);
        Harness.drawerRow(main, R.string.my_matches);
        SwipeMenuListView list = main.findViewById(R.id.listview);
        Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Bob", name(list, 0)); // the highlighted (new) match first
        assertEquals("3", ((TextView) main.findViewById(R.id.matches_counter)).getText().toString());

        // The avatar opens the member's profile.
        list.getAdapter().getView(1, null, list).findViewById(R.id.image).performClick();
        Intent profile = Harness.next(main);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Swipe: chat on the match's profile id (ChatActivity finds the chat).
        swipeButton(list, 0, R.string.chat_option);
        Intent chat = Harness.next(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.id, chat.getIntExtra("ChatActivity.extra_id", 0));
        assertTrue(chat.getBooleanExtra("ChatActivity.extra_profile_id", false));

        // Swipe: unmatch Dan (the newer of the two older matches) through MainActivity's dialog; the row goes.
        assertEquals("Dan", name(list, 1));
        swipeButton(list, 1, R.string.unmatch_button_text);
        // The confirmation dialog names the member being unmatched.
        assertTrue(Harness.dialogMessage().contains("Dan"));
        Harness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(server.store.matched(amy, dan));

        // Swipe: block Cat; the row goes.
        assertEquals("Cat", name(list, 1));
        swipeButton(list, 1, R.string.block);
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        // The block is stored on Amy's side, and only Bob is left in the list.
        assertTrue(amy.blocked.contains(cat.id));
        assertEquals("Bob", name(list, 0));
    }

    /**
     * Bob blocks Amy after her list has loaded. Her block of him then gets a 404, which shows as a
     * toast of unexpected_network_error followed by ": 404", and nothing is added to her blocked
     * set.
     */
    @Test
    public void aBlockTheServerRefusesShowsItsError() {
        StubServer server = Harness.server();
        Member amy = member(server, "Amy");
        Member bob = member(server, "Bob");
        match(server, amy, bob, false);

        MainActivity main = Harness.openMain(amy);
        Harness.drawerRow(main, R.string.my_matches);
        SwipeMenuListView list = main.findViewById(R.id.listview);
        Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Bob blocks Amy while her list shows him: her block is refused and she is told so.
        bob.blocked.add(amy.id);
        swipeButton(list, 0, R.string.block);
        // The expected toast is the error string joined to the status code, giving "<error text>:
        // 404".
        Harness.waitFor(() -> (main.getString(R.string.unexpected_network_error) + ": 404").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(amy.blocked.contains(bob.id));
    }

    @Test
    public void noMatchesShowsTheEmptyText() {
        StubServer server = Harness.server();
        Member amy = member(server, "Amy");
        MainActivity main = Harness.openMain(amy);
        Harness.drawerRow(main, R.string.my_matches);
        TextView text1 = main.findViewById(R.id.text1);
        Harness.waitFor(() -> main.getString(R.string.no_matches_1).equals(text1.getText().toString()));
        assertEquals(main.getString(R.string.no_matches_1), text1.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.listview).getVisibility());
    }
}
