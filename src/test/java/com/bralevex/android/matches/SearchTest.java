/*
 * Checks SearchActivity, reached from the browse screen's toolbar icon. The icon shows only once
 * location permission is granted and GPS has a last known position. Queries go through type, which
 * sets the text and advances the main looper one second before results are awaited. The test
 * covers name search paged ten at a time, a numeric query read as a member id, and the no-result
 * text.
 */
package com.bralevex.android.matches;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SearchActivity;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.LocationTracker;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search members, from the browse screen's search icon. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Types into the search field and lets the screen's pause pass. */
    private static void type(EditText field, String text) {
        field.setText(text);
        // idleFor moves the looper's clock 1000 ms forward and runs the tasks that fall due,
        // including one delayed by the typing pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void searchByNameAndIdPagesInAndShowsNoResult() {
        StubServer server = Harness.server();
        Member amy = MatchesTest.member(server, "Amy");
        // Twelve members named "Ann 1" to "Ann 12" make "ann" span more than one page: 10 rows
        // first, then 12.
        for (int i = 1; i <= 12; i++) MatchesTest.member(server, "Ann " + i);
        Member zed = MatchesTest.member(server, "Zed");

        // Browse shows its search icon once location is allowed and on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The app's LocationTracker is created once and keeps the location manager of that first start.
        LocationManager locations = ReflectionHelpers.getField(LocationTracker.getInstance(), "locationManager");
        // The provider is enabled on the same LocationManager instance the tracker holds, so the
        // tracker sees it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        // A last known GPS fix on that manager lets the app get a location without waiting for
        // updates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = Harness.openMain(amy);
        AppPreferences.getInstance(main).setTutorialShown(8, true);
        View icon = main.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_image_right);
        // The icon turns visible only after the location check passes, so the test waits for it.
        Harness.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        Activity search = Harness.open(Harness.next(main));
        assertEquals(SearchActivity.class, search.getClass());
        EditText field = search.findViewById(R.id.searchEdit);
        ListView list = search.findViewById(R.id.listview);
        TextView text1 = search.findViewById(R.id.text1);

        // A name: the first page of ten, then the rest as the list scrolls to its end.
        type(field, "ann");
        Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Selecting row 9, the last of the first page, reaches the list's end and loads the rest,
        // giving 12 rows.
        list.setSelection(9);
        Harness.waitFor(() -> list.getAdapter().getCount() == 12);

        // A number is a member id.
        type(field, String.valueOf(zed.id));
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Zed", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());

        // Nobody found.
        type(field, "nobody");
        Harness.waitFor(() -> search.getString(R.string.search_fail).equals(text1.getText().toString()));
        assertEquals(search.getString(R.string.search_fail), text1.getText().toString());
        // With no result, the list is hidden and text1 shows search_fail.
        assertEquals(View.GONE, list.getVisibility());
    }
}
