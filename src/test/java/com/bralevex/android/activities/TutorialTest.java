/*
 * Takes a filled member who has not seen the tutorial from the launcher to Main, which opens the
 * how-to tutorial, and checks paging through it. The shared helper gives Main a second of
 * main-looper time to start the tutorial and returns the tutorial screen. One test pages to the
 * end and back to Main, the other checks the Previous button.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** A filled-in member who has not seen the tutorial starts the app; Main opens the tutorial. */
    private static Activity tutorialShownByMain(String name) {
        StubServer server = Harness.server();
        Member member = server.addMember("tut" + System.nanoTime() + "@mail.test", null, "secret1", name);
        member.filled = true;
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        // A stored notification answer lets the start go straight to Main without the notification
        // question.
        prefs.setNotificationEnabled(false);

        Activity main = Harness.open(StartTest.startFromLauncher());
        assertEquals(MainActivity.class, main.getClass());
        // One second of main-looper time lets Main start the tutorial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity tutorial = Harness.open(Harness.next(main));
        assertEquals(TutorialActivity.class, tutorial.getClass());
        return tutorial;
    }

    /** Main shows the how-to tutorial to a member who has not seen it; its last page leads back to Main. */
    @Test
    public void mainOpensTheTutorialWhichPagesThroughToMain() {
        Activity tutorial = tutorialShownByMain("Tara");
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

        // Harness.ownView is used for Next, so the button taken is one of the tutorial's own
        // views.
        Button next = Harness.ownView(tutorial, R.id.next);
        next.performClick();
        next.performClick();
        assertEquals(tutorial.getString(R.string.play), next.getText().toString());
        next.performClick();

        Intent back = Harness.next(tutorial);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // Reaching the end records tutorial pages 4, 5 and 6 as shown.
        assertTrue(prefs.isTutorialShown(4) && prefs.isTutorialShown(5) && prefs.isTutorialShown(6));
    }

    /** After Next, Previous is offered and steps back a page. */
    @Test
    public void previousStepsBackAPage() {
        Activity tutorial = tutorialShownByMain("Pia");
        Button next = Harness.ownView(tutorial, R.id.next);
        Button previous = Harness.ownView(tutorial, R.id.previous);
        ViewPager pager = Harness.ownView(tutorial, R.id.viewPager);

        next.performClick();
        // Previous must be visible once the pager has left page 0.
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        // One Next and one Previous bring the pager back to item 0.
        assertEquals(0, pager.getCurrentItem());
    }
}
