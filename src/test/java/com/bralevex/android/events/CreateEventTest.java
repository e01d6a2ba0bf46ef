/*
 * Walks the host through the event creation screen against a stub server. Each save made while a
 * field is still empty must show a specific alert, in the order title, description, location,
 * capacity, photo, date, and the test fills that field before the next save. The photo comes from
 * a fake gallery activity whose result is fed back through Robolectric, once with a real PNG and
 * once with a file that does not exist. Once date, time and the byo option are set, saving must
 * finish the screen, open the event detail and leave an event on the server whose fields match
 * every input.
 */
package com.bralevex.android.events;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.CreateEventActivity;
import com.bralevex.android.activities.EventDetailActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.Store;
import com.bralevex.stub.StubServer;
import com.schibstedspain.leku.LocationPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static com.bralevex.android.events.EventScreens.drawer;
import static com.bralevex.android.events.EventScreens.follow;
import static com.bralevex.android.events.EventScreens.member;
import static com.bralevex.android.events.EventScreens.openMain;
import static com.bralevex.android.events.EventScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {

    /** Taps save and returns the alert it shows, closing it. */
    private static String saveAlert(Activity create) {
        // The toolbar's right button is the save action on this screen. After the tap, the message
        // of the newest dialog Robolectric has recorded is read, and the dialog is dismissed so it
        // is not left open for the next step.
        create.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    /** A gallery app answers the pick with the given file. */
    private static void pickPhoto(CreateEventActivity create, File picked) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(create.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(create.getPackageManager()).addIntentFilterForActivity(gallery, filter);

        create.findViewById(R.id.photo_layout).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses the option at list position 1 in the photo source dialog and confirms it with
        // the positive button.
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
        Intent request;
        // Other activities may have been started before the gallery request, so started intents
        // are drained until the first ACTION_GET_CONTENT one.
        do {
            request = shadowOf(create).getNextStartedActivity();
        } while (!Intent.ACTION_GET_CONTENT.equals(request.getAction()));
        // Delivers RESULT_OK with the file's Uri as data to the request that asked for it, as a
        // gallery app would.
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void createEventAlertsOnEachMissingFieldThenPostsAndOpensTheEvent() throws Exception {
        StubServer server = Harness.server();
        Member host = member(server, "Hana");
        member(server, "Omar");

        MainActivity main = openMain(host);
        drawer(main, 5);
        main.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        CreateEventActivity create = follow(main, CreateEventActivity.class);

        // Each saveAlert call expects the alert for the first field still empty, so this block
        // also fixes the order in which the screen checks its fields.
        assertEquals(create.getString(R.string.alert_title), saveAlert(create));
        ((EditText) create.findViewById(R.id.title)).setText("Summer barbecue");
        assertEquals(create.getString(R.string.alert_des), saveAlert(create));
        ((EditText) create.findViewById(R.id.about)).setText("Bring friends");
        assertEquals(create.getString(R.string.alert_loc), saveAlert(create));
        EventScreens.pickPlace(create, "Hyde Park", "51.507", "-0.165");
        // The address field must show the picked place name once pickPlace returns.
        assertTrue(((TextView) create.findViewById(R.id.address)).getText().toString().contains("Hyde Park"));
        assertEquals(create.getString(R.string.alert_cap), saveAlert(create));
        ((EditText) create.findViewById(R.id.capacity)).setText("12");
        assertEquals(create.getString(R.string.alert_photo), saveAlert(create));
        // A real 40 by 30 PNG in a temp file gives the first pick a readable image.
        File png = File.createTempFile("party", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPhoto(create, png);
        // A second pick that can't be read keeps the first photo on screen, not its recycled bitmap.
        pickPhoto(create, new File(png.getParentFile(), "gone" + System.nanoTime() + ".png"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) create.findViewById(R.id.photoView)).getDrawable()).getBitmap();
        assertFalse(shown.isRecycled());
        assertEquals(create.getString(R.string.alert_date), saveAlert(create));

        // The event day is three days from now. Only the day of month is compared later, together
        // with the hour and minute set below.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 3);
        create.findViewById(R.id.date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Year, month and day all come from the same Calendar, so the zero-based month needs no
        // adjustment.
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
        create.findViewById(R.id.time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 20:30 as 24-hour values, checked later as HOUR_OF_DAY 20 and MINUTE 30.
        timePicker.updateTime(20, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
        // The byo tap is the only beverage input in this test, and the saved event is later
        // expected to hold beverages 2.
        create.findViewById(R.id.byo).performClick();

        create.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        // Saving goes through only once every field is set. The screen finishing marks that, and
        // follow then takes the detail screen it started.
        Harness.waitFor(create::isFinishing);
        EventDetailActivity detail = follow(create, EventDetailActivity.class);
        assertEquals("Summer barbecue", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // eventOf reads the host's event directly from the stub server so stored values can be
        // compared with the inputs.
        Store.Event saved = EventScreens.eventOf(server, host);
        assertEquals("Summer barbecue", saved.title);
        assertEquals("Bring friends", saved.about);
        assertEquals(12, saved.capacity);
        assertEquals(2, saved.beverages);
        // Coordinates are compared as doubles within 1e-6 of the strings passed to pickPlace.
        assertEquals(51.507, saved.lat, 1e-6);
        assertEquals(-0.165, saved.lon, 1e-6);
        assertNotNull(saved.photo);
        Calendar at = Calendar.getInstance();
        // The stored date is multiplied by 1000 for setTimeInMillis, so it is held in seconds. For
        // example, 1,000,000 seconds becomes 1,000,000,000 milliseconds.
        at.setTimeInMillis(saved.date * 1000);
        assertEquals(when.get(Calendar.DATE), at.get(Calendar.DATE));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }
}
