// Stand-in for the phone's side of a start (not the app's own code): what Android does for the app
// before its screens run, for tests and local runs under Robolectric.
package com.bralevex.stub;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {

    private static StubServer server;

    private Host() {
    }

    /**
     * Starts the replacement server once and points the app's address settings at it, then
     * creates the content providers of the app's manifest, as Android does when it starts an app.
     */
    @SuppressWarnings("unchecked")
    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("bralevex.api.url", server.restUrl());
            System.setProperty("bralevex.realtime.url", server.realtimeUrl());
            System.setProperty("bralevex.terms.url", server.termsUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }
}
