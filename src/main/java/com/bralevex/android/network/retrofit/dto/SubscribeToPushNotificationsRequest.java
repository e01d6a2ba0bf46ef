/*
 * Request body with a device token, serialized under the key device_token taken from the getter
 * name.
 */
package com.bralevex.android.network.retrofit.dto;

public class SubscribeToPushNotificationsRequest {
    private String device_token;

    public SubscribeToPushNotificationsRequest(String token) {
        this.device_token = token;
    }

    public String getDevice_token() {
        return device_token;
    }
}
