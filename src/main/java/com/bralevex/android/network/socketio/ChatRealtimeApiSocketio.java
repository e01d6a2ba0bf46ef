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

import e.c.b.b;
import e.c.b.e_2;
import e.c.c.a;

import g.a.a.c_2;

import java.net.URISyntaxException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Outgoing event names end in ".client"; the incoming typing events use the same names without
 * that suffix.
 */
public class ChatRealtimeApiSocketio implements ChatRealtimeApiIface {

    private static final String TAG = "ChatRealtimeApiSocketio";

    private static final String I_START_TYPING_EVENT = "user.start.typing.client";
    private static final String I_END_TYPING_EVENT = "user.end.typing.client";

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

    private e_2 socket;
    /**
     * Each listener is built once and kept in a final field because setupSocket passes it to e()
     * and disconnectSocket passes the same instance to d(). A new instance per call would not
     * match the one first given to e().
     */
    private final a.a_2 eventConnectListener = echoListener("connect");
    private final a.a_2 eventConnectingListener = echoListener("connecting");
    private final a.a_2 eventDisconnectListener = echoListener("disconnect");
    private final a.a_2 eventConnectErrorListener = echoListener("connect_error");
    private final a.a_2 eventConnectTimeoutListener = echoListener("connect_timeout");

    private final a.a_2 userStartTypingListener = userStartTypingListener();
    private final a.a_2 userEndTypingListener = userEndTypingListener();
    private final a.a_2 chatCreatedListener = chatCreatedListener();
    private final a.a_2 chatDeletedListener = chatDeletedListener();
    private final a.a_2 newChatMessageListener = newChatMessageListener();
    private final a.a_2 matchNewEventListener = matchNewEventListener();
    private final a.a_2 chatReloadedEvent = chatReloadedEvent();

    private final a.a_2 sideMenuCountersUpdateEvent = sideMenuCountersUpdateEvent();

    private final a.a_2 premiumAddEvent = premiumAddEvent();
    private final a.a_2 premiumRemoveEvent = premiumRemoveEvent();

    private final ObjectMapper jsonMapper = RestApi.getJsonMapper();

    /* Chat API*/

    @Override
    public void endTyping(int chatId) {
        // Emits only when a socket exists, which requires a session token. If y() is needed, it is
        // called and the emit follows at once without waiting on its outcome.
        if (!ensureSocketConnected()) return;

        TEMPORARY_logAsToast("Sending END TYPING, chat id " + chatId);

        socket.a(I_END_TYPING_EVENT, chatId);

        logEventSpecial("ME is ended typing", new Object[]{chatId});
    }

    @Override
    public void start() {
        connectSocket();
    }

    @Override
    public void startTyping(int chatId) {
        if (!ensureSocketConnected()) return;

        TEMPORARY_logAsToast("Sending START TYPING, chat id " + chatId);

        socket.a(I_START_TYPING_EVENT, chatId);

        logEventSpecial("ME is started typing", new Object[]{chatId});
    }

    @Override
    public void stop() {
        disconnectSocket();
    }

    /* Private */

    private void connectSocket() {
        // ensureSocket may build a new socket; y() is then called only when z() is false.
        if (ensureSocket()) {
            if (!socket.z()) {
                socket.y();
            }
        }
    }

    private void createSocket() {



        // Without a token the socket stays null, so ensureSocket reports false and every send or
        // connect is skipped until a token exists.
        if (!AppSession.getInstance().hasToken()) {
            socket = null;
            return;
        }




        try {
            b.a options = new b.a();
            options.z = true;
            // The session token is read at creation time only. A later token change reaches the
            // server only after stop() clears the socket and a new one is created.
            options.p = "token=" + AppSession.getInstance().getToken();



            socket = b.c("https://realtime.example", options);
        } catch (URISyntaxException e) {

        }
    }

