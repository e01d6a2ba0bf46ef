/*
 * Tests the invite-friends screen, with a fake contacts provider feeding phone rows and the SIM
 * country set to gb. start() must run before openInvite, so the provider and country exist when
 * the screen queries contacts. openInvite goes through the drawer header's invite button, the
 * intro dialog and the READ_CONTACTS grant to the contacts list. The tests then select contacts,
 * filter them and switch tabs, and check the JSON the stub server received. That covers normalized
 * numbers, error dialogs, anonymous invites, the mailto intent, and the locale standing in for an
 * empty SIM country.
 */
package com.bralevex.android.invite;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.InviteActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /** The phone's contacts provider: keeps the phone rows the run inserts and answers queries on them. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows in insert order until the first query, which sorts this list in place.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores selection, arguments and sort order, and always sorts by display name: Zoe
         * Quinn, Dan Brown, Anna Bell come back as Anna, Dan, Zoe. _ID is the 1-based position
         * after sorting; other columns come from the stored values.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            rows.sort((a, b) -> a.getAsString(Phone.DISPLAY_NAME).compareTo(b.getAsString(Phone.DISPLAY_NAME)));
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].equals(Phone._ID) ? rows.indexOf(row) + 1 : row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return Phone.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Goes through the app's ContentResolver, so the row reaches Contacts only once start() has
     * registered it.
     */
    private static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** The drawer header's invite button opens the invite screen with the AppsFlyer link; the intro is passed. */
    private static InviteActivity openInvite(Member member, boolean dontShowAgain, int contacts) {
        MainActivity main = Harness.openMain(member);
        // Drains every intent the start opened, so the intent read after the invite tap is the one
        // that tap started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the start opened
        }
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        View header = drawer.getChildAt(0);
        header.findViewById(R.id.menuInviteButton).performClick();
        Intent intent = Harness.next(main);
        assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getStringExtra("InviteActivity.extra_link"));
        InviteActivity invite = (InviteActivity) Harness.open(intent);

        // The intro shows first; clicking it when dontShowAgain is set disables it for later, as
        // the first test checks through isInviteDialogDisabled.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.dialog).getVisibility());
        if (dontShowAgain) {
            invite.findViewById(R.id.dialog).performClick();
        }
        invite.findViewById(R.id.start_btn).performClick();
        assertEquals(View.GONE, invite.findViewById(R.id.dialog).getVisibility());

        // The system asks for READ_CONTACTS; the member allows it.
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(invite).getLastRequestedPermission().requestedPermissions[0]);
        // Grants the permission and delivers the result callback itself, since no system dialog
        // runs under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        invite.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ListView list = invite.findViewById(R.id.listview);
        // contacts is the number of rows expected once the list has loaded.
        Harness.waitFor(() -> list.getAdapter().getCount() == contacts);
        return invite;
    }

    private static StubServer start() {
        StubServer server = Harness.server();
        // Registers the fake under the ContactsContract authority so that Phone.CONTENT_URI
        // queries reach it; the gb SIM country supplies 44 for local numbers.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        return server;
    }

    /**
     * Scans from the newest message back; null if nothing of that kind arrived.
     */
    private static JsonNode lastReceived(StubServer server, String kind) {
        for (int i = server.store.received.size() - 1; i >= 0; i--) {
            if (kind.equals(server.store.received.get(i).get("kind").asText())) return server.store.received.get(i);
        }
        return null;
    }

    @Test
    public void contactsFilteredAndChosenAreInvitedByPhone() {
        StubServer server = start();
        // Adds the member directly, since the package-private EventScreens.member is out of reach
        // from this package.
        Member member = server.addMember("inv" + System.nanoTime() + "@mail.test", null, "secret1", "Ivy");
        member.filled = true;
        // Three formats of number; sorted, they show as Anna Bell, Dan Brown, Zoe Quinn.
        addContact("Zoe Quinn", "7700900789");
        addContact("Dan Brown", "+44 7700 900456");
        addContact("Anna Bell", "07700 900-123");

        InviteActivity invite = openInvite(member, true, 3);
        assertTrue(AppPreferences.getInstance(invite).isInviteDialogDisabled());
        ListView list = invite.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) invite.findViewById(R.id.searchEdit)).setText("an");
        Harness.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Dan Brown", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
        list.performItemClick(null, 1, 1);
        // The button label counts the chosen contacts.
        assertEquals("Invite (1)", ((TextView) invite.findViewById(R.id.invite_btn)).getText().toString());
        invite.findViewById(R.id.invite_btn).performClick();

        Harness.waitFor(invite::isFinishing);
        JsonNode sent = lastReceived(server, "invite-phone").get("body").get("invitations");
        assertEquals(1, sent.size());
        assertEquals("Dan Brown", sent.get(0).get("name").asText());
        // "+44 7700 900456" is sent with spaces removed and the plus kept.
        assertEquals("+447700900456", sent.get(0).get("phone").asText());
        assertEquals(invite.getIntent().getStringExtra("InviteActivity.extra_link"), sent.get(0).get("link").asText());
    }

    @Test
    public void badNumbersAreRefusedAnonymousInvitesAndTheEmailTab() {
        StubServer server = start();
        Member member = server.addMember("inw" + System.nanoTime() + "@mail.test", null, "secret1", "Ira");
        member.filled = true;
        // Sorted, these are Al Good at 0, Bo Bad at 1 and Cy Short at 2.
        addContact("Al Good", "7700 900111");
        addContact("Bo Bad", "555 (12)");
        addContact("Cy Short", "12345");
        InviteActivity invite = openInvite(member, false, 3);
        ListView list = invite.findViewById(R.id.listview);
        View anonymous = invite.findViewById(R.id.sec_invite_btn);

        // A number the server cannot text: 400, the phone error.
        list.performItemClick(null, 1, 1);
        anonymous.performClick();
        Harness.waitFor(() -> invite.getString(R.string.phone_error).equals(Harness.dialogMessage()));
        // A number of the wrong length: 422, its message with that chosen contact.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        anonymous.performClick();
        Harness.waitFor(() -> "The phone must have 10 to 15 digits: Cy Short, 12345".equals(Harness.dialogMessage()));
        assertFalse(invite.isFinishing());

        // The e-mail tab: an invalid address cannot be sent; a valid one opens the mail app.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // A mail activity with a SENDTO mailto filter lets the compose intent resolve.
        shadowOf(invite.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(invite.getPackageManager()).addIntentFilterForActivity(mail, filter);
        invite.findViewById(R.id.emailSwitch).performClick();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.email_layout).getVisibility());
        EditText email = invite.findViewById(R.id.email);
        email.setText("friend@mail");
        // An address without a dot in its domain keeps send disabled.
        assertFalse(invite.findViewById(R.id.send_btn).isEnabled());
        email.setText("friend@mail.test");
        invite.findViewById(R.id.send_btn).performClick();
        Intent compose = Harness.next(invite);
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("mailto:friend@mail.test", compose.getDataString());
        assertTrue(compose.getStringExtra(Intent.EXTRA_TEXT).contains(invite.getIntent().getStringExtra("InviteActivity.extra_link")));
        Harness.waitFor(() -> lastReceived(server, "invite-email") != null);
        assertEquals("friend@mail.test", lastReceived(server, "invite-email").get("body").get("email").asText());

        // Back on the phone tab, a good number goes out anonymously.
        invite.findViewById(R.id.phoneSwitch).performClick();
        // Deselects Cy Short and selects Al Good; "7700 900111" with gb goes out as 447700900111,
        // with no plus on the anonymous route.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 0, 0);
        anonymous.performClick();
        Harness.waitFor(invite::isFinishing);
        JsonNode sent = lastReceived(server, "invite-phone-anonymous").get("body").get("invitations");
        assertEquals(1, sent.size());
        assertEquals("447700900111", sent.get(0).get("phone").asText());
    }

    @Test
    public void withoutASimALocalNumberTakesTheLocaleCode() {
        StubServer server = start();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        try {
            Member member = server.addMember("inx" + System.nanoTime() + "@mail.test", null, "secret1", "Ina");
            member.filled = true;
            addContact("Al Good", "7700 900111");
            InviteActivity invite = openInvite(member, false, 1);
            ((ListView) invite.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            invite.findViewById(R.id.invite_btn).performClick();
            Harness.waitFor(invite::isFinishing);
            assertEquals("447700900111", lastReceived(server, "invite-phone").get("body").get("invitations").get(0).get("phone").asText());
        } finally {
            // Restores the default locale so later tests in the same JVM don't inherit the UK.
            Locale.setDefault(locale);
        }
    }
}
