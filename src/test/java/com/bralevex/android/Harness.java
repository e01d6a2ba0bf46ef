package com.bralevex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Host;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.Single;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: one replacement server for the run, and waiting on the main looper. */
public final class Harness {

    private static ActivityController<MainActivity> lastMain;

    private Harness() {
    }

    /**
     * The replacement server, with the host's start done (Host.start). Each test calls it first: it
     * also drops the preferences that the app keeps across tests in one sandbox.
     */
    public static synchronized StubServer server() {
        if (lastMain != null) {
            // The previous test's main screen stops listening (EventBus) before this test starts.
            lastMain.pause().stop();
            lastMain = null;
        }
        try {
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Host.start();
    }

    /**
     * Starts the app from its launcher with the member's stored login (as after an earlier sign-in)
     * and opens the MainActivity the splash starts; the tutorial and push prompts are answered.
     */
    public static ActivityController<MainActivity> startMain(Member member, String password) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword(password);
        prefs.setNotificationEnabled(false);
        prefs.setTutorialShown(4, true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bralevex.android");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            fail("the splash did not open MainActivity: " + next);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> true);
        lastMain = main;
        return main;
    }

    /** A REST call as another member would make it (its own token); returns the answer's "data". */
    public static JsonNode call(StubServer server, Member member, String method, String path, String json) {
        String token = server.tokenOf(member.id) != null ? server.tokenOf(member.id) : server.issueToken(member.id);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.restUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Auth-Token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new ObjectMapper().readTree(in).get("data");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Subscribes and waits: the value, or the error as thrown. */
    public static <T> T await(Single<T> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        return unwrap(result.get());
    }

    public static void await(Completable completable) {
        AtomicReference<Object> result = new AtomicReference<>();
        completable.subscribe(() -> result.set(Boolean.TRUE), result::set);
        waitFor(() -> result.get() != null);
        unwrap(result.get());
    }

    @SuppressWarnings("unchecked")
    private static <T> T unwrap(Object value) {
        if (value instanceof Throwable) {
            throw new AssertionError((Throwable) value);
        }
        return (T) value;
    }
}
