/*
 * Reads and replaces the Settings model and flips one toggle, each as an RxJava Single or
 * Completable.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.Settings;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface SettingsApiIface {
    Single<Settings> getSettings();
    Completable changeSettings(Settings settings);
    Completable toggleVerify();
}
