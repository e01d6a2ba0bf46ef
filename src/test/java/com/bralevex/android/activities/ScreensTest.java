/*
 * Opens every activity declared in the manifest from the intent its own static starter method
 * builds, and collects all failures into one assertion message. Starters are found by reflection:
 * static void methods whose first parameter accepts an Activity, called with a throwaway host
 * activity and default argument values, and the intent that host starts is used. A logged-in
 * session with an empty match list is prepared first, since some screens read them from the
 * session.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.bralevex.android.Harness;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.network.RestApi;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.bralevex.android.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each activity of the manifest opens from the intent its own static starter builds. */
    @Test
    public void everyActivityOpensFromItsStarter() throws Exception {
        StubServer server = Harness.server();
        Member member = server.addMember("walk" + System.nanoTime() + "@mail.test", null, "secret1", "Wally");
        member.filled = true;
        // The session holds the profile from a real login against the stub server, so screens that
        // read the member's profile find one.
        AppSession.getInstance().setPartnerProfile(await(RestApi.get().loginByEmail(member.email, "secret1")));
        // What the matches list leaves in the session before it opens the match search.
        AppSession.getInstance().setMatches(new ArrayList<>());
        Context app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills the activities array with every activity in the app's manifest.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            Class<?> type = Class.forName(info.name);
            Intent intent = starterIntent(type);
            try {
                Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
                // Harness.waitFor is called with a condition that already holds, giving the
                // harness one pass before the next screen opens.
                Harness.waitFor(() -> true);
            } catch (Throwable e) {
                failures.add(type.getSimpleName() + ": " + e);
            }
        }
        // The message joins every failure, so one run reports each screen that could not open.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /**
     * The intent the class's first static starter builds (default arguments), else a plain one.
     * Starters are taken by name, those whose every argument has a default value first.
     */
    private static Intent starterIntent(Class<?> type) throws Exception {
        List<Method> methods = new ArrayList<>(Arrays.asList(type.getDeclaredMethods()));
        // Comparing booleans orders false first, so a starter whose arguments after the first all
        // have defaults, such as (Activity, int, String), sorts before (Activity, Intent);
        // toString breaks ties so the order is stable.
        methods.sort(Comparator.comparing((Method m) -> Arrays.stream(m.getParameterTypes()).skip(1)
                .anyMatch(p -> defaultValue(p) == null)).thenComparing(Method::toString));
        for (Method method : methods) {
            Class<?>[] params = method.getParameterTypes();
            // Only static void methods whose first parameter is Activity or a supertype such as
            // Context are tried as starters.
            if (!Modifier.isStatic(method.getModifiers()) || params.length == 0
                    || !params[0].isAssignableFrom(Activity.class) || method.getReturnType() != void.class) {
                continue;
            }
            Object[] args = new Object[params.length];
            // A fresh host per starter means getNextStartedActivity sees only the intent this call
            // started.
            Activity host = Robolectric.buildActivity(Activity.class).create().get();
            args[0] = host;
            for (int i = 1; i < params.length; i++) {
                // Parameter types without a default are passed as null.
                args[i] = defaultValue(params[i]);
            }
            method.setAccessible(true);
            method.invoke(null, args);
            Intent intent = shadowOf(host).getNextStartedActivity();
            // A starter that starts nothing is skipped and the next one is tried.
            if (intent != null) {
                return intent;
            }
        }
        // With no starter giving an intent, the activity is opened from a bare explicit intent.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Returns a sample argument for each parameter type the starters use, or null when the type
     * has none; the sort above treats null as "no default".
     */
    private static Object defaultValue(Class<?> type) {
        if (type == int.class) return 1;
        if (type == boolean.class) return false;
        if (type == long.class) return 1L;
        if (type == double.class) return 0d;
        if (type == String.class) return "x";
        if (type == int[].class) return new int[]{1, 2, 3};
        if (type == boolean[].class) return new boolean[3];
        if (type == Event.class) return Event.builder().withTitle("Picnic").withDate(new Date()).build();
        if (type == EventInvitation.class) {
            return EventInvitation.builder().withEventTitle("Picnic").withEventDate(new Date()).build();
        }
        return null;
    }
}
