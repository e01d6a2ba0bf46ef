/*
 * Typed Response whose payload, CodeWrapper, holds one integer count; an absent count stays 0.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetCountResponse extends Response<GetCountResponse.CodeWrapper> {

    @Data
    public static class CodeWrapper {
        int count;
    }

}
