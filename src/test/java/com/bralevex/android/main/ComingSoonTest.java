/*
 * Checks that the coming-soon content shows the same two feature pages wherever it appears. It is
 * tested as the fragment a drawer row places in the main screen, in two standalone activities, and
 * in an activity recreated from saved state. titles asserts that the pager's adapter has two
 * pages, then collects the titles of the page views the pager holds into a set, so page order does
 * not matter.
 */
package com.bralevex.android.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.ComingSoonActivity;
import com.bralevex.android.activities.EyeSpyActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.fragments.ComingSoonFragment;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ComingSoonTest {

    /** The feature titles on the pages of the screen's pager. */
    private static Set<String> titles(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.comingSoonPager);
        // Pager children are only the page views already created. With two pages and ViewPager's
        // default offscreen limit of one, both are attached once laid out.
        assertEquals(2, pager.getAdapter().getCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.featureTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void comingSoonPagesFromTheDrawerAndTheirOwnScreens() {
        StubServer server = Harness.server();
        Member me = MainStart.member(server, "Cody");
        ActivityController<MainActivity> controller = MainStart.start(me);
        MainActivity main = controller.get();
        ((ListView) main.findViewById(R.id.navigationDrawer)).performItemClick(null, 9, 9);
        MainStart.idle(Duration.ofMillis(500));
        // Row 9 of this member's drawer puts the coming-soon fragment in the content frame once
        // the half-second idle has run its transaction.
        assertEquals(ComingSoonFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
        Set<String> expected = new HashSet<>();
        expected.add(main.getString(R.string.comin_soon_title3));
        expected.add(main.getString(R.string.comin_soon_title4));
        assertEquals(expected, titles(main));
        controller.pause().stop();

        for (Class<? extends Activity> screen : java.util.Arrays.asList(ComingSoonActivity.class, EyeSpyActivity.class)) {
            Intent intent = new Intent(main, screen);
            // A non-null result shows the activity is declared and resolvable before it is built.
            assertNotNull(intent.resolveActivity(main.getPackageManager()));
            Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            // Lets the new activity's pager lay out its pages before the titles are read.
            MainStart.idle(Duration.ofMillis(300));
            assertEquals(expected, titles(opened));
        }
    }

    @Test
    public void recreatedComingSoonScreenKeepsOnePagerWithItsPages() {
        Harness.server();
        // Restored from the saved state, as after a rotation or a process restore.
        Bundle state = new Bundle();
        // The first instance is paused and stopped before its state is saved, and the bundle then
        // seeds a new instance.
        Robolectric.buildActivity(ComingSoonActivity.class).setup().pause().stop().saveInstanceState(state);
        ComingSoonActivity again = Robolectric.buildActivity(ComingSoonActivity.class).setup(state).get();
        // Waits until the restored pager has created both page views.
        MainStart.until(() -> ((ViewPager) again.findViewById(R.id.comingSoonPager)).getChildCount() == 2);
        // Exactly one fragment must exist after the restore; a second copy added on top of the
        // restored one would fail here.
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        Set<String> expected = new HashSet<>();
        expected.add(again.getString(R.string.comin_soon_title3));
        expected.add(again.getString(R.string.comin_soon_title4));
        assertEquals(expected, titles(again));
    }
}
