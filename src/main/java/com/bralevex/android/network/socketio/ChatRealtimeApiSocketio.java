/*
 * Keeps one Socket.IO connection to the realtime server for the chat feature, sends the user's own
 * typing events, and turns incoming server events into EventBus events. A socket is built lazily
 * from the session token the first time start() or a typing call needs it. setupSocket attaches
 * every listener at once, before connect() is called, and disconnectSocket removes those same
 * listener instances and drops the socket, so the next call builds a fresh one. Several handlers
 * also update the unread and side-menu counters held in AppSession, sum them, and show the total
 * as the launcher badge through ShortcutBadger, or clear the badge when the total is zero.
 */
package com.bralevex.android.network.socketio;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.SideMenuCounters;
import com.bralevex.android.network.ChatRealtimeApiIface;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.network.retrofit.RetrofitRestApi;
import com.bralevex.android.network.retrofit.dto.ChatData;
import com.bralevex.android.network.retrofit.dto.ChatMessageData;
import com.bralevex.android.network.retrofit.dto.SideMenuCountersData;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.net.URISyntaxException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ChatRealtimeApiSocketio implements ChatRealtimeApiIface {

    private static final String TAG = "ChatRealtimeApiSocketio";

    /**
     * Names of the events this class emits itself. The ".client" suffix keeps them apart from the
     * incoming typing events further down, which carry the other user's id as well.
     */
    private static final String I_START_TYPING_EVENT = "user.start.typing.client";
    private static final String I_END_TYPING_EVENT = "user.end.typing.client";

    /**
     * Every name from here on is an event the server sends. Each one is bound in setupSocket to
     * one of the listener fields below and unbound in disconnectSocket.
     */
    private static final String CHAT_CREATED_EVENT = "chat.created";
    private static final String CHAT_DELETED_EVENT = "chat.deleted";

    private static final String USER_START_TYPING_EVENT = "user.start.typing";
    private static final String USER_END_TYPING_EVENT = "user.end.typing";

    private static final String CHAT_MESSAGE_NEW_EVENT = "chat.message.new";

    private static final String MATCH_NEW_EVENT = "match.new";
    private static final String CHAT_RELOAD_EVENT = "chat.reload";

    private static final String SIDE_MENU_COUNTERS_UPDATE_EVENT = "counters.update";

    private static final String PREMIUM_ADD = "premium.add";
    private static final String PREMIUM_REMOVE = "premium.remove";

    /**
     * Null until a session token exists, and null again after disconnectSocket. Every path that
     * needs a socket goes through ensureSocket, which rebuilds it when this is null.
     */
    private Socket socket;
    /**
     * Each listener is built once and kept in a final field because setupSocket passes it to on()
     * and disconnectSocket passes the same instance to off(). A new instance per call would not
     * match the one first given to on().
     */
    private final Emitter.Listener eventConnectListener = echoListener("connect");
    private final Emitter.Listener eventConnectingListener = echoListener("connecting");
    private final Emitter.Listener eventDisconnectListener = echoListener("disconnect");
    private final Emitter.Listener eventConnectErrorListener = echoListener("connect_error");
    private final Emitter.Listener eventConnectTimeoutListener = echoListener("connect_timeout");

    /**
     * These initialisers run in declaration order when an instance is constructed. The factory
     * methods only capture this, and the handlers they wrap run later, when the socket delivers an
     * event.
     */
    private final Emitter.Listener userStartTypingListener = userStartTypingListener();
    private final Emitter.Listener userEndTypingListener = userEndTypingListener();
    private final Emitter.Listener chatCreatedListener = chatCreatedListener();
    private final Emitter.Listener chatDeletedListener = chatDeletedListener();
    private final Emitter.Listener newChatMessageListener = newChatMessageListener();
    private final Emitter.Listener matchNewEventListener = matchNewEventListener();
    private final Emitter.Listener chatReloadedEvent = chatReloadedEvent();

    private final Emitter.Listener sideMenuCountersUpdateEvent = sideMenuCountersUpdateEvent();

    private final Emitter.Listener premiumAddEvent = premiumAddEvent();
    private final Emitter.Listener premiumRemoveEvent = premiumRemoveEvent();

    /**
     * Shared with RestApi, so socket payloads are mapped into the same DTO classes with the same
     * Jackson settings as REST responses.
     */
    private final ObjectMapper jsonMapper = RestApi.getJsonMapper();

    /* Chat API*/

    @Override
    public void endTyping(int chatId) {
        // Emits only when a socket exists, which requires a session token. If connect() is needed, it is
        // called and the emit follows at once without waiting on its outcome.
        if (!ensureSocketConnected()) return;

        TEMPORARY_logAsToast("Sending END TYPING, chat id " + chatId);

        // The payload is the bare integer chat id, not a JSON object.
        socket.emit(I_END_TYPING_EVENT, chatId);

        logEventSpecial("ME is ended typing", new Object[]{chatId});
    }

    @Override
    public void start() {
        // With no session token, connectSocket does nothing, so start() can simply be called again
        // once a token is available.
        connectSocket();
    }

    @Override
    public void startTyping(int chatId) {
        if (!ensureSocketConnected()) return;

        TEMPORARY_logAsToast("Sending START TYPING, chat id " + chatId);

        socket.emit(I_START_TYPING_EVENT, chatId);

        logEventSpecial("ME is started typing", new Object[]{chatId});
    }

    @Override
    public void stop() {
        // Once the socket is dropped, a later start() or typing call builds a new socket with
        // whatever token the session holds at that time.
        disconnectSocket();
    }

    /* Private */

    private void connectSocket() {
        // ensureSocket may build a new socket; connect() is then called only when connected() is false.
        if (ensureSocket()) {
            if (!socket.connected()) {
                socket.connect();
            }
        }
    }

    private void createSocket() {



        // No token means no socket. Leaving the field null makes ensureSocket return false, so
        // callers skip their emit or connect.
        if (!AppSession.getInstance().hasToken()) {
            socket = null;
            return;
        }




        try {
            IO.Options options = new IO.Options();
            // forceNew gives each built socket its own connection instead of a cached one for the
            // same URL. This matters because stop() followed by start() must really open a new
            // connection.
            options.forceNew = true;
            // The token is sent as a query parameter and fixed when the socket is built. A changed
            // token only takes effect after stop() and a rebuild.
            options.query = "token=" + AppSession.getInstance().getToken();



            // The server URL comes from the system property bralevex.realtime.url, with a fixed
            // fallback. A malformed URL throws URISyntaxException, which is caught below; the
            // field then stays null and ensureSocket reports false.
            socket = IO.socket(System.getProperty("bralevex.realtime.url", "https://realtime.example"), options);
        } catch (URISyntaxException e) {

        }
    }

    private void disconnectSocket() {
        // Does nothing when no socket exists. A socket still connecting is disconnected too.
        if (socket == null) return;

        // Each off() below matches an on() in setupSocket with the same event name and the same
        // listener instance, so all fifteen registrations are removed.
        socket.disconnect();

        socket.off("connect", eventConnectListener);
        socket.off("connecting", eventConnectingListener);
        socket.off("disconnect", eventDisconnectListener);
        socket.off("connect_error", eventConnectErrorListener);
        socket.off("connect_timeout", eventConnectTimeoutListener);

        socket.off(USER_START_TYPING_EVENT, userStartTypingListener);
        socket.off(USER_END_TYPING_EVENT, userEndTypingListener);
        socket.off(CHAT_CREATED_EVENT, chatCreatedListener);
        socket.off(CHAT_DELETED_EVENT,chatDeletedListener );
        socket.off(CHAT_MESSAGE_NEW_EVENT, newChatMessageListener);

        socket.off(MATCH_NEW_EVENT, matchNewEventListener);
        socket.off(CHAT_RELOAD_EVENT, chatReloadedEvent);

        socket.off(SIDE_MENU_COUNTERS_UPDATE_EVENT, sideMenuCountersUpdateEvent);

        socket.off(PREMIUM_ADD, premiumAddEvent);
        socket.off(PREMIUM_REMOVE, premiumRemoveEvent);

        // Clearing the field is what makes the next ensureSocket create and set up a new socket
        // instead of reusing this one.
        socket = null;
    }

    /**
     * Builds a listener for the connection lifecycle events. Its only output goes through
     * TEMPORARY_logAsToast, although String.format and Arrays.toString still run on every call.
     */
    private Emitter.Listener echoListener(final String prefix) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                TEMPORARY_logAsToast(String.format("Received on %s: %s", prefix, Arrays.toString(args)));
            }
        };
    }



    /**
     * setupSocket runs only for a socket created in this call, so listeners are attached once per
     * socket. An existing socket is returned as it is, even if it is currently disconnected.
     */
    private boolean ensureSocket() {
        if (socket == null) {
            createSocket();

            if (socket == null) return false;

            // Listeners are attached before any connect() call, so events that arrive right after
            // the connection opens already have a handler.
            setupSocket();
        }

        return true;
    }

    /**
     * Returns true once a socket exists, whether or not the call to connect() has taken effect yet.
     */
    private boolean ensureSocketConnected() {
        if (!ensureSocket()) {
            return false;
        }

        if (!socket.connected()) {
            // connect() only starts the connection, so an emit issued right after it may run
            // before the socket is actually connected.
            socket.connect();
        }

        return true;
    }

    private void setupSocket() {
        socket.on("connect", eventConnectListener);
        socket.on("connecting", eventConnectingListener);
        socket.on("disconnect", eventDisconnectListener);
        socket.on("connect_error", eventConnectErrorListener);
        socket.on("connect_timeout", eventConnectTimeoutListener);

        socket.on(USER_START_TYPING_EVENT, userStartTypingListener);
        socket.on(USER_END_TYPING_EVENT, userEndTypingListener);
        socket.on(CHAT_CREATED_EVENT, chatCreatedListener);
        socket.on(CHAT_DELETED_EVENT, chatDeletedListener);
        socket.on(CHAT_MESSAGE_NEW_EVENT, newChatMessageListener);

        socket.on(MATCH_NEW_EVENT, matchNewEventListener);
        socket.on(CHAT_RELOAD_EVENT, chatReloadedEvent);

        socket.on(SIDE_MENU_COUNTERS_UPDATE_EVENT, sideMenuCountersUpdateEvent);

        socket.on(PREMIUM_ADD, premiumAddEvent);
        socket.on(PREMIUM_REMOVE, premiumRemoveEvent);
    }

    private Emitter.Listener userStartTypingListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleUserStartTyping(args);
            }
        };
    }

    /**
     * Reads positional arguments: args[0] is the user id and args[1] is the chat id, both expected
     * as Integer. For example, args [12, 7] posts ChatStartTypingEvent(12, 7). A missing second
     * value throws ArrayIndexOutOfBoundsException, and a Long or String throws ClassCastException;
     * the catch then returns without posting anything.
     */
    private void handleUserStartTyping(Object[] args) {

        logEventSpecial("User started typing", args);

        int userId;
        int chatId;

        try {
            // Casting an Object with (int) first casts it to Integer and then unboxes it. A null
            // element therefore throws NullPointerException, which the catch below also absorbs.
            userId = (int) args[0];
            chatId = (int) args[1];

            String msg = String.format("Received event: User %d started typing in chat %d", userId, chatId);
            TEMPORARY_logAsToast(msg);

            EventBus.getDefault().post(new ChatStartTypingEvent(userId, chatId));
        } catch (Exception e) {
            return;
        }
    }

    private Emitter.Listener userEndTypingListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleUserEndTyping(args);
            }
        };
    }

    private Emitter.Listener chatCreatedListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleChatCreated(args);
            }
        };
    }

    private Emitter.Listener chatDeletedListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleChatDeleted(args);
            }
        };
    }

    /**
     * Works the same way as handleUserStartTyping, with args[0] as the user id and args[1] as the
     * chat id, but posts ChatEndTypingEvent.
     */
    private void handleUserEndTyping(Object[] args) {

        logEventSpecial("User ended typing", args);

        int userId;
        int chatId;

        try {
            userId = (int) args[0];
            chatId = (int) args[1];

            String msg = String.format("Received event: User %d ended typing in chat %d", userId, chatId);
            TEMPORARY_logAsToast(msg);

            EventBus.getDefault().post(new ChatEndTypingEvent(userId, chatId));
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The whole JSON object in args[0] is mapped, with a null key, to ChatData and then converted
     * by RetrofitRestApi.mapChat. When mapping fails, readObjectFromResponse returns null and only
     * the else branch runs, so no event is posted.
     */
    private void handleChatCreated(Object[] args) {

        logEventSpecial("Chat created", args);

        TEMPORARY_logAsToast("Chat created: " + Arrays.toString(args));
        ChatData chatData;
        try {
            chatData = readObjectFromResponse(args, null, ChatData.class);

            if (chatData != null) {
                String msg = String.format("Received event: chat is created: %s, deserialized to %s", readJsonResponse(args), chatData);
                TEMPORARY_logAsToast(msg);

                EventBus.getDefault().post(new ChatCreatedEvent(RetrofitRestApi.mapChat(chatData)));
            } else {
                String msg = "Received event: chat is created, but failed to deserialize it" + readJsonResponse(args);
                TEMPORARY_logAsToast(msg);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Unlike chat.created, this payload is a bare integer chat id in args[0], not a JSON object. A
     * non-Integer value ends the handler through the catch without posting.
     */
    private void handleChatDeleted(Object[] args) {
        logEventSpecial("Chat deleted", args);

        int chatId;

        try {
            chatId = (int) args[0];

            String msg = String.format("Received event: Chat %d is deleted", chatId);
            TEMPORARY_logAsToast(msg);


            EventBus.getDefault().post(new ChatDeletedEvent(chatId));


        } catch (Exception e) {
            return;
        }

    }

    private Emitter.Listener newChatMessageListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleNewChatMessage(args);
            }
        };
    }

    /**
     * The message sits under the "message" key of the JSON object in args[0]. If that key is
     * missing, readObjectFromResponse returns null and the handler only logs, so no event is
     * posted and the counters stay unchanged.
     */
    private void handleNewChatMessage(Object[] args) {

        logEventSpecial("New chat message", args);

        TEMPORARY_logAsToast("New message: " + Arrays.toString(args));


        ChatMessageData chatMessageData;
        try {
            chatMessageData = readObjectFromResponse(args, "message", ChatMessageData.class);

            if (chatMessageData != null) {
                String msg = String.format("Received event: new chat message: %s, deserialized to %s", readJsonResponse(args), chatMessageData);
                TEMPORARY_logAsToast(msg);

                ChatMessage chatMessage =  RetrofitRestApi.mapChatMessage(chatMessageData);

                // The posted event gets its own result from mapChatMessage. The local chatMessage
                // is used only for the sender check below.
                EventBus.getDefault().post(new ChatNewMessageEvent(RetrofitRestApi.mapChatMessage(chatMessageData)));

                // A sender id of -1 leaves the session counters unchanged; every other sender adds
                // one to unreadChatCount before the total is rebuilt.
                if (chatMessage.getSenderId()== -1){

                } else {
                    // The session count is raised first and then read back, so the total below
                    // already includes this message. Example: 3 unread chats become 4 before the
                    // sum is taken.
                    int number = AppSession.getInstance().getUnreadChatCount();
                    number = number + 1;
                    AppSession.getInstance().setUnreadChatCount(number);
                    number = 0;
                    int unreadChats = AppSession.getInstance().getUnreadChatCount();
                    int events = AppSession.getInstance().getEventsCount();
                    int invitations = AppSession.getInstance().getEventInvitationsCount();
                    int matches = AppSession.getInstance().getMatchesCount();
                    int updatedEvents = AppSession.getInstance().getUpdatedEventsCount();
                    // The total is the sum of five session counters, and premium users also get
                    // the spy count. Example: unreadChatCount 3, eventsCount 1, eventInvitationsCount 0, matchesCount 2,
                    // updatedEventsCount 0 give 6; with spyCount 4 and premium the result is 10.
                    number = unreadChats+events+invitations+matches+updatedEvents;
                    if (AppSession.getInstance().getFeatures().hasAnyPlan()){
                        int spy = AppSession.getInstance().getSpyCount();
                        number=number+spy;
                    }
                    String msg3 = "Apply count: " + number;
                    TEMPORARY_logAsToast(msg3);
                    // A non-zero total goes to applyCount; exactly zero goes to removeCount instead.
                    if (number != 0){
                        ShortcutBadger.applyCount(BralevexApp.getAppContext(), number);
                    }else{
                        ShortcutBadger.removeCount(BralevexApp.getAppContext());
                    }
                }


            } else {
                String msg = "Received event: new chat message, but failed to deserialize it: " + readJsonResponse(args);
                TEMPORARY_logAsToast(msg);
            }

        } catch (Exception e) {
        }
    }

    private Emitter.Listener matchNewEventListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleMatchNew(args);
            }
        };
    }

    /**
     * Expects a JSON object in args[0] with an integer "count" field. A payload that is not a
     * JSONObject throws ClassCastException inside readJsonResponse, and the catch returns before
     * anything is posted.
     */
    private void handleMatchNew(Object[] args) {
        logEventSpecial("Match new event", args);

        int count;

        try {
            // optInt yields 0 when "count" is absent or not numeric, so such an event still posts
            // MatchNewEvent(0) and leaves unreadChatCount as it was.
            count = readIntFromResponse(args, "count");

            String msg = "Received event: match new event, count: " + count;
            TEMPORARY_logAsToast(msg);

            // The event is posted before the session counters change, so subscribers that read
            // AppSession at that moment still see the old unreadChatCount.
            EventBus.getDefault().post(new MatchNewEvent(count));

            int number = AppSession.getInstance().getUnreadChatCount();
            // Unlike a chat message, a match event adds its full count to unreadChatCount, not one.
            // Example: unreadChatCount 2 and count 3 give 5.
            number = number + count;
            AppSession.getInstance().setUnreadChatCount(number);
            number = 0;
            // From here the total is built the same way as in handleNewChatMessage: five session
            // counters, plus the spy count when hasAnyPlan() is true.
            int events = AppSession.getInstance().getEventsCount();
            int invitations = AppSession.getInstance().getEventInvitationsCount();
            int matches = AppSession.getInstance().getMatchesCount();
            int unreadChats = AppSession.getInstance().getUnreadChatCount();
            int updatedEvents = AppSession.getInstance().getUpdatedEventsCount();
            number = unreadChats+events+invitations+matches+updatedEvents;
            if (AppSession.getInstance().getFeatures().hasAnyPlan()){
                int spy = AppSession.getInstance().getSpyCount();
                number=number+spy;
            }
            String msg3 = "Apply count: " + number;
            TEMPORARY_logAsToast(msg3);
            if (number != 0){
                ShortcutBadger.applyCount(BralevexApp.getAppContext(), number);
            }else{
                ShortcutBadger.removeCount(BralevexApp.getAppContext());
            }

        } catch (Exception e) {
            return;
        }

    }

    private Emitter.Listener chatReloadedEvent() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleChatReloaded(args);
            }
        };
    }

    /**
     * The payload is ignored and nothing is parsed, so any arguments, including none, post
     * MakeChatReloadEvent. That is why this handler needs no try.
     */
    private void handleChatReloaded(Object[] args) {
        logEventSpecial("To reload chat event", args);

        EventBus.getDefault().post(new MakeChatReloadEvent());

    }

    private Emitter.Listener sideMenuCountersUpdateEvent() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handleSideMenuCountersUpdate(args);
            }
        };
    }

    private Emitter.Listener premiumAddEvent() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handlePremiumAdded(args);
            }
        };
    }

    private Emitter.Listener premiumRemoveEvent() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handlePremiumRemoved(args);
            }
        };
    }

    /**
     * Does not read args. Example: unread 3, events 1, invitations 0, matches 2, updated events 0
     * and spy 4 give a badge of 10 whatever hasAnyPlan() currently reports. PremiumAdd is posted
     * only after the badge is updated.
     */
    private void handlePremiumAdded(Object[] args) {
        logEventSpecial("Premium added", args);
        // This sum adds the spy count without checking hasAnyPlan(), since the event itself marks
        // premium as added.
        int number = AppSession.getInstance().getUnreadChatCount() + AppSession.getInstance().getEventsCount() +  AppSession.getInstance().getEventInvitationsCount() +  AppSession.getInstance().getMatchesCount() + AppSession.getInstance().getUpdatedEventsCount() + AppSession.getInstance().getSpyCount();
        String msg3 = "Apply count: " + number;
        TEMPORARY_logAsToast(msg3);
        if (number != 0){
            ShortcutBadger.applyCount(BralevexApp.getAppContext(), number);
        }else{
            ShortcutBadger.removeCount(BralevexApp.getAppContext());
        }
        EventBus.getDefault().post(new PremiumAdd());
    }

    /**
     * Also ignores args. With the same counters as in the handlePremiumAdded example, the badge
     * becomes 6, because the spy count of 4 is left out.
     */
    private void handlePremiumRemoved(Object[] args) {
        logEventSpecial("Premium removed", args);
        // Same sum as in handlePremiumAdded but without the spy count.
        int number = AppSession.getInstance().getUnreadChatCount() + AppSession.getInstance().getEventsCount() +  AppSession.getInstance().getEventInvitationsCount() +  AppSession.getInstance().getMatchesCount() + AppSession.getInstance().getUpdatedEventsCount();
        String msg3 = "Apply count: " + number;
        TEMPORARY_logAsToast(msg3);
        if (number != 0){
            ShortcutBadger.applyCount(BralevexApp.getAppContext(), number);
        }else{
            ShortcutBadger.removeCount(BralevexApp.getAppContext());
        }
        EventBus.getDefault().post(new PremiumRemove());
    }

    /**
     * Maps the JSON object in args[0] to SideMenuCountersData and then to SideMenuCounters. Five
     * session counters are overwritten; unreadChatCount is kept because this payload does not
     * carry it. If mapping fails, data is null and data.getUpdatedEvents() throws at the latest,
     * so the catch ends the handler before the event is posted or the badge changes.
     */
    private void handleSideMenuCountersUpdate(Object[] args) {

        logEventSpecial("Side menu counters update event", args);



        SideMenuCountersData data;
        try {
            data = readObjectFromResponse(args, null, SideMenuCountersData.class);
            String msg = "New side menu counters: " + data;
            TEMPORARY_logAsToast(msg);

            SideMenuCounters sideMenuCounters = RetrofitRestApi.mapSideMenuCounters(data);
            int number = 0;
            // The session counters are written before the event is posted, so subscribers that
            // read AppSession while handling SideMenuCountersUpdateEvent see the new values.
            AppSession.getInstance().setEventsCount(sideMenuCounters.getEventsCount());
            AppSession.getInstance().setEventInvitationsCount(sideMenuCounters.getEventInvitationsCount());
            AppSession.getInstance().setMatchesCount(sideMenuCounters.getMatchesCount());
            AppSession.getInstance().setSpyCount(sideMenuCounters.getSpyCount());
            AppSession.getInstance().setUpdatedEventsCount(data.getUpdatedEvents());
            EventBus.getDefault().post(new SideMenuCountersUpdateEvent(sideMenuCounters));
                // The same total as the other handlers: the fresh counters, the unread chat count
                // (unreadChatCount) and, with a plan, the spy count.
                number = sideMenuCounters.getEventsCount() + sideMenuCounters.getEventInvitationsCount() + sideMenuCounters.getMatchesCount() + AppSession.getInstance().getUnreadChatCount() + sideMenuCounters.getUpdateEventCount();
                if (AppSession.getInstance().getFeatures().hasAnyPlan()){
                    int spy = AppSession.getInstance().getSpyCount();
                    number=number+spy;
                }

                String msg3 = "Apply count: " + number;
                TEMPORARY_logAsToast(msg3);
                if (number != 0){
                    ShortcutBadger.applyCount(BralevexApp.getAppContext(), number);
                }else{
                    ShortcutBadger.removeCount(BralevexApp.getAppContext());
                }

        } catch (Exception e) {
        }


    }

    /**
     * Reads from the JSON object in args[0]. A missing or non-numeric value gives 0 rather than an
     * exception.
     */
    private int readIntFromResponse(Object[] args, String key) {
        return readJsonResponse(args).optInt(key);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on empty args and ClassCastException when args[0] is
     * not a JSONObject. Each caller runs it inside a try, so either case only ends that handler.
     */
    private JSONObject readJsonResponse(Object[] args) {
        return (JSONObject) args[0];
    }

    private <T> T readObjectFromResponse(Object[] args, String key, Class<T> cls) {

        JSONObject json = readJsonResponse(args);

        // A null key maps the whole payload. Otherwise optJSONObject returns null for a missing or
        // non-object value, obj.toString() then throws NullPointerException inside the try below,
        // and the method returns null.
        JSONObject obj = key == null ? json : json.optJSONObject(key);

        T res;
        try {

            // The org.json object is turned back into text so that Jackson, with the shared
            // mapper's settings, can parse it into the target class.
            res = jsonMapper.readValue(obj.toString(), cls);
        } catch (Exception e) {
            // The message contains the full payload, not just the nested object chosen by key, so
            // the surrounding data shows up when a nested lookup fails.
            String msg = String.format("Failed to marshall %s to class %s", json, cls.getName());

            TEMPORARY_logAsToast(msg);

            res = null;
        }

        return res;
    }

    // Debug output is disabled.
    private void TEMPORARY_logAsToast(final String msg) {
    }

    /**
     * Like TEMPORARY_logAsToast, this has an empty body. The handlers still build the argument
     * arrays they pass to it, but nothing is recorded.
     */
    private void logEventSpecial(String eventName, Object[] args) {
    }
}
