/*
 * Drives the limited-time-offer screen for a filled member without a plan. After the start's
 * screens are drained, startWithOffer is called, the MainActivity it started is built, and the
 * offer intent is picked out of what that activity starts. "View all plans" must start
 * UpgradeActivity. "Start free trial" alone grants nothing and leaves the offer open. Only once
 * storeAnswersPaid feeds a purchase to the offer's billing manager does the offer finish, with the
 * member holding that SKU and ThankYouActivity started.
 */
package com.bralevex.android.upgrade;

import android.app.Activity;
import android.content.Intent;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.LimitedTimeOfferActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.ThankYouActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LimitedTimeOfferTest {

    /**
     * Each call removes one intent from the application's started-activity queue and gives null
     * once it is empty, so the order of calls decides which intent each check sees.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTrialStartsThroughThePurchasePathAndViewPlansOpensUpgrade() throws Exception {
        StubServer server = Harness.server();
        Member member = server.addMember("lto" + System.nanoTime() + "@mail.test", null, "secret1", "Leo");
        member.filled = true;
        MainActivity main = Harness.openMain(member);
        while (next() != null) {
            // screens the start opened
        }

        // As the tutorial's last page returns to MainActivity.
        MainActivity.startWithOffer(main, true);
        // This relies on the MainActivity intent from startWithOffer being first in the freshly
        // drained queue.
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        Harness.waitFor(() -> true);
        Intent intent = next();
        // If the queue runs out before the offer appears, intent ends null and the assertNotNull
        // below fails.
        while (intent != null && !LimitedTimeOfferActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = next(); // the tutorial intro it also opens
        }
        assertNotNull(intent);
        Activity offer = Robolectric.buildActivity(LimitedTimeOfferActivity.class, intent).setup().get();

        offer.findViewById(R.id.btn_view_all_plans).performClick();
        // Taking the Upgrade intent here also keeps it from being mistaken for the ThankYou intent
        // checked at the end.
        assertEquals(UpgradeActivity.class.getName(), next().getComponent().getClassName());

        offer.findViewById(R.id.btn_start_free_trial).performClick();
        Harness.sleep(500);
        Harness.waitFor(() -> true);
        assertFalse(offer.isFinishing());
        // Clicking the trial button alone must not give the member a plan on the server.
        assertNull(member.plan);

        // The offer must be a BaseActivity subclass, because the helper reads a field declared on
        // BaseActivity and Field.get throws on any other object.
        UpgradeTest.storeAnswersPaid(offer, "bralevex_black_monthly");
        Harness.waitFor(offer::isFinishing);
        assertEquals("bralevex_black_monthly", member.plan);
        assertEquals(ThankYouActivity.class.getName(), next().getComponent().getClassName());
    }
}
