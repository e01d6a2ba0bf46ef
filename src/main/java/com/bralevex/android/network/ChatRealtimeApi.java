/*
 * Builds one ChatRealtimeApiSocketio when the class loads and hands it out as a
 * ChatRealtimeApiIface; get() returns that same object on every call.
 */
package com.bralevex.android.network;

import com.bralevex.android.network.socketio.ChatRealtimeApiSocketio;

public class ChatRealtimeApi {

    private final ChatRealtimeApiIface api;
    private static ChatRealtimeApi instance = new ChatRealtimeApi();

    private ChatRealtimeApi() {
        api = new ChatRealtimeApiSocketio();
    }

    public static ChatRealtimeApiIface get() {
        return instance.api;
    }


}
