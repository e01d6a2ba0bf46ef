package com.bralevex.android;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Host;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: one replacement server for the run, and waiting on the main looper. */
public final class Harness {

    private static ActivityController<MainActivity> lastMain;

    private Harness() {
    }

    /**
     * The replacement server, with the host's start done (Host.start). Each test calls it first: it
     * also drops the preferences, session and event bus that the app keeps across tests in one
     * sandbox.
     */
    public static synchronized StubServer server() {
        if (lastMain != null) {
            // The previous test's main screen stops listening (EventBus) before this test starts.
            lastMain.pause().stop();
            lastMain = null;
        }
        try {
            // As in a new process: no preferences and no event bus subscribers of earlier tests.
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The session singleton gets the state a new one starts with.
            Constructor<AppSession> fresh = AppSession.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            AppSession initial = fresh.newInstance();
            for (Field field : AppSession.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(AppSession.getInstance(), field.get(initial));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // As with a phone's animations off: an animation lasts one frame. Frames move Robolectric's
        // clock inside idle(), so the drawer's endless badge animation could otherwise carry the
        // clock from one animation into the next and keep the main looper from going idle.
        ValueAnimator.setDurationScale(0f);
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
        Intent next = next(splash, Duration.ofMillis(100));
        if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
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

    /** Starts the app with the member's stored login (startMain) and returns its MainActivity. */
    public static MainActivity openMain(Member member) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what earlier screens of the test started
        }
        MainActivity main = startMain(member, member.password).get();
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

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the activity starts another screen, and returns its intent. */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * As next(activity), but each turn also moves the main looper's clock on by the step: for a
     * screen that starts the next one after a delay of its own (the splash).
     */
    public static Intent next(Activity activity, Duration step) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Opens a started screen as Android does: creates, starts and resumes the activity the intent names. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            waitFor(() -> true);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** In the dialog on screen, taps the list item, then the dialog's positive button. */
    public static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Installs the phone's gallery app, which answers ACTION_GET_CONTENT for images. */
    public static void installGallery() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                ShadowResolveInfo.newResolveInfo("Gallery", "com.example.gallery", "com.example.gallery.Pick"));
    }

    /** A small red JPEG in the cache folder, as a gallery holds it. */
    public static File writeImage(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The gallery app the screen opened hands back the picked file. */
    public static void galleryReturns(Activity screen, File picked) {
        Intent request = next(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> true);
    }

    /** The screen's own view with this id, outside its pager, whose pages reuse the id. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T ownView(Activity screen, int id) {
        return (T) outsidePagers(screen.getWindow().getDecorView(), id);
    }

    private static View outsidePagers(View view, int id) {
        if (view.getId() == id) return view;
        if (!(view instanceof ViewGroup) || view instanceof ViewPager) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = outsidePagers(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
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
