/*
 * Response typed with a CheckResult payload; equals and hashCode also call the superclass
 * versions.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CheckForCoupleInvitationResponse extends Response<CheckForCoupleInvitationResponse.CheckResult> {

    @Data
    public static class CheckResult {
        private ResponseProfile inviter;
        /**
         * Boxed, so the code can be null.
         */
        private Integer code;
    }

}
