package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Answer of GET settings; data is null when the server sends no settings.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GetSettingsResponse extends Response<SettingsData> {
}
