package com.bralevex.android.events;

/**
 * A couple invitation to show: the
 * inviter's name and avatar URL and the couple code to accept or decline.
 */
public class CoupleInviteEvent {

    public final String name;
    public final String avatar;
    public final int code;

    public CoupleInviteEvent(String name, String avatar, int code) {
        this.name = name;
        this.avatar = avatar;
        this.code = code;
    }
}
