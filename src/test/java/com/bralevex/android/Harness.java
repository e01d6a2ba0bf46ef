package com.bralevex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.stub.Member;

import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Host;
import com.bralevex.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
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

    /**
     * Stores the member's login as a signed-in phone keeps it, starts the app from its launcher
     * activity and opens the MainActivity the splash starts.
     */
    public static MainActivity openMain(Member member) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword(member.password);
        prefs.setNotificationEnabled(false);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what earlier screens of the test started
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            fail("the splash opened " + next + " instead of MainActivity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> true);
        return main;
    }

    /** Clicks the drawer row of MainActivity that shows this title. */
    public static void drawerRow(MainActivity main, int title) {
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (main.getString(title).equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, 0);
                waitFor(() -> true);
                return;
            }
        }
        fail("no drawer row " + main.getString(title));
    }

    /**
     * Shows the managed dialog the activity last asked for with showDialog(id), as Android does:
     * Android asks onCreateDialog(int, Bundle), which MainActivity overrides, while Robolectric's
     * ShadowActivity.showDialog asks only onCreateDialog(int) and shows nothing for it.
     */
    public static void showAskedDialog(Activity activity) {
        Dialog dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(activity).getLastShownDialogId()),
                ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null));
        dialog.show();
        waitFor(() -> true);
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        waitFor(() -> true);
    }

    /** Picks a row of the single-choice list of the dialog shown last and confirms it. */
    public static void chooseInDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        list.performItemClick(null, position, position);
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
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
