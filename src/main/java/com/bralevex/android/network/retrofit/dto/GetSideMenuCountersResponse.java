/*
 * Binds Response to CountersWrapper, which nests a single SideMenuCountersData object under
 * counters; equality also covers inherited Response fields.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true) @ToString
public class GetSideMenuCountersResponse extends Response<GetSideMenuCountersResponse.CountersWrapper> {
    @Data
    public static class CountersWrapper {
        private SideMenuCountersData counters;
    }
}
