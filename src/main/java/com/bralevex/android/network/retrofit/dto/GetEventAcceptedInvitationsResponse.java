/*
 * Typed Response whose payload holds the accepted invitations list; equality also compares the
 * base Response fields via callSuper.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetEventAcceptedInvitationsResponse extends Response<GetEventAcceptedInvitationsResponse.AcceptedData> {

    @Data
    public static class AcceptedData {
        private List<EventInvitationData> accepted;
    }
}
