/*
 * Turns incoming Firebase data messages into app events and a notification. Each message with a
 * non-empty data map has its flat fields read first: message, category and badge. Then the
 * optional additional_data JSON string is parsed for ids, name, avatar, code and the couple flag.
 * Two categories also post EventBus events before the shared notification call, which runs for
 * every processed message. A refreshed messaging token is posted to EventBus subscribers as a
 * NameEvent.
 */
package com.bralevex.android.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bralevex.android.events.CoupleInviteEvent;
import com.bralevex.android.events.DataSyncEvent;
import com.bralevex.android.events.NameEvent;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.UserProfile;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // A message whose data map is empty posts no event and shows no notification.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            String category = "";
            String receivedMessage = "";
            String coupleName = "";
            String coupleAvatar = "";
            int id = 0;
            int chatId = 0;
            // Stays -1 when no badge key is sent, and showChatNotification receives it as -1.
            int badge = -1;
            boolean isMyCouple = false;
            int code = 0;
            // Any failure here skips the rest of the parsing, such as a non-numeric badge,
            // malformed JSON or a field of the wrong type. Fields read before it keep their values
            // and the others keep their defaults. For example, if badge is "x", message and
            // category are already set but additional_data is never read.
            try {
                receivedMessage = remoteMessage.getData().get("message");
                category = remoteMessage.getData().get("category");
                // A missing category becomes empty so the equals checks below cannot throw.
                if (category == null) {
                    category = "";
                }
                if (remoteMessage.getData().containsKey("badge")) {
                    badge = Integer.parseInt(remoteMessage.getData().get("badge"));
                }
                if (remoteMessage.getData().containsKey("additional_data")) {
                    JSONObject additional_data = new JSONObject(remoteMessage.getData().get("additional_data"));
                    // When both keys are present, member_id wins and event_id is ignored.
                    if (additional_data.has("member_id")) {
                        id = additional_data.getInt("member_id");
                    } else if (additional_data.has("event_id")) {
                        id = additional_data.getInt("event_id");
                    }
                    if (additional_data.has("chat_id")) {
                        chatId = additional_data.getInt("chat_id");
                    }
                    // title takes precedence over name when both are sent.
                    if (additional_data.has("title")) {
                        coupleName = additional_data.getString("title");
                    } else if (additional_data.has("name")) {
                        coupleName = additional_data.getString("name");
                    }
                    if (additional_data.has("avatar")) {
                        coupleAvatar = additional_data.getString("avatar");
                    }
                    if (additional_data.has("code")) {
                        code = additional_data.getInt("code");
                    }
                    if (additional_data.has("is_my_couple")) {
                        isMyCouple = additional_data.getBoolean("is_my_couple");
                    }
                }
            } catch (Exception e) {
                // Go on with the values read so far
            }

            if (category.equals("couple_code")) {
                EventBus.getDefault().post(new CoupleInviteEvent(coupleName, coupleAvatar, code));
            }

            // The cached profile is only flagged in memory. DataSyncEvent is posted even when no
            // profile is cached.
            if (category.equals("contact_us")) {
                UserProfile userProfile = AppSession.getInstance().getProfile();
                if (userProfile != null) {
                    userProfile.setDisabled(true);
                }
                EventBus.getDefault().post(new DataSyncEvent());
            }

            // This runs for the two categories handled above as well as for any other.
            Utils.showChatNotification(getApplicationContext(), receivedMessage, category, badge, id, coupleName, coupleAvatar, code, isMyCouple, chatId);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        EventBus.getDefault().post(new NameEvent(s));
    }
}