    private void disconnectSocket() {
        // Does nothing when no socket exists or when z() is false.
        if (socket == null) return;

        if (!socket.z()) return;

        socket.B();

        socket.d("connect", eventConnectListener);
        socket.d("connecting", eventConnectingListener);
        socket.d("disconnect", eventDisconnectListener);
        socket.d("connect_error", eventConnectErrorListener);
        socket.d("connect_timeout", eventConnectTimeoutListener);

        socket.d(USER_START_TYPING_EVENT, userStartTypingListener);
        socket.d(USER_END_TYPING_EVENT, userEndTypingListener);
        socket.d(CHAT_CREATED_EVENT, chatCreatedListener);
        socket.d(CHAT_DELETED_EVENT,chatDeletedListener );
        socket.d(CHAT_MESSAGE_NEW_EVENT, newChatMessageListener);

        socket.d(MATCH_NEW_EVENT, matchNewEventListener);
        socket.d(CHAT_RELOAD_EVENT, chatReloadedEvent);

        socket.d(SIDE_MENU_COUNTERS_UPDATE_EVENT, sideMenuCountersUpdateEvent);

        socket.d(PREMIUM_ADD, premiumAddEvent);
        socket.d(PREMIUM_REMOVE, premiumRemoveEvent);

        // Clearing the field makes the next ensureSocket create a fresh socket and register the
        // listeners on it again.
        socket = null;
    }

