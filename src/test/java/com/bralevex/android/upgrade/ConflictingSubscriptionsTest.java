/*
 * Couples two filled members on the harness server and gives each a different plan. It opens the
 * main screen as the first member, waits for a dialog message naming the partner's annual plan as
 * the bigger one, and checks that the dialog leaves the main screen running.
 */
package com.bralevex.android.upgrade;

import com.bralevex.android.Harness;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConflictingSubscriptionsTest {

    @Test
    public void bothPartnersWithAPlanSeeTheCheckSubscriptionsDialog() {
        StubServer server = Harness.server();
        // The name "Cleo" and both plan names appear in the expected message, so any change here
        // must change that string too.
        Member me = server.addMember("cs" + System.nanoTime() + "@mail.test", null, "secret1", "Cleo");
        Member partner = server.addMember("cp" + System.nanoTime() + "@mail.test", null, "secret1", "Paul");
        me.filled = true;
        partner.filled = true;
        server.makeCouple(me.id, partner.id);
        me.plan = "bralevex_black_monthly";
        partner.plan = "bralevex_black_annually";

        MainActivity main = Harness.openMain(me);

        // The partner's plan is the bigger one (couple/check-subscriptions: result 2).
        Harness.waitFor(() -> "Cleo, your partner already has the Bralevex Black Annually plan, which is bigger than yours."
                .equals(Harness.dialogMessage()));
        // This re-asserts the message after the wait, so a mismatch is reported with both strings.
        assertEquals("Cleo, your partner already has the Bralevex Black Annually plan, which is bigger than yours.",
                Harness.dialogMessage());
        assertEquals(false, main.isFinishing());
    }
}
