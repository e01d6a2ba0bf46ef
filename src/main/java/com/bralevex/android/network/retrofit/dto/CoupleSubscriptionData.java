/*
 * Maps a couple's subscription JSON: MemberData for the current member and for the partner, plus a
 * priority member id.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CoupleSubscriptionData {

    @JsonProperty("current_member")
    MemberData currentMember;

    @JsonProperty("couple_member")
    MemberData coupleMember;

    @JsonProperty("priority_member_id")
    int priorityMemberId;

    @Data
    public static class MemberData {

        private int id;

        private String name;

        private String subscription;

        @JsonProperty("priotity")
        int priority;
    }
}
