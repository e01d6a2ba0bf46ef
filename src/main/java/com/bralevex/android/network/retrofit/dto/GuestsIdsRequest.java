/*
 * Request body holding integer ids, filled by the all-arguments constructor.
 */
package com.bralevex.android.network.retrofit.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor @Data
public class GuestsIdsRequest {
    private List<Integer> ids;
}
