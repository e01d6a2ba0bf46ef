/*
 * Typed Response whose payload holds the pending invitations list, the same shape as the
 * accepted-invitations response under another JSON key.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetEventPendingInvitationsResponse extends Response<GetEventPendingInvitationsResponse.PendingData> {

    @Data
    public static class PendingData {
        private List<EventInvitationData> pending;
    }
}
