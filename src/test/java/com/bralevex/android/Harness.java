package com.bralevex.android;

import android.os.Looper;

import com.bralevex.stub.StubServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.Single;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: one replacement server for the run, and waiting on the main looper. */
public final class Harness {

    private static StubServer server;

    private Harness() {
    }

    /** Starts the replacement server once and points the app's address settings at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("bralevex.api.url", server.restUrl());
            System.setProperty("bralevex.realtime.url", server.realtimeUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
