/*
 * Tests the REST client against the in-process stub server: each test adds members to the server,
 * calls RestApi and checks both the returned models and the shared AppSession. A login replaces
 * the session's token, so every later call runs as whoever logged in last, and the couple test
 * depends on that order.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.UserProfile;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

import static com.bralevex.android.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestApiTest {

    private StubServer server;
    private Member ann;

    @Before
    public void setUp() {
        server = com.bralevex.android.Harness.server();
        // The nanoTime string keeps each run's email and phone distinct on the shared server; a
        // tag ending in 9012345 gives the phone "+15559012345" from its last seven digits.
        String tag = String.valueOf(System.nanoTime());
        ann = server.addMember("ann" + tag + "@mail.test", "+1555" + tag.substring(tag.length() - 7), "secret1", "Ann");
    }

    @Test
    public void loginByEmailStoresTokenAndProfileAndLaterCallsCarryIt() {
        UserProfile profile = await(RestApi.get().loginByEmail(ann.email, "secret1"));

        assertEquals(ann.id, profile.getId());
        // The session must hold the token the server issued for ann, and getOwnProfile returning
        // ann's id shows that later calls send it.
        assertEquals(server.tokenOf(ann.id), AppSession.getInstance().getToken());
        assertEquals("Ann", AppSession.getInstance().getProfile().getName());
        assertEquals(ann.id, await(RestApi.get().getOwnProfile()).getId());
    }

    @Test
    public void wrongPasswordGives422() {
        AssertionError error = assertThrows(AssertionError.class,
                () -> await(RestApi.get().loginByEmail(ann.email, "wrong-password")));
        // await is expected to report a failed call as an AssertionError whose cause is retrofit's
        // HttpException; the cast fails if the cause is anything else.
        assertEquals(422, ((HttpException) error.getCause()).code());
    }

    @Test
    public void loginByPhoneChecksThePassword() {
        assertEquals(ann.id, await(RestApi.get().loginByPhone(ann.phone, "secret1")).getId());
        AssertionError error = assertThrows(AssertionError.class,
                () -> await(RestApi.get().loginByPhone(ann.phone, "nope123")));
        assertEquals(422, ((HttpException) error.getCause()).code());
    }

    @Test
    public void featuresAndCoupleInvitationMapWhatTheServerHolds() {
        Member bob = server.addMember("bob" + ann.id + "@mail.test", null, "secret2", "Bob");
        // The plan is set on the server before bob logs in, so the getFeatures call below reads
        // it.
        bob.plan = "bralevex_black_monthly";
        await(RestApi.get().loginByEmail(bob.email, "secret2"));
        AppSession.UserSessionFeatures features = await(RestApi.get().getFeatures());
        assertTrue(features.hasAnyPlan());
        // This runs as bob, whose login is the session's latest, and sends the invitation to ann's
        // email.
        await(RestApi.get().initiateCoupleCreation(ann.email, true));

        // Logging in as ann replaces bob's token, so the features and invitation checks below are
        // ann's and the invitation found is bob's.
        await(RestApi.get().loginByEmail(ann.email, "secret1"));
        assertFalse(await(RestApi.get().getFeatures()).hasAnyPlan());
        CheckForCoupleInvitationResult invitation = await(RestApi.get().checkForCoupleInvitation());
        assertTrue(invitation.isComplete());
        assertEquals("Bob", invitation.getUserProfile().getName());
    }
}
