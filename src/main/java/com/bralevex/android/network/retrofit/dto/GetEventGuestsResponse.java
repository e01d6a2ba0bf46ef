/*
 * Typed Response whose payload lists event guests under the members key; equality also compares
 * the base Response fields.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetEventGuestsResponse extends Response<GetEventGuestsResponse.MembersData> {

    @Data
    public static class MembersData {
        private List<EventGuestData> members;
    }
}
