/*
 * Tests chats between two stub-server members, the app user and a partner driven through the
 * server's HTTP API or his own socket. twoMembersWithAChat makes them like each other, has the
 * partner write one message and starts Main logged in as the app user; the tests then use the
 * drawer's chat list, ChatActivity and ChatMembersActivity. Server state is checked in
 * server.store, which the tests also edit directly inside synchronized blocks. The realtime socket
 * is a singleton shared across tests, so it is stopped after each one.
 */
package com.bralevex.android.chat;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.Harness;
import com.bralevex.android.ManagedDialogsShadow;
import com.bralevex.android.R;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.activities.ChatMembersActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.adapters.ChatAdapter;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.ChatRealtimeApi;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import android.app.Dialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list, the chat room, live updates and the unread count, for two members. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class ChatTest {

    /**
     * Set by twoMembersWithAChat or by the last test itself, so the tests use these fields only
     * after that.
     */
    private StubServer server;
    private Member amy;
    private Member bob;
    /**
     * The id returned by the second like, which is the chat the two members share.
     */
    private int chatId;

    @After
    public void stopSocket() {
        // ChatRealtimeApi.get() is shared across tests, so stopping it here keeps one test's
        // connection from carrying into the next.
        ChatRealtimeApi.get().stop();
    }

    /** Amy (the app) and Bob (through the server) like each other: one chat; Bob writes first. */
    private ActivityController<MainActivity> mainController;

    /**
     * Returns Main already set up; mainController is kept so tests can pause and resume Main
     * later.
     */
    private MainActivity twoMembersWithAChat() {
        server = Harness.server();
        String n = String.valueOf(System.nanoTime());
        amy = server.addMember("amy" + n + "@mail.test", null, "secret1", "Amy");
        amy.filled = true;
        bob = server.addMember("bob" + n + "@mail.test", null, "secret1", "Bob");
        bob.filled = true;
        server.like(amy.id, bob.id);
        // The second like returns the id of their chat.
        chatId = server.like(bob.id, amy.id);
        // Sent as the partner, this first message is the one the app user has unread.
        Harness.call(server, bob, "POST", "chat/" + chatId, "{\"message\":\"Hi Amy\"}");
        mainController = Harness.startMain(amy, "secret1");
        return mainController.get();
    }

    private static void openDrawerRow(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        // The drawer row is clicked by position, with no view passed.
        drawer.performItemClick(null, row, row);
        Harness.waitFor(() -> true);
    }

    private static String drawerCounter(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        // A fresh row view is built from the adapter, so the counter reflects the adapter's
        // current data; a counter that is not VISIBLE reads as "".
        TextView counter = drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.counter);
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    private static List<String> messages(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatAdapter.ChatRow row = (ChatAdapter.ChatRow) list.getAdapter().getItem(i);
            // Rows without a message, such as date rows, are left out, so the list holds texts
            // only.
            if (row.message != null) out.add(row.message.getMessage());
        }
        return out;
    }

    /** Opens the chat and waits until it shows this many messages. */
    private ActivityController<ChatActivity> openChat(Intent intent, int count) {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Messages load asynchronously after setup, so the exact count is awaited.
        Harness.waitFor(() -> messages(chat.get()).size() == count);
        return chat;
    }

    /** Clicks the swipe-menu button of a row (the button the swipe uncovers). */
    private static void swipeButton(ListView list, int position, int title) {
        // A fresh row view contains the swipe menu buttons even though no swipe happened.
        View row = list.getAdapter().getView(position, null, list);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the button by its content description equal
        // to the title string; get(0) throws if no button carries it.
        row.findViewsWithText(found, list.getContext().getString(title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Harness.waitFor(() -> true);
    }

    /**
     * Leaves the chat (back: pause, stop, destroy). Play Core's update manager keeps its listener
     * registry in static state across the tests of one sandbox, so its receiver may be unknown to
     * this test's context when the last listener goes; the app's own onDestroy work is done by then.
     */
    private static void leave(ActivityController<ChatActivity> chat) {
        try {
            chat.pause().stop().destroy();
        } catch (IllegalArgumentException e) {
            // Any other IllegalArgumentException is rethrown.
            if (!String.valueOf(e.getMessage()).startsWith("Receiver not registered")) throw e;
        }
        Harness.waitFor(() -> true);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void chatListShowsTheChatOpensItAndUnmatchesBySwipe() throws Exception {
        MainActivity main = twoMembersWithAChat();
        // Row 3 of the drawer is the one whose list the tests use as the chat list.
        openDrawerRow(main, 3);
        SwipeMenuListView list = main.findViewById(R.id.listview);
        Harness.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Hi Amy", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // The counter shows 1 for the partner's single unread message.
        assertEquals("1", ((TextView) row.findViewById(R.id.counter)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        // The default values differ from the expected ones, so a missing extra fails both
        // assertions.
        assertEquals(chatId, opened.getIntExtra("ChatActivity.extra_id", 0));
        assertFalse(opened.getBooleanExtra("ChatActivity.extra_readonly", true));
        // Pausing and resuming Main stands in for returning from the chat.
        mainController.pause().resume(); // back from the chat: the list takes taps again

        // Swipe "unmatch" on the active chat, then the dialog's unmatch button.
        swipeButton(list, 0, R.string.unmatch_button_text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).contains("Bob"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unmatching is checked on the server first, by the chat's active flag.
        Harness.waitFor(() -> !server.store.chats.get(chatId).active);
        // The list reloads: the chat is now a past one behind the "show all" row, then deletable.
        Harness.waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) == null);
        // Tapping the null "show all" row expands past chats, so row 0 becomes the past chat.
        list.performItemClick(null, 0, 0);
        // View type 2 is the past chat row that can be deleted.
        assertEquals(2, list.getAdapter().getItemViewType(0));
        swipeButton(list, 0, R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting removes the chat from the server's map, not just its flag.
        Harness.waitFor(() -> !server.store.chats.containsKey(chatId));
        Harness.waitFor(() -> main.findViewById(R.id.text1).getVisibility() == View.VISIBLE);
        // With no chats left the empty text shows and the list is gone.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void chatRoomLoadsSendsShowsMembersAndDropsTheUnreadCountOnLeave() {
        MainActivity main = twoMembersWithAChat();
        ActivityController<ChatActivity> controller = openChat(new Intent(main, ChatActivity.class)
                .putExtra("ChatActivity.extra_title", "Bob").putExtra("ChatActivity.extra_id", chatId), 1);
        ChatActivity chat = controller.get();
        // Only the partner's first message is in the room at open.
        assertEquals(java.util.Collections.singletonList("Hi Amy"), messages(chat));

        EditText write = chat.findViewById(R.id.write);
        write.setText("Hello Bob");
        chat.findViewById(R.id.send).performClick();
        Harness.waitFor(() -> messages(chat).contains("Hello Bob"));
        // The assertion expects the server's listing to put the newest message at index 0.
        JsonNode bobReads = Harness.call(server, bob, "GET", "chat/" + chatId, null);
        assertEquals("Hello Bob", bobReads.get("messages").get(0).get("message").asText());

        // The toolbar count (Amy and Bob) opens the members screen.
        TextView count = chat.findViewById(R.id.toolbar_text);
        // The count arrives after a load, so its text is awaited before it is asserted.
        Harness.waitFor(() -> ("2 " + chat.getString(R.string.members)).contentEquals(count.getText()));
        assertEquals("2 " + chat.getString(R.string.members), count.getText().toString());
        count.performClick();
        Intent membersIntent = shadowOf(chat).getNextStartedActivity();
        ChatMembersActivity members = Robolectric.buildActivity(ChatMembersActivity.class, membersIntent).setup().get();
        ListView memberList = members.findViewById(R.id.listview);
        // The members list shows one row although the toolbar counts two, so the app user is not
        // listed among the members.
        Harness.waitFor(() -> memberList.getAdapter().getCount() == 1);
        assertEquals("Bob", ((TextView) memberList.getAdapter().getView(0, null, memberList)
                .findViewById(R.id.name)).getText().toString());

        // Leaving the chat drops Amy's unread count on the server.
        assertEquals(1, (int) server.store.chats.get(chatId).unread.get(amy.id));
        leave(controller);
        Harness.waitFor(() -> server.store.chats.get(chatId).unread.get(amy.id) == 0);

        // Opened from Bob's profile: the chat id is resolved from his member id.
        ChatActivity.startWithProfile(main, "Bob", bob.id, false, true);
        ChatActivity second = openChat(shadowOf(main).getNextStartedActivity(), 2).get();
        assertEquals(java.util.Arrays.asList("Hi Amy", "Hello Bob"), messages(second));
    }

    @Test
    public void olderPagesOverSeveralDaysStandUnderTheirDateRows() {
        MainActivity main = twoMembersWithAChat();
        // Messages 1-3 three days ago, 4-5 two days ago, 6-30 yesterday; "Hi Amy" is today's.
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Basing times at noon keeps the added minutes (at most 30) within the same day.
        day.set(java.util.Calendar.HOUR_OF_DAY, 12);
        List<Store.Message> older = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            Store.Message m = new Store.Message();
            m.id = server.store.nextId();
            m.chatId = chatId;
            m.senderId = bob.id;
            m.text = "Bob " + i;
            // For i = 1 the time is three days back plus 1 minute, for i = 4 two days back plus 4
            // minutes, for i = 6 one day back plus 6 minutes.
            m.createdAt = day.getTimeInMillis() - (i <= 3 ? 3 : i <= 5 ? 2 : 1) * 86400000L + i * 60000L;
            older.add(m);
        }
        synchronized (server.store) {
            // Inserting at index 0 puts the older messages before the existing one; the lock
            // matches the one the other tests use when they touch the store.
            server.store.chats.get(chatId).messages.addAll(0, older);
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(main, ChatActivity.class).putExtra("ChatActivity.extra_id", chatId)).setup().get();
        ListView list = chat.findViewById(R.id.listview);
        // The latest page opens at its top, so the older page comes in above it.
        Harness.waitFor(() -> list.getAdapter().getCount() == 31 + 4);
        ChatAdapter.ChatRow dateRow = null;
        // The epoch start lets the first message pass the ordering check.
        java.util.Date previous = new java.util.Date(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatAdapter.ChatRow row = (ChatAdapter.ChatRow) list.getAdapter().getItem(i);
            if (row.type == ChatAdapter.RowType.DATE) {
                dateRow = row;
                continue;
            }
            assertNotNull(row.message.getMessage() + " has no date row above it", dateRow);
            // Date.getDate is the day of the month, so a message must match its date row's day.
            assertEquals(row.message.getMessage(), dateRow.date.getDate(), row.message.getCreatedAt().getDate());
            assertTrue(row.message.getMessage(), !row.message.getCreatedAt().before(previous));
            previous = row.message.getCreatedAt();
        }
    }

    @Test
    public void emptyTextIsNotSentAndReadOnlyAndNewsChatsHaveNoInput() {
        MainActivity main = twoMembersWithAChat();
        ChatActivity chat = openChat(new Intent(main, ChatActivity.class).putExtra("ChatActivity.extra_id", chatId), 1).get();
        ((EditText) chat.findViewById(R.id.write)).setText("   ");
        chat.findViewById(R.id.send).performClick();
        Harness.waitFor(() -> true);
        // The pause gives any send time to reach the server before the count is checked.
        Harness.sleep(300);
        Harness.waitFor(() -> true);
        // The single message is still the partner's first one.
        assertEquals(1, server.store.chats.get(chatId).messages.size());

        // A past chat (after Bob unmatched) opens from the list without input.
        Harness.call(server, bob, "POST", "chat/" + chatId + "/un-match?show=true", null);
        openDrawerRow(main, 3);
        SwipeMenuListView list = main.findViewById(R.id.listview);
        Harness.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The first click expands the "show all" row, and the second opens the past chat that
        // takes its place.
        list.performItemClick(null, 0, 0);
        // A past chat opens read-only, so the input and send button are gone.
        ChatActivity readOnly = openChat(shadowOf(main).getNextStartedActivity(), 1).get();
        assertEquals(View.GONE, readOnly.findViewById(R.id.write).getVisibility());
        assertEquals(View.GONE, readOnly.findViewById(R.id.send).getVisibility());

        // The news feed (id -1) opens read-only with its own title.
        Store.Message news = new Store.Message();
        news.id = server.store.nextId();
        // Chat id -1 is the news feed; its messages live in adminChats per member, not in chats.
        news.chatId = -1;
        news.senderId = -1;
        news.text = "Welcome to Bralevex";
        news.createdAt = System.currentTimeMillis();
        synchronized (server.store) {
            server.store.adminChats.computeIfAbsent(amy.id, k -> new CopyOnWriteArrayList<>()).add(news);
        }
        // Opens the news feed with an empty title and the read-only flag set.
        ChatActivity.start(main, "", -1, true);
        ChatActivity feed = openChat(shadowOf(main).getNextStartedActivity(), 1).get();
        assertEquals(java.util.Collections.singletonList("Welcome to Bralevex"), messages(feed));
        assertEquals(View.GONE, feed.findViewById(R.id.write).getVisibility());
        // The feed's title comes from resources, not from the empty title passed.
        assertEquals(main.getString(R.string.bralevex_news),
                ((TextView) feed.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aLiveMessageShowsInAChatThatHasNoMessagesYet() {
        MainActivity main = twoMembersWithAChat();
        synchronized (server.store) {
            // The chat is emptied before it opens, so the first message shown can only come live.
            server.store.chats.get(chatId).messages.clear();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Amy's socket must be connected before the chat opens, or the live message would not
        // reach her.
        Harness.waitFor(() -> server.connectedMembers().contains(amy.id));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(main, ChatActivity.class).putExtra("ChatActivity.extra_id", chatId)).setup().get();
        // noMoreMessages turning true marks the end of the history load, so the message sent next
        // cannot arrive during it.
        Harness.waitFor(() -> ReflectionHelpers.<Boolean>getField(chat, "noMoreMessages"));
        assertTrue(messages(chat).isEmpty());

        Harness.call(server, bob, "POST", "chat/" + chatId, "{\"message\":\"Are you there?\"}");
        Harness.waitFor(() -> messages(chat).contains("Are you there?"));
    }

    @Test
    public void messagesAndTypingOfTheOtherMemberArriveLiveAndTheUnreadCountFollows() throws Exception {
        MainActivity main = twoMembersWithAChat();
        // The drawer shows the unread count from the server.
        Harness.waitFor(() -> "1".equals(drawerCounter(main, 3)));
        // Three seconds of main-looper time let Main connect its socket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Harness.waitFor(() -> server.connectedMembers().contains(amy.id));

        // Bob's own socket.
        IO.Options options = new IO.Options();
        // forceNew gives the partner his own connection instead of sharing one with the app's
        // socket.
        options.forceNew = true;
        options.query = "token=" + server.tokenOf(bob.id);
        Socket bobSocket = IO.socket(server.realtimeUrl(), options);
        List<String> bobSees = new CopyOnWriteArrayList<>();
        // Each typing event is recorded as "start <member id> <chat id>" so the assertion can
        // match it exactly.
        bobSocket.on("user.start.typing", args -> bobSees.add("start " + args[0] + " " + args[1]));
        bobSocket.connect();
        try {
            Harness.waitFor(bobSocket::connected);
            ActivityController<ChatActivity> controller = openChat(new Intent(main, ChatActivity.class)
                    .putExtra("ChatActivity.extra_title", "Bob").putExtra("ChatActivity.extra_id", chatId), 1);
            ChatActivity chat = controller.get();
            Harness.waitFor(() -> chat.findViewById(R.id.toolbar_text).getVisibility() == View.VISIBLE);

            // Bob types: the typing row shows, then hides.
            View typing = chat.findViewById(R.id.userIsTypingLayout);
            // The typing row must show on start and hide on end of the partner's typing.
            bobSocket.emit("user.start.typing.client", chatId);
            Harness.waitFor(() -> typing.getVisibility() == View.VISIBLE);
            bobSocket.emit("user.end.typing.client", chatId);
            Harness.waitFor(() -> typing.getVisibility() != View.VISIBLE);

            // Amy types: Bob's socket hears it.
            ((EditText) chat.findViewById(R.id.write)).setText("H");
            // One typed character is enough for the partner's socket to receive the app user's
            // start-of-typing event.
            Harness.waitFor(() -> bobSees.contains("start " + amy.id + " " + chatId));

            // Bob sends through the server: the message shows in Amy's open chat and raises the drawer count.
            // Once shown, the chat asks for older messages (there are none) and drops a live message
            // that comes during that load: Bob writes after it.
            Harness.waitFor(() -> ReflectionHelpers.<Boolean>getField(chat, "noMoreMessages"));
            Harness.call(server, bob, "POST", "chat/" + chatId, "{\"message\":\"Are you there?\"}");
            Harness.waitFor(() -> messages(chat).contains("Are you there?"));
            // The drawer count goes from 1 to 2 with the live message.
            Harness.waitFor(() -> "2".equals(drawerCounter(main, 3)));

            // Leaving the chat reads it: back on the main screen the count is gone.
            leave(controller);
            Harness.waitFor(() -> server.store.chats.get(chatId).unread.get(amy.id) == 0);
            // The drawer re-reads the count only when Main resumes.
            mainController.pause().resume();
            Harness.waitFor(() -> "".equals(drawerCounter(main, 3)));
        } finally {
            // The partner's socket is closed even when an assertion fails, so it does not outlive
            // the test.
            bobSocket.disconnect();
        }
    }

    /** A stop while the socket still connects drops it: the next member's start connects as that member. */
    @Test
    public void aSocketStoppedWhileConnectingIsNotKeptForTheNextMember() {
        server = Harness.server();
        String n = String.valueOf(System.nanoTime());
        amy = server.addMember("amy" + n + "@mail.test", null, "secret1", "Amy");
        bob = server.addMember("bob" + n + "@mail.test", null, "secret1", "Bob");
        // The session token is set directly; neither member logs in through the app.
        AppSession.getInstance().setToken(server.issueToken(amy.id));
        ChatRealtimeApi.get().start();
        // Stopping right after start catches the socket while it is still connecting.
        ChatRealtimeApi.get().stop();

        AppSession.getInstance().setToken(server.issueToken(bob.id));
        ChatRealtimeApi.get().start();
        // Only a connection as the second member passes; a leftover socket for the first would
        // not.
        Harness.waitFor(() -> server.connectedMembers().contains(bob.id));
    }
}
