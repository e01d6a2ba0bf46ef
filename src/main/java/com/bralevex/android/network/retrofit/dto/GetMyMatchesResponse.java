/*
 * Binds Response to MatchesData, whose list holds MyMatch entries; equals and hashCode also
 * compare the inherited Response fields.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true) @ToString
public class GetMyMatchesResponse extends Response<GetMyMatchesResponse.MatchesData> {
    @Data
    public static class MatchesData {
        private List<MyMatch> matches;
    }
}
