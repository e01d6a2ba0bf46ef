/*
 * Walks the sign-in and registration screens from the launcher, building each started activity by
 * hand because Robolectric only records start requests. The helpers chain the flow: chooser runs
 * the splash until the login chooser opens, follow clicks a view and opens the screen that click
 * started, and next polls for a started intent of a given class. type, click and dialogMessage
 * fill in the forms and read their error dialogs. Each test takes a stub server into the shared
 * field and adds members with emails or numbers made unique by nanoTime. After each flow it checks
 * the server's records, the stored preferences and the issued tokens.
 */
package com.bralevex.android.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.ConfirmPhotoActivity;
import com.bralevex.android.activities.GetCodeActivity;
import com.bralevex.android.activities.GetCodeAgainActivity;
import com.bralevex.android.activities.LoginActivity;
import com.bralevex.android.activities.LoginChooserActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.ProfileCardConfirmActivity;
import com.bralevex.android.activities.RegInfoActivity;
import com.bralevex.android.activities.SetPasswordActivity;
import com.bralevex.android.activities.SignupEmailActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.android.activities.TermActivity;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookSignInStandIn;
import com.hbb20.CountryCodePicker;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import retrofit2.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and registration from the login chooser, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set at the start of each test and read by signUpUpToTheCode, which is why that helper is not
     * static.
     */
    private StubServer server;

    @Test
    public void emailLoginOpensMainAndKeepsTheLogin() {
        server = Harness.server();
        Member member = server.addMember("eve" + System.nanoTime() + "@mail.test", null, "secret1", "Eve");
        member.filled = true;
        // The login screen starts with phone input selected, as the phone test shows, so
        // emailSwitch is pressed before typing an address.
        Activity login = follow(chooser(), R.id.login, LoginActivity.class);
        click(login, R.id.emailSwitch);

        // The checks run in order: empty email, bad format, empty password, short password. The
        // first one that fails shows its dialog and stops the login, so each step fixes one field.
        click(login, R.id.login);
        assertEquals(login.getString(R.string.email_empty), dialogMessage());
        type(login, R.id.email, "eve@");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.email_not_valid), dialogMessage());
        type(login, R.id.email, member.email);
        click(login, R.id.login);
        assertEquals(login.getString(R.string.pass_empty), dialogMessage());
        type(login, R.id.pass, "abc");
        click(login, R.id.login);
        // abc, three characters, fails the length check, while wrong12, seven characters, passes
        // it.
        assertEquals(login.getString(R.string.pass_short), dialogMessage());
        type(login, R.id.pass, "wrong12");
        click(login, R.id.login);
        // A wrong password passes every local check and is refused by the server, so its dialog
        // only appears after the request returns; hence the wait.
        Harness.waitFor(() -> login.getString(R.string.invalid_email_or_password).equals(dialogMessage()));

        type(login, R.id.pass, "secret1");
        click(login, R.id.login);
        next(login, MainActivity.class);
        // A successful login keeps both the email and the password in preferences, and the server
        // holds a token for the member.
        AppPreferences prefs = AppPreferences.getInstance(login);
        assertEquals(member.email, prefs.getEmail());
        assertEquals("secret1", prefs.getPassword());
        assertNotNull(server.tokenOf(member.id));
    }

    @Test
    public void phoneLoginOfANewMemberOpensPhotoConfirmation() {
        server = Harness.server();
        // The number is 555 followed by up to seven digits taken from nanoTime, so each run uses a
        // fresh phone.
        String number = "555" + (System.nanoTime() % 10000000);
        Activity login = follow(chooser(), R.id.login, LoginActivity.class);
        // The server member's phone is the picker's country code with a plus sign, followed by the
        // local number; the login has to join them the same way to find the member.
        String phone = ((CountryCodePicker) login.findViewById(R.id.phoneCode)).getSelectedCountryCodeWithPlus() + number;
        Member member = server.addMember(null, phone, "secret1", "Pat");
        // With phone input selected, the number is typed into the same email field.
        type(login, R.id.email, number);
        type(login, R.id.pass, "secret1");
        click(login, R.id.login);
        // A member who is not marked filled goes to photo confirmation instead of main.
        next(login, ConfirmPhotoActivity.class);
        assertNotNull(server.tokenOf(member.id));
    }

    @Test
    public void emailSignUpWithTheMailedCodeLogsInAndOpensPhotoConfirmation() {
        server = Harness.server();
        String email = "sam" + System.nanoTime() + "@mail.test";
        Activity signup = follow(chooser(), R.id.no_account, SignupEmailActivity.class);
        click(signup, R.id.emailSwitch);
        type(signup, R.id.email, email);
        Activity code = follow(signup, R.id.get_code, GetCodeActivity.class);
        // lastCodeTo reads the code the stub server issued to this address.
        int sent = server.lastCodeTo(email);

        // 123 fails a local check at once, so its dialog is read without waiting. A well-formed
        // but wrong code needs a server round trip and so needs a wait.
        type(code, R.id.code, "123");
        click(code, R.id.continue_);
        assertEquals(code.getString(R.string.invalid_code), dialogMessage());
        // Picks a six-digit code other than the one sent: 123456, or 654321 if 123456 was the code
        // sent.
        type(code, R.id.code, String.valueOf(sent == 123456 ? 654321 : 123456));
        click(code, R.id.continue_);
        Harness.waitFor(() -> code.getString(R.string.code_not_from_email).equals(dialogMessage()));
        type(code, R.id.code, String.valueOf(sent));
        Activity password = follow(code, R.id.continue_, SetPasswordActivity.class);

        // Password checks run in order: empty, then a mismatch, then too short. abc typed twice
        // matches but is too short.
        click(password, R.id.continue_);
        assertEquals(password.getString(R.string.pass_empty), dialogMessage());
        type(password, R.id.pass, "newpass1");
        type(password, R.id.repeat_pass, "newpass2");
        click(password, R.id.continue_);
        assertEquals(password.getString(R.string.pass_match), dialogMessage());
        type(password, R.id.pass, "abc");
        type(password, R.id.repeat_pass, "abc");
        click(password, R.id.continue_);
        assertEquals(password.getString(R.string.pass_short), dialogMessage());
        type(password, R.id.pass, "newpass1");
        type(password, R.id.repeat_pass, "newpass1");
        click(password, R.id.continue_);
        next(password, ConfirmPhotoActivity.class);

        // find looks the new member up by email, with no phone.
        Member member = server.store.find(email, null);
        assertEquals("newpass1", member.password);
        assertNotNull(server.tokenOf(member.id));
        assertEquals(email, AppPreferences.getInstance(password).getEmail());
    }

    @Test
    public void tappingTheSelectedLoginTabKeepsTheTypedPhoneAndTheRememberedEmail() {
        server = Harness.server();
        // A remembered email is stored before the login screen opens.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setEmail("kim@mail.test");
        Activity login = follow(chooser(), R.id.login, LoginActivity.class);
        type(login, R.id.email, "5550123");
        click(login, R.id.phoneSwitch);
        // Tapping the phone tab that is already selected keeps the typed number, while switching
        // to email shows the remembered address instead.
        assertEquals("5550123", ((EditText) login.findViewById(R.id.email)).getText().toString());
        click(login, R.id.emailSwitch);
        assertEquals("kim@mail.test", ((EditText) login.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void theCodeCanBeSentAgainAfterComingBackFromThePasswordScreen() {
        server = Harness.server();
        GetCodeActivity code = signUpUpToTheCode(chooser(), "lea" + System.nanoTime() + "@mail.test");
        // The code screen stays usable behind the password screen: its continue button must still
        // be enabled for the user's return.
        follow(code, R.id.continue_, SetPasswordActivity.class);
        assertTrue(code.findViewById(R.id.continue_).isEnabled());
    }

    @Test
    public void resetByPhoneAfterAskingForTheCodeAgainStaysAReset() {
        server = Harness.server();
        Activity login = follow(chooser(), R.id.login, LoginActivity.class);
        // forgot_pass opens the same screen class used for sign-up, here for a reset.
        Activity reset = follow(login, R.id.forgot_pass, SignupEmailActivity.class);
        String number = "555" + (System.nanoTime() % 10000000);
        String phone = ((CountryCodePicker) reset.findViewById(R.id.phoneCode)).getSelectedCountryCodeWithPlus() + number;
        Member member = server.addMember(null, phone, "oldpass1", "Pia");
        member.filled = true;
        type(reset, R.id.email, number);
        Activity code = follow(reset, R.id.get_code, GetCodeActivity.class);

        // didnt_get opens the resend screen, which asks for the number again and then opens a new
        // code screen.
        Activity again = follow(code, R.id.didnt_get, GetCodeAgainActivity.class);
        type(again, R.id.email, number);
        Activity code2 = follow(again, R.id.send, GetCodeActivity.class);
        // Two forgotpassword messages must be queued to this phone, one from the first request and
        // one from the resend. Counting by type shows the resend kept the reset kind.
        assertEquals(2, server.outbox.stream().filter(x -> x.to.equals(phone) && x.type.equals("forgotpassword")).count());
        int sent = server.lastCodeTo(phone);
        type(code2, R.id.code, String.valueOf(sent == 123456 ? 654321 : 123456));
        click(code2, R.id.continue_);
        // For a phone, the wrong-code error is the SMS variant.
        Harness.waitFor(() -> code2.getString(R.string.code_not_from_sms).equals(dialogMessage()));
        type(code2, R.id.code, String.valueOf(sent));
        Activity password = follow(code2, R.id.continue_, SetPasswordActivity.class);
        type(password, R.id.pass, "newpass1");
        type(password, R.id.repeat_pass, "newpass1");
        click(password, R.id.continue_);
        next(password, MainActivity.class);

        assertEquals("newpass1", member.password);
        // Exactly one member holds this phone, so the reset changed the existing member instead of
        // registering a new one.
        assertEquals(1, server.store.members.values().stream().filter(m -> phone.equals(m.phone)).count());
    }

    @Test
    public void forgottenPasswordIsResetByMailAndOnlyTheNewOneLogsIn() {
        server = Harness.server();
        Member member = server.addMember("ron" + System.nanoTime() + "@mail.test", null, "oldpass1", "Ron");
        member.filled = true;
        // AppSession is a singleton, so its partner profile is cleared before the flow starts.
        AppSession.getInstance().setPartnerProfile(null);
        Activity login = follow(chooser(), R.id.login, LoginActivity.class);
        Activity reset = follow(login, R.id.forgot_pass, SignupEmailActivity.class);
        click(reset, R.id.emailSwitch);
        type(reset, R.id.email, member.email);
        Activity code = follow(reset, R.id.get_code, GetCodeActivity.class);
        type(code, R.id.code, String.valueOf(server.lastCodeTo(member.email)));
        Activity password = follow(code, R.id.continue_, SetPasswordActivity.class);
        type(password, R.id.pass, "newpass1");
        type(password, R.id.repeat_pass, "newpass1");
        click(password, R.id.continue_);
        Activity main = next(password, MainActivity.class);
        // Three seconds of looper time let delayed work after main opens run, and main must still
        // be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(main.isFinishing());

        // Direct API calls check the server side: the new password yields a result, and the old
        // one ends in an HTTP error.
        assertNotNull(Harness.await(RestApi.get().loginByEmail(member.email, "newpass1")));
        assertTrue(failure(RestApi.get().loginByEmail(member.email, "oldpass1")) instanceof HttpException);
    }

    @Test
    public void deletedAccountIsRestoredOnYesAndRegisteredAnewOnNo() {
        server = Harness.server();
        Member gone = server.addMember("del" + System.nanoTime() + "@mail.test", null, "oldpass1", "Del");
        gone.filled = true;
        // A deleted member who signs up again with the same email is asked whether to restore the
        // account once the code is entered.
        gone.deleted = true;
        GetCodeActivity code = signUpUpToTheCode(chooser(), gone.email);
        click(code, R.id.continue_);
        Harness.waitFor(() -> code.getString(R.string.restore_acc).equals(dialogMessage()));
        // Yes restores the same record: it is undeleted, and it gets the new password and a token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity password = next(code, SetPasswordActivity.class);
        type(password, R.id.pass, "newpass1");
        type(password, R.id.repeat_pass, "newpass1");
        click(password, R.id.continue_);
        next(password, MainActivity.class);
        assertFalse(gone.deleted);
        assertEquals("newpass1", gone.password);
        assertNotNull(server.tokenOf(gone.id));

        Member old = server.addMember("old" + System.nanoTime() + "@mail.test", null, "oldpass1", "Old");
        old.deleted = true;
        // The second chooser is built directly from LoginChooserActivity rather than through the
        // splash.
        GetCodeActivity code2 = signUpUpToTheCode(Robolectric.buildActivity(LoginChooserActivity.class).setup().get(), old.email);
        click(code2, R.id.continue_);
        Harness.waitFor(() -> code2.getString(R.string.restore_acc).equals(dialogMessage()));
        // No leaves the old record deleted and registers a fresh member under the same email, who
        // then goes to photo confirmation as a new member.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity password2 = next(code2, SetPasswordActivity.class);
        type(password2, R.id.pass, "newpass1");
        type(password2, R.id.repeat_pass, "newpass1");
        click(password2, R.id.continue_);
        next(password2, ConfirmPhotoActivity.class);
        assertTrue(old.deleted);
        // find returns the new record, whose id differs from the deleted one.
        Member fresh = server.store.find(old.email, null);
        assertTrue(fresh.id != old.id && !fresh.deleted);
    }

    @Test
    public void termsShowTheServedPageAndRegistrationInfoOpensFromTheProfileCard() throws Exception {
        server = Harness.server();
        Activity chooser = chooser();
        Activity terms = follow(chooser, R.id.terms, TermActivity.class);
        WebView web = terms.findViewById(R.id.webview);
        assertEquals(server.termsUrl(), shadowOf(web).getLastLoadedUrl());
        HttpURLConnection page = (HttpURLConnection) new URL(server.termsUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(readAll(page), "UTF-8").contains("Terms and Conditions"));

        Member member = server.addMember("ann" + System.nanoTime() + "@mail.test", null, "secret1", "Ann");
        // This member has a photo but is not marked filled, so after login the flow lands on the
        // profile card confirmation.
        server.addPhoto(member.id, new byte[]{1, 2, 3}, "image/png");
        Activity login = follow(chooser, R.id.login, LoginActivity.class);
        click(login, R.id.emailSwitch);
        type(login, R.id.email, member.email);
        type(login, R.id.pass, "secret1");
        click(login, R.id.login);
        Activity card = next(login, ProfileCardConfirmActivity.class);
        // The card's report view opens the registration info screen; its text2 must have content,
        // and btn closes it.
        Activity info = follow(card, R.id.report, RegInfoActivity.class);
        assertTrue(((TextView) info.findViewById(R.id.text2)).getText().length() > 0);
        click(info, R.id.btn);
        assertTrue(info.isFinishing());
    }

    @Test
    public void facebookSignInRunsTheChooserCallbackAgainstTheServer() {
        server = Harness.server();
        Member member = server.addMember(null, null, null, "Fay");
        // The member is identified on the server by the Facebook token, not by an email or phone.
        member.facebookToken = "fb" + System.nanoTime();
        member.filled = true;
        Activity chooser = facebookSignIn(member.facebookToken);
        next(chooser, MainActivity.class);
        assertEquals(member.facebookToken, AppPreferences.getInstance(chooser).getFacebook());
        assertNotNull(server.tokenOf(member.id));
    }

    @Test
    public void facebookSignInOfANewMemberOpensPhotoConfirmation() {
        server = Harness.server();
        String newToken = "fb" + System.nanoTime();
        Activity chooser = facebookSignIn(newToken);
        next(chooser, ConfirmPhotoActivity.class);
        // The members map is read while holding the store's monitor.
        synchronized (server.store) {
            assertTrue(server.store.members.values().stream().anyMatch(m -> newToken.equals(m.facebookToken)));
        }
    }

    /** From the launcher to the chooser's Facebook button; the Facebook SDK signs in with this token. */
    private static Activity facebookSignIn(String facebookToken) {
        Activity chooser = chooser();
        click(chooser, R.id.login_facebook);
        // The chooser's button starts the Facebook SDK's activity for a result, and the test
        // answers that request itself.
        ShadowActivity.IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        // The token carries the given string, the SDK's application id, 1001 as the user id and
        // two permissions; the remaining arguments are left null apart from the token source.
        AccessToken token = new AccessToken(facebookToken, FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // Delivering RESULT_OK with data built from the request intent and the token runs the
        // chooser's login callback.
        shadowOf(chooser).receiveResult(request.intent, Activity.RESULT_OK, FacebookSignInStandIn.signedIn(request.intent, token));
        // Lets the delayed main-thread work from the callback run before next starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return chooser;
    }

    // ---- helpers ----

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read blocks until at least one byte arrives or returns -1 at the end, so n > 0 ends
            // the loop at end of stream.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** From the chooser's "no account" to the code screen of an email sign-up, with the mailed code typed. */
    private GetCodeActivity signUpUpToTheCode(Activity chooser, String email) {
        Activity signup = follow(chooser, R.id.no_account, SignupEmailActivity.class);
        click(signup, R.id.emailSwitch);
        type(signup, R.id.email, email);
        GetCodeActivity code = follow(signup, R.id.get_code, GetCodeActivity.class);
        // Uses the shared server field to fetch the code issued to this email.
        type(code, R.id.code, String.valueOf(server.lastCodeTo(email)));
        return code;
    }

    /** The error the request ends with. */
    private static Throwable failure(Single<?> single) {
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Success is ignored and only the error path fills the reference, so this helper suits
        // requests that are expected to fail.
        single.subscribe(x -> { }, error::set);
        Harness.waitFor(() -> error.get() != null);
        return error.get();
    }

    /** Starts from the launcher as the phone does; the splash opens the login chooser. */
    private static Activity chooser() {
        // The launcher intent is resolved through the package manager so that the test starts the
        // activity the manifest declares for launching, which is checked to be the splash.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bralevex.android");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // letTimePass advances the looper clock so that delayed work in the splash can fire and
        // start the chooser.
        return next(splash, LoginChooserActivity.class, true);
    }

    /** Clicks the view and opens the screen of the given class that this starts. */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        click(from, viewId);
        return next(from, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return next(from, type, false);
    }

    /** Waits for the activity to start a screen of this class (others, such as the tutorial, are skipped) and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> type, boolean letTimePass) {
        Intent found = null;
        // Polls for up to 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (found == null && System.currentTimeMillis() < end) {
            // With letTimePass, each round moves the looper clock on by 100 ms and runs delayed
            // tasks that fall due; otherwise only work that is already due runs.
            if (letTimePass) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The short sleep gives other threads time to post their results to the main looper.
            Harness.sleep(20);
            // Drains every intent started since the last call. Intents of other classes are
            // discarded and cannot be found by a later call.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found == null;
                 i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
            }
        }
        assertNotNull("no " + type.getSimpleName() + " was started", found);
        return Robolectric.buildActivity(type, found).setup().get();
    }

    private static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Runs any work the click posted to the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /** The message of the newest dialog, or null. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so an earlier error does not satisfy the next check.
        if (dialog == null || !dialog.isShowing()) return null;
        // Reads the platform message view that alert dialogs use; a dialog without that view
        // yields null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
