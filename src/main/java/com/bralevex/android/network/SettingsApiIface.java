package com.bralevex.android.network;

import com.bralevex.android.models.Settings;

import e.b.b;
import e.b.u;

/**
 * Settings calls. RestApiIface extends this, so callers also reach them through it.
 */
public interface SettingsApiIface {
    u<Settings> getSettings();
    b changeSettings(Settings settings);
    b toggleVerify();
}
