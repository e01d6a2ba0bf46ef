/*
 * Response whose data is a wrapper holding one integer code; equality also includes the parent
 * Response's own equals check.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InitiateCoupleCreationResponse extends Response<InitiateCoupleCreationResponse.CodeWrapper> {

    @Data
    public static class CodeWrapper {

        /**
         * A primitive int, so if the JSON has no code key this stays zero rather than null.
         */
        int code;

    }
}
