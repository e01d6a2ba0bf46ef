package com.bralevex.android;

import android.os.Looper;

import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Host;
import com.bralevex.stub.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.Single;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: one replacement server for the run, and waiting on the main looper. */
public final class Harness {

    private Harness() {
    }

    /**
     * The replacement server, with the host's start done (Host.start). Each test calls it first: it
     * also drops the preferences that the app keeps across tests in one sandbox.
     */
    public static synchronized StubServer server() {
        try {
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Host.start();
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
