/*
 * Checks that a member on a paid plan is shown no interstitial. It gives a filled member a plan on
 * the harness server, opens the main screen and runs the main looper's clock 200 seconds forward.
 * It then requires the browse fragment's interstitialAd field to be null and no started activity
 * to name AdActivity.
 */
package com.bralevex.android.upgrade;

import android.content.Intent;
import android.os.Looper;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.fragments.SwiperFragment;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void aMemberWithAPlanBrowsesWithoutAds() {
        StubServer server = Harness.server();
        Member member = server.addMember("ad" + System.nanoTime() + "@mail.test", null, "secret1", "Ada");
        member.filled = true;
        member.plan = "bralevex_black_monthly";
        MainActivity main = Harness.openMain(member);
        // The cast throws if the content frame holds another fragment, so the test relies on
        // browse being the screen main opens first.
        SwiperFragment browse = (SwiperFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(browse.isResumed());

        // Past the 180 s countdown after which a free member's interstitial shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Harness.waitFor(() -> true);
        // The field is read by name through reflection, so renaming it in SwiperFragment makes
        // getField throw.
        assertNull(ReflectionHelpers.getField(browse, "interstitialAd"));
        Intent started;
        // This loop takes every intent queued since the app started, so an ad screen opened at any
        // point fails the test.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // String.valueOf turns a null component into "null", so such an intent passes instead
            // of throwing.
            assertTrue(started.toString(), !String.valueOf(started.getComponent()).contains("AdActivity"));
        }
    }
}
