/*
 * Flat record for one recent chat, holding its id, title and avatar along with an email and a
 * phone number.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class RecentChatData {

    private int id;
    private String title;
    private String avatar;
    private String email;
    private String phone;

}
