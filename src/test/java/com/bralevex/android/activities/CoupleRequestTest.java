/*
 * Checks both answers to a pending couple invitation that the start screen shows to an invited
 * member. The invitation is written straight into the stub server's store, and the invited member
 * signs in through saved preferences. Each test then asserts on the store: accepting links both
 * members as partners and removes the invitation, while declining removes it without setting a
 * partner and clears the registered flag.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;
import com.bralevex.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoupleRequestTest {

    /** The inviter's invitation as couple/code_create leaves it on the server. */
    private static Store.CoupleInvite invite(StubServer server, Member inviter, Member invited) {
        // The fields come from the store's own id and code generators, and the invitation is typed
        // email with the invited member's address as its value.
        Store.CoupleInvite inv = new Store.CoupleInvite();
        inv.id = server.store.nextId();
        inv.code = server.store.newCode();
        inv.inviterId = inviter.id;
        inv.value = invited.email;
        inv.type = "email";
        // The list is changed under the store's monitor, the same lock any other code that
        // synchronizes on the store holds.
        synchronized (server.store) {
            server.store.coupleInvites.add(inv);
        }
        return inv;
    }

    /** The invited member starts the app after registering; the start shows the couple request. */
    private static Activity requestScreen(StubServer server, String inviterName, Member[] invited) {
        Member inviter = server.addMember("inviter" + System.nanoTime() + "@mail.test", null, "secret1", inviterName);
        inviter.filled = true;
        Member member = server.addMember("invited" + System.nanoTime() + "@mail.test", null, "secret1", "Mia");
        member.filled = true;
        // The array is an out-parameter: slot 0 receives the invited member and slot 1 the
        // inviter, and the tests read partner ids through it.
        invited[0] = member;
        invited[1] = inviter;
        invite(server, inviter, member);
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setEmail(member.email);
        prefs.setPassword("secret1");
        prefs.setRegistered(true);
        prefs.setNotificationEnabled(false);
        Activity request = Harness.open(StartTest.startFromLauncher());
        assertEquals(CoupleRequestActivity.class, request.getClass());
        return request;
    }

    @Test
    public void acceptingJoinsTheCoupleAndOpensTheCoupleTutorial() {
        StubServer server = Harness.server();
        Member[] pair = new Member[2];
        Activity request = requestScreen(server, "Ivan", pair);
        // The request text must name the inviter passed to the helper.
        assertTrue(((TextView) request.findViewById(R.id.invite_text)).getText().toString().contains("Ivan"));

        request.findViewById(R.id.confirm).performClick();

        assertEquals(TutorialCoupleActivityNew.class.getName(), Harness.next(request).getComponent().getClassName());
        // The two partner ids must point at each other, and no invitation from the inviter may
        // remain.
        assertEquals(Integer.valueOf(pair[1].id), pair[0].partnerId);
        assertEquals(Integer.valueOf(pair[0].id), pair[1].partnerId);
        assertTrue(server.store.coupleInvites.stream().noneMatch(i -> i.inviterId == pair[1].id));
    }

    @Test
    public void decliningDropsTheInvitationAndOpensMain() {
        StubServer server = Harness.server();
        Member[] pair = new Member[2];
        Activity request = requestScreen(server, "Oleg", pair);

        request.findViewById(R.id.decline).performClick();

        assertEquals(MainActivity.class.getName(), Harness.next(request).getComponent().getClassName());
        assertNull(pair[0].partnerId);
        assertTrue(server.store.coupleInvites.stream().noneMatch(i -> i.inviterId == pair[1].id));
        // Declining also clears the registered flag that the helper set.
        assertFalse(AppPreferences.getInstance(request).isRegistered());
    }
}
