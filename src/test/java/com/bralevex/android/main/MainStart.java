package com.bralevex.android.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bralevex.android.Harness;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.LocationTracker;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: members the way the server holds them, and the app's start up to its main screen. */
public final class MainStart {

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private MainStart() {
    }

    /** A member with a filled profile and a photo, near Tel Aviv. */
    public static Member member(StubServer server, String name) {
        Member m = server.addMember(name.toLowerCase() + System.nanoTime() + "@mail.test", null, "secret1", name);
        m.filled = true;
        m.birthdate = "1990-05-05";
        m.sex = 1;
        m.lifestyle = 1;
        m.lat = 32.08;
        m.lon = 34.78;
        server.addPhoto(m.id, PNG, "image/png");
        return m;
    }

    /** The server runs for all tests: members of earlier tests are hidden from this member, as after an unmatch. */
    public static void onlyNewMembers(StubServer server, Member me, Member... others) {
        synchronized (server.store) {
            for (int id : server.store.members.keySet()) {
                me.hidden.add(id);
            }
            for (Member m : others) {
                me.hidden.remove(m.id);
            }
        }
    }

    /** The phone's location: permission granted and a GPS fix, given through Robolectric's location manager. */
    public static void locationFix(double lat, double lon) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        freshTracker();
    }

    /** The tracker is made once per process; a test's own application needs its own. */
    public static void freshTracker() throws ReflectiveOperationException {
        Field instance = LocationTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<LocationTracker> make = LocationTracker.class.getDeclaredConstructor();
        make.setAccessible(true);
        instance.set(null, make.newInstance());
    }

    /**
     * Stores the member's sign-in as an earlier login did (notifications answered, the intro
     * tutorial seen), taps the launcher icon and opens the screen the splash starts: MainActivity.
     */
    public static ActivityController<MainActivity> start(Member m) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(m.email);
        prefs.setPassword(m.password);
        prefs.setNotificationEnabled(false);
        prefs.setTutorialShown(4, true);
        // A fresh process: no signed-in profile is left in the session by an earlier test.
        AppSession.getInstance().setProfile(null);
        Intent next = fromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(Duration.ofMillis(300));
        return main;
    }

    static Intent fromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bralevex.android");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(Duration.ofMillis(100));
            Harness.sleep(30);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        return next;
    }

    /**
     * Waits (until) for the app to start a screen of this class, as after a server's answer, and
     * returns its intent (screens of other classes started before it are passed over).
     */
    public static Intent started(Activity main, Class<?> screen) {
        Intent[] found = new Intent[1];
        until(screen.getSimpleName() + " was not opened", () -> {
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(main).getNextStartedActivity()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Reads the server's record as its request threads write it: under the store's lock. */
    public static boolean stored(StubServer server, BooleanSupplier record) {
        synchronized (server.store) {
            return record.getAsBoolean();
        }
    }

    /** Lets the app's clock run (posted delays, animations) for the given time. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the app's clock in 100 ms steps, with real time for the server, until the condition holds (at most 20 s). */
    public static void until(BooleanSupplier condition) {
        until("timed out waiting", condition);
    }

    private static void until(String message, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(message);
            }
            idle(Duration.ofMillis(100));
            Harness.sleep(15);
        }
        idle(Duration.ZERO);
    }
}
