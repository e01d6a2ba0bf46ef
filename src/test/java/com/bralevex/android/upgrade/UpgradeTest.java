/*
 * Checks that choosing a plan grants nothing until Play Billing reports a purchase. The test opens
 * the main screen and drains the activities the start opened. It opens another member's profile
 * and taps the ping button, which must start UpgradeActivity, then picks a card and presses the
 * button. At that point the screen stays open, the member has no plan and nothing is started. The
 * shared helper storeAnswersPaid then reaches the activity's billing manager by reflection and
 * hands it a purchase, as the store's callback would. After that the screen finishes, the server
 * holds the SKU, ThankYouActivity starts and the session's half-year feature is active.
 */
package com.bralevex.android.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.BaseActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.ThankYouActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.utils.billing.BillingManager;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /** What Play Billing hands the app once the store has charged for the plan. */
    static void storeAnswersPaid(Activity activity, String sku) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so the lookup names
        // BaseActivity, not the activity's own subclass.
        Field field = BaseActivity.class.getDeclaredField("billingManager");
        // setAccessible lets the reflective read succeed whatever access the field is declared
        // with.
        field.setAccessible(true);
        // productId and purchaseToken both come from sku, so each SKU gives its own token. The
        // listener is called with response code 0, which Play Billing defines as OK.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.bralevex.android\",\"productId\":\""
                + sku + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + sku
                + "\",\"autoRenewing\":true,\"acknowledged\":false}", "signature");
        ((BillingManager) field.get(activity)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        Harness.waitFor(() -> true);
    }

    @Test
    public void choosingAPlanIsUnpaidUntilTheStoreAnswersThenTheServerGrantsIt() throws Exception {
        StubServer server = Harness.server();
        Member member = server.addMember("up" + System.nanoTime() + "@mail.test", null, "secret1", "Uma");
        member.filled = true;
        member.trialAvailable = false;
        MainActivity main = Harness.openMain(member);
        // An empty loop that drains the queue, so the intent checks below see only what this
        // test's clicks start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the start opened
        }

        // A poke without a plan: the server answers 402 and the profile opens the upgrade screen.
        Member other = server.addMember("po" + System.nanoTime() + "@mail.test", null, "secret1", "Poppy");
        other.filled = true;
        // The profile is built from only an id, so the name check below shows the screen has
        // loaded it from the server.
        UserProfileActivity.startProfile(main, UserProfile.builder().id(other.id).build(), false, true);
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Harness.waitFor(() -> profile.findViewById(R.id.userName) != null
                && "Poppy".equals(((TextView) profile.findViewById(R.id.userName)).getText().toString()));
        profile.findViewById(R.id.pingButton).performClick();
        // peek waits for a started activity without taking it, leaving it for the next line to
        // remove.
        Harness.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        // The test waits for the plan container to show before clicking into it.
        Harness.waitFor(() -> upgrade.findViewById(R.id.container).getVisibility() == View.VISIBLE);

        upgrade.findViewById(R.id.card2).performClick();
        upgrade.findViewById(R.id.button).performClick();
        Harness.sleep(500);
        Harness.waitFor(() -> true);
        // The billing stand-in cannot reach a store: unpaid, nothing granted.
        assertFalse(upgrade.isFinishing());
        assertNull(member.plan);
        // No activity may start before the purchase arrives, ThankYou included.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        storeAnswersPaid(upgrade, "bralevex_black_half_yearly");
        Harness.waitFor(upgrade::isFinishing);
        assertEquals("bralevex_black_half_yearly", member.plan);
        assertEquals(ThankYouActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The grant must also reach the AppSession singleton's feature flags, not only the
        // server's member record.
        assertTrue(AppSession.getInstance().getFeatures().isHalfYearActive());
    }
}