    private a.a_2 echoListener(final String prefix) {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                TEMPORARY_logAsToast(String.format("Received on %s: %s", prefix, Arrays.toString(args)));
            }
        };
    }



    /**
     * setupSocket runs only for a newly created socket, so listeners are attached once per socket
     * instance and never twice.
     */
    private boolean ensureSocket() {
        if (socket == null) {
            createSocket();

            if (socket == null) return false;

            setupSocket();
        }

        return true;
    }

    /**
     * Returns true once a socket exists, whether or not the call to y() has taken effect yet.
     */
    private boolean ensureSocketConnected() {
        if (!ensureSocket()) {
            return false;
        }

        if (!socket.z()) {
            socket.y();
        }

        return true;
    }

    private void setupSocket() {
        socket.e("connect", eventConnectListener);
        socket.e("connecting", eventConnectingListener);
        socket.e("disconnect", eventDisconnectListener);
        socket.e("connect_error", eventConnectErrorListener);
        socket.e("connect_timeout", eventConnectTimeoutListener);

        socket.e(USER_START_TYPING_EVENT, userStartTypingListener);
        socket.e(USER_END_TYPING_EVENT, userEndTypingListener);
        socket.e(CHAT_CREATED_EVENT, chatCreatedListener);
        socket.e(CHAT_DELETED_EVENT, chatDeletedListener);
        socket.e(CHAT_MESSAGE_NEW_EVENT, newChatMessageListener);

        socket.e(MATCH_NEW_EVENT, matchNewEventListener);
        socket.e(CHAT_RELOAD_EVENT, chatReloadedEvent);

        socket.e(SIDE_MENU_COUNTERS_UPDATE_EVENT, sideMenuCountersUpdateEvent);

        socket.e(PREMIUM_ADD, premiumAddEvent);
        socket.e(PREMIUM_REMOVE, premiumRemoveEvent);
    }

    private a.a_2 userStartTypingListener() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleUserStartTyping(args);
            }
        };
    }

    /**
     * Expects args[0] as the user id and args[1] as the chat id, both as Integer. Fewer arguments
     * or another type throws, and the event is dropped without notice.
     */
    private void handleUserStartTyping(Object[] args) {

        logEventSpecial("User started typing", args);

        int userId;
        int chatId;

        try {
            userId = (int) args[0];
            chatId = (int) args[1];

            String msg = String.format("Received event: User %d started typing in chat %d", userId, chatId);
            TEMPORARY_logAsToast(msg);

            EventBus.c().k(new ChatStartTypingEvent(userId, chatId));
        } catch (Exception e) {
            return;
        }
    }

    private a.a_2 userEndTypingListener() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleUserEndTyping(args);
            }
        };
    }

    private a.a_2 chatCreatedListener() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleChatCreated(args);
            }
        };
    }

    private a.a_2 chatDeletedListener() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleChatDeleted(args);
            }
        };
    }

    private void handleUserEndTyping(Object[] args) {

        logEventSpecial("User ended typing", args);

        int userId;
        int chatId;

        try {
            userId = (int) args[0];
            chatId = (int) args[1];

            String msg = String.format("Received event: User %d ended typing in chat %d", userId, chatId);
            TEMPORARY_logAsToast(msg);

            EventBus.c().k(new ChatEndTypingEvent(userId, chatId));
        } catch (Exception e) {
            return;
        }
    }

    private void handleChatCreated(Object[] args) {

        logEventSpecial("Chat created", args);

        TEMPORARY_logAsToast("Chat created: " + Arrays.toString(args));
        ChatData chatData;
        try {
            // A null key deserializes the whole payload in args[0] rather than a nested field.
            chatData = readObjectFromResponse(args, null, ChatData.class);

            if (chatData != null) {
                String msg = String.format("Received event: chat is created: %s, deserialized to %s", readJsonResponse(args), chatData);
                TEMPORARY_logAsToast(msg);

                EventBus.c().k(new ChatCreatedEvent(RetrofitRestApi.mapChat(chatData)));
            } else {
                String msg = "Received event: chat is created, but failed to deserialize it" + readJsonResponse(args);
                TEMPORARY_logAsToast(msg);
            }

        } catch (Exception e) {
        }
    }

    private void handleChatDeleted(Object[] args) {
        logEventSpecial("Chat deleted", args);

        int chatId;

        try {
            // Expects the chat id as an Integer in args[0]. Anything else throws and the event is
            // ignored.
            chatId = (int) args[0];

            String msg = String.format("Received event: Chat %d is deleted", chatId);
            TEMPORARY_logAsToast(msg);


            EventBus.c().k(new ChatDeletedEvent(chatId));


        } catch (Exception e) {
            return;
        }

    }

    private a.a_2 newChatMessageListener() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleNewChatMessage(args);
            }
        };
    }

    private void handleNewChatMessage(Object[] args) {

        logEventSpecial("New chat message", args);

        TEMPORARY_logAsToast("New message: " + Arrays.toString(args));


        ChatMessageData chatMessageData;
        try {
            // The message sits under the "message" key of the payload.
            chatMessageData = readObjectFromResponse(args, "message", ChatMessageData.class);

            if (chatMessageData != null) {
                String msg = String.format("Received event: new chat message: %s, deserialized to %s", readJsonResponse(args), chatMessageData);
                TEMPORARY_logAsToast(msg);

                ChatMessage chatMessage =  RetrofitRestApi.mapChatMessage(chatMessageData);

                EventBus.c().k(new ChatNewMessageEvent(RetrofitRestApi.mapChatMessage(chatMessageData)));

                // A sender id of -1 leaves the session counters unchanged; every other sender adds
                // one to chatRoomId before the total is rebuilt.
                if (chatMessage.getSenderId()== -1){

                } else {
                    int number = AppSession.getInstance().getChatRoomId();
                    number = number + 1;
                    AppSession.getInstance().setChatRoomId(number);
                    number = 0;
                    int numberChat = AppSession.getInstance().getChatRoomId();
                    int numberCurrentIndex = AppSession.getInstance().getCurrentIndex();
                    int numberAcceptOrInvite = AppSession.getInstance().getTotal();
                    int couple = AppSession.getInstance().getCoupleStatus();
                    int üpdateEvent = AppSession.getInstance().getOffset();
                    // The total is the sum of five session counters, and premium users also get
                    // the limit. Example: chatRoomId 3, currentIndex 1, total 0, coupleStatus 2,
                    // offset 0 give 6; with limit 4 and premium the result is 10.
                    number = numberChat+numberCurrentIndex+numberAcceptOrInvite+couple+üpdateEvent;
                    if (AppSession.getInstance().getFeatures().isPremium()){
                        int spy = AppSession.getInstance().getLimit();
                        number=number+spy;
                    }
                    String msg3 = "Apply count: " + number;
                    TEMPORARY_logAsToast(msg3);
                    // A non-zero total goes to c_2.a; exactly zero goes to c_2.d instead.
                    if (number != 0){
                        c_2.a(BralevexApp.getAppContext(), number);
                    }else{
                        c_2.d(BralevexApp.getAppContext());
                    }
                }


            } else {
                String msg = "Received event: new chat message, but failed to deserialize it: " + readJsonResponse(args);
                TEMPORARY_logAsToast(msg);
            }

        } catch (Exception e) {
        }
    }

    private a.a_2 matchNewEventListener() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleMatchNew(args);
            }
        };
    }

    private void handleMatchNew(Object[] args) {
        logEventSpecial("Match new event", args);

        int count;

        try {
            // optInt yields 0 when "count" is absent or not numeric, so such an event still posts
            // MatchNewEvent(0) and leaves chatRoomId as it was.
            count = readIntFromResponse(args, "count");

            String msg = "Received event: match new event, count: " + count;
            TEMPORARY_logAsToast(msg);

            EventBus.c().k(new MatchNewEvent(count));

            int number = AppSession.getInstance().getChatRoomId();
            // Unlike a chat message, a match event adds its full count to chatRoomId, not one.
            // Example: chatRoomId 2 and count 3 give 5.
            number = number + count;
            AppSession.getInstance().setChatRoomId(number);
            number = 0;
            int numberCurrentIndex = AppSession.getInstance().getCurrentIndex();
            int numberAcceptOrInvite = AppSession.getInstance().getTotal();
            int couple = AppSession.getInstance().getCoupleStatus();
            int numberChat = AppSession.getInstance().getChatRoomId();
            int üpdateEvent = AppSession.getInstance().getOffset();
            number = numberChat+numberCurrentIndex+numberAcceptOrInvite+couple+üpdateEvent;
            if (AppSession.getInstance().getFeatures().isPremium()){
                int spy = AppSession.getInstance().getLimit();
                number=number+spy;
            }
            String msg3 = "Apply count: " + number;
            TEMPORARY_logAsToast(msg3);
            if (number != 0){
                c_2.a(BralevexApp.getAppContext(), number);
            }else{
                c_2.d(BralevexApp.getAppContext());
            }

        } catch (Exception e) {
            return;
        }

    }

    private a.a_2 chatReloadedEvent() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleChatReloaded(args);
            }
        };
    }

    /**
     * The payload is ignored; only a reload request is handed on.
     */
    private void handleChatReloaded(Object[] args) {
        logEventSpecial("To reload chat event", args);

        EventBus.c().k(new MakeChatReloadEvent());

    }

    private a.a_2 sideMenuCountersUpdateEvent() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handleSideMenuCountersUpdate(args);
            }
        };
    }

    private a.a_2 premiumAddEvent() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handlePremiumAdded(args);
            }
        };
    }

    private a.a_2 premiumRemoveEvent() {
        return new a.a_2() {
            @Override
            public void call(Object... args) {
                handlePremiumRemoved(args);
            }
        };
    }

    private void handlePremiumAdded(Object[] args) {
        logEventSpecial("Premium added", args);
        // This sum adds the limit without checking isPremium(), since the event itself marks
        // premium as added.
        int number = AppSession.getInstance().getChatRoomId() + AppSession.getInstance().getCurrentIndex() +  AppSession.getInstance().getTotal() +  AppSession.getInstance().getCoupleStatus() + AppSession.getInstance().getOffset() + AppSession.getInstance().getLimit();
        String msg3 = "Apply count: " + number;
        TEMPORARY_logAsToast(msg3);
        if (number != 0){
            c_2.a(BralevexApp.getAppContext(), number);
        }else{
            c_2.d(BralevexApp.getAppContext());
        }
        EventBus.c().k(new PremiumAdd());
    }

    private void handlePremiumRemoved(Object[] args) {
        logEventSpecial("Premium removed", args);
        // Same sum as in handlePremiumAdded but without the limit.
        int number = AppSession.getInstance().getChatRoomId() + AppSession.getInstance().getCurrentIndex() +  AppSession.getInstance().getTotal() +  AppSession.getInstance().getCoupleStatus() + AppSession.getInstance().getOffset();
        String msg3 = "Apply count: " + number;
        TEMPORARY_logAsToast(msg3);
        if (number != 0){
            c_2.a(BralevexApp.getAppContext(), number);
        }else{
            c_2.d(BralevexApp.getAppContext());
        }
        EventBus.c().k(new PremiumRemove());
    }

    private void handleSideMenuCountersUpdate(Object[] args) {

        logEventSpecial("Side menu counters update event", args);



        SideMenuCountersData data;
        try {
            data = readObjectFromResponse(args, null, SideMenuCountersData.class);
            String msg = "New side menu counters: " + data;
            TEMPORARY_logAsToast(msg);

            SideMenuCounters sideMenuCounters = RetrofitRestApi.mapSideMenuCounters(data);
            int number = 0;
            // These setters replace the session counters that the chat, match and premium handlers
            // later sum, so those totals reflect the latest counters update.
            AppSession.getInstance().setCurrentIndex(sideMenuCounters.getEventsCount());
            AppSession.getInstance().setTotal(sideMenuCounters.getEventInvitationsCount());
            AppSession.getInstance().setCoupleStatus(sideMenuCounters.getMatchesCount());
            AppSession.getInstance().setLimit(sideMenuCounters.getSpyCount());
            AppSession.getInstance().setOffset(data.getUpdatedEvents());
            EventBus.c().k(new SideMenuCountersUpdateEvent(sideMenuCounters));
                // This total uses the fresh counters from the payload, not the session values, and
                // chatRoomId is left out.
                number = sideMenuCounters.getEventsCount() + sideMenuCounters.getEventInvitationsCount() + sideMenuCounters.getMatchesCount() + sideMenuCounters.getSpyCount() + sideMenuCounters.getUpdateEventCount();
                if (AppSession.getInstance().getFeatures().isPremium()){
                    int spy = AppSession.getInstance().getLimit();
                    number=number+spy;
                }

                String msg3 = "Apply count: " + number;
                TEMPORARY_logAsToast(msg3);
                if (number != 0){
                    c_2.a(BralevexApp.getAppContext(), number);
                }else{
                    c_2.d(BralevexApp.getAppContext());
                }

        } catch (Exception e) {
        }


    }

    private int readIntFromResponse(Object[] args, String key) {
        // Like readJsonResponse, this needs a JSONObject in args[0].
        return readJsonResponse(args).optInt(key);
    }

    private JSONObject readJsonResponse(Object[] args) {
        // An empty args array or a non-JSONObject first argument throws here. The calling
        // handler's catch then drops the event.
        return (JSONObject) args[0];
    }

    private <T> T readObjectFromResponse(Object[] args, String key, Class<T> cls) {

        JSONObject json = readJsonResponse(args);

        // optJSONObject returns null for a missing or non-object key. obj.toString() then throws
        // inside the try below, so the result is null rather than an exception.
        JSONObject obj = key == null ? json : json.optJSONObject(key);

        T res;
        try {

            // Any parse or mapping failure is turned into a null result. Callers must check for
            // null before using the value.
            res = jsonMapper.readValue(obj.toString(), cls);
        } catch (Exception e) {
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
     * Like TEMPORARY_logAsToast, this has an empty body, so calls to it have no effect.
     */
    private void logEventSpecial(String eventName, Object[] args) {
    }
}
