package com.bralevex.android.models;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * One phone invitation. Jackson writes
 * it from the getters as {name, phone, link} inside dto.InviteRequest.
 */
@Getter
@ToString
@Builder(builderMethodName = "aFriend")
public class Friend {
    private String name;
    private String phone;
    private String link;
}
