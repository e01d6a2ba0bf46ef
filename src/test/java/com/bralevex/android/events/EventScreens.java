package com.bralevex.android.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.StartTest;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;
import com.schibstedspain.leku.LocationPickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the event tests share: members and events on the server, the signed-in start, following screens. */
final class EventScreens {

    private EventScreens() {
    }

    static Member member(StubServer server, String name) {
        Member m = server.addMember(name.toLowerCase() + System.nanoTime() + "@mail.test", null, "secret1", name);
        m.filled = true;
        return m;
    }

    /** An event of the owner on the server, starting the given number of hours from now. */
    static Store.Event event(StubServer server, Member owner, String title, long hoursFromNow) {
        synchronized (server.store) {
            Store.Event e = new Store.Event();
            e.id = server.store.nextId();
            e.ownerId = owner.id;
            e.title = title;
            e.about = "About " + title;
            e.capacity = 10;
            e.beverages = 1;
            e.lat = 51.5;
            e.lon = -0.12;
            e.date = System.currentTimeMillis() / 1000 + hoursFromNow * 3600;
            e.createdAt = System.currentTimeMillis();
            e.updatedAt = e.createdAt;
            server.store.events.put(e.id, e);
            return e;
        }
    }

    /** The one event the member hosts on the server, or null. */
    static Store.Event eventOf(StubServer server, Member owner) {
        synchronized (server.store) {
            for (Store.Event e : server.store.events.values()) {
                if (e.ownerId == owner.id) return e;
            }
            return null;
        }
    }

    static void invite(StubServer server, Store.Event e, Member guest, int status) {
        synchronized (server.store) {
            Store.Invitation inv = new Store.Invitation();
            inv.memberId = guest.id;
            inv.status = status;
            e.guests.put(guest.id, inv);
        }
    }

    /** The member's stored login, then the app from its launcher up to MainActivity. */
    static MainActivity openMain(Member member) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        // A token stored by an earlier member's start would win over the login.
        prefs.setAuth(null);
        prefs.setNotificationEnabled(false);
        for (int tutorial = 0; tutorial < 12; tutorial++) {
            prefs.setTutorialShown(tutorial, true);
        }
        Intent next = StartTest.startFromLauncher();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Harness.waitFor(() -> true);
        return main;
    }

    /** Taps a row of the side menu. */
    static void drawer(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.navigationDrawer);
        list.performItemClick(null, row, row);
        Harness.waitFor(() -> true);
    }

    /** The next screen the activity started of this type (others, such as tutorials, are skipped), opened. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static Intent started(Activity from, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " was started", next);
        } while (!type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The place typed into the location picker stand-in, returned to the screen as leku does. */
    static void pickPlace(Activity create, String address, String latitude, String longitude) {
        create.findViewById(R.id.address).performClick();
        Intent request = started(create, LocationPickerActivity.class);
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, request).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup form = (ViewGroup) scroll.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(address);
        ((EditText) form.getChildAt(1)).setText(latitude);
        ((EditText) form.getChildAt(2)).setText(longitude);
        ((ViewGroup) form.getChildAt(3)).getChildAt(1).performClick();
        shadowOf(create).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
