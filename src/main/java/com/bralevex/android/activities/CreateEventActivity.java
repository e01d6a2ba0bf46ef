/*
 * Runs a form that either creates a new event or edits the session's current event, depending on
 * the boolean intent extra "CreateEventActivity.edit" that start() sets. onCreate binds the views,
 * fills the form from AppSession's current event when editing, and wires up the date, time,
 * location, photo-source and beverage-type controls. Results from the camera, the gallery and the
 * location picker come back through onActivityResult and update photoPath, photoBitmap and
 * selectedLatLng. The save button calls validateAndSubmit, which checks the fields in order and
 * then sends editEvent or createEvent through RestApi, keeping the subscription in disposables.
 * When a request fails, handleError re-enables the save button, and a temporary gallery photo file
 * is deleted when the request ends, whether it succeeded or failed.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.schibstedspain.leku.LocationPickerActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.utils.ImageUtils;
import com.bralevex.android.utils.MediaFiles;
import com.bralevex.android.utils.LocationTracker;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Event;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.widget.CustomScrollView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class CreateEventActivity extends BaseActivity {

    @BindView(R.id.scroll)
    CustomScrollView scroll;

    @BindView(R.id.title)
    EditText title;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.about)
    EditText about;
    @BindView(R.id.capacity)
    TextView capacity;
    @BindView(R.id.licenced)
    TextView licensed;
    @BindView(R.id.byo)
    TextView byo;

    @BindView(R.id.photoView)
    ImageView photoView;
    @BindView(R.id.upload_text)
    TextView uploadText;
    @BindView(R.id.upload)
    ImageView uploadImage;
    @BindView(R.id.photo_layout)
    RelativeLayout photoLayout;
    @BindView(R.id.dash)
    View dash;
    @BindView(R.id.delete)
    Button delete;

    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.date_title)
    TextView dateTitle;
    @BindView(R.id.time_title)
    TextView timeTitle;
    @BindView(R.id.capacity_title)
    TextView capacityTitle;
    @BindView(R.id.address_title)
    TextView addressTitle;
    @BindView(R.id.about_title)
    TextView aboutTitle;

    /**
     * Path of the photo to upload. It is set from the return value of the camera launch (request
     * 1) or to a temp file written after a gallery pick (request 2). When it is empty, both
     * uploads pass null as the file.
     */
    private String photoPath;
    /**
     * Decoded preview shown in photoView; it is recycled before being replaced and again in
     * onDestroy.
     */
    private Bitmap photoBitmap;
    /**
     * Index chosen in the photo-source dialog: 0 starts the camera, 1 opens the gallery.
     */
    private int selectedPhotoOption;
    /**
     * True only while photoPath points at a file this screen wrote from a gallery pick, so
     * deleteTemporaryPhoto may remove it; a camera result sets it back to false.
     */
    private boolean photoIsTemporary;

    /**
     * Sent as the event's beverages value: 1 when the licensed option is tapped, 2 for byo;
     * onCreate starts it at 1.
     */
    private int eventType;
    /**
     * Coordinates of the chosen place, set by the location-picker result or, when editing, from
     * the event; submit reads it only after requiring the address text to be non-empty.
     */
    private LatLng selectedLatLng;

    /**
     * Request code for the location picker, matched in onActivityResult alongside 1 (camera) and 2
     * (gallery).
     */
    private int LOCATION_REQUEST_CODE = 3;

    /**
     * Success path of the delete dialog: reports RESULT_OK to the caller and closes.
     */
    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called from doFinally on both upload requests, so it runs after success and after error
     * alike. A failed delete is ignored, and the flag is cleared either way, so a second call
     * leaves the file alone.
     */
    private void deleteTemporaryPhoto() {
        if (photoIsTemporary) {
            try {
                File file = new File(photoPath);
                file.delete();
            } catch (Exception e){
            }
        }
        photoIsTemporary = false;
    }

    /**
     * Success path of an edit: writes the form values into AppSession's current event so later
     * screens see them, then finishes with RESULT_OK. The capacity falls back to 0 when the text
     * is not an integer, so "12a" stores 0.
     */
    private void fillEventFromForm() {
        int capTemp = 0;
        try {
            capTemp = Integer.parseInt(capacity.getText().toString());
        } catch (NumberFormatException e) {

        }
        // From here on the local capacity hides the field; the field was already read above.
        final int capacity = capTemp;
        final String aboutText = about.getEditableText().toString();
        final int beverages = eventType;
        final String titleText = title.getText().toString();

        Event event = AppSession.getInstance().getCurrentEvent();
        event.setAbout(aboutText);
        event.setCapacity(capacity);
        event.setTitle(titleText);
        event.setDate(getSelectedDateTime());
        event.setBeverages(beverages);
        event.setLongitude(selectedLatLng.longitude);
        event.setLatitude(selectedLatLng.latitude);
        setResult(RESULT_OK);

        finish();
    }

    /**
     * Joins the date text (month-day-year, as written by the date picker and by onCreate) with the
     * time text through Utils.parseDateTime; validateAndSubmit treats a null result as an invalid
     * date.
     */
    private Date getSelectedDateTime() {
        final Date selectedDateTime = Utils.parseDateTime(date.getText().toString(), time.getText().toString());
        return selectedDateTime;
    }

    /**
     * Checks run in a fixed order and stop at the first failure with that field's alert: title,
     * description, address, capacity text, photo, parsed date, then integer capacity. The save
     * button is disabled only after every check passes, so an alert never leaves it disabled. In
     * edit mode, session is the event passed from onCreate, and it is changed in place before
     * upload.
     */
    private void validateAndSubmit(final TextView saveButton, final Event session, final View v) {
        String eventTitle = title.getText().toString();
        if (Utils.isEmptyText(eventTitle)) {
            showMessageDialogWithListener(getString(R.string.alert_title), null);
            return;
        }

        String eventDes = about.getText().toString();
        if (Utils.isEmptyText(eventDes)) {
            showMessageDialogWithListener(getString(R.string.alert_des), null);
            return;
        }

        String eventLoc = address.getText().toString();
        if (Utils.isEmptyText(eventLoc)) {
            showMessageDialogWithListener(getString(R.string.alert_loc), null);
            return;
        }

        String eventCap = capacity.getText().toString();
        if (Utils.isEmptyText(eventCap)) {
            showMessageDialogWithListener(getString(R.string.alert_cap), null);
            return;
        }
        // Editing can keep the existing picture, so a missing new photo blocks only creation.
        if (Utils.isEmptyText(photoPath) && getIntent().getBooleanExtra("CreateEventActivity.edit", false) == false) {
            showMessageDialogWithListener(getString(R.string.alert_photo), null);
            return;
        }

        Date eventDate = getSelectedDateTime();
        if (eventDate == null) {
            showMessageDialogWithListener(getString(R.string.alert_date), null);
            return;
        }

        // A non-empty but non-numeric capacity such as "ten" passes the emptiness check above and
        // is caught here with the same alert.
        int capacity;
        try {
            capacity = Integer.parseInt(this.capacity.getText().toString());
        } catch (NumberFormatException e) {
            showMessageDialogWithListener(getString(R.string.alert_cap), null);
            return;
        }

        // Stops a second submit while the request is running; handleError turns the button back on
        // after a failure.
        saveButton.setEnabled(false);

        if (getIntent().getBooleanExtra("CreateEventActivity.edit", false)) {
            session.setAbout(CreateEventActivity.this.about.getEditableText().toString());
            session.setCapacity(capacity);
            session.setTitle(CreateEventActivity.this.title.getText().toString());
            session.setDate(getSelectedDateTime());
            session.setBeverages(eventType);
            session.setLatitude(selectedLatLng.latitude);
            session.setLongitude(selectedLatLng.longitude);
            // Passes null as the file when no new photo was picked. On success, fillEventFromForm
            // copies the form into the current event and finishes with RESULT_OK.
            CreateEventActivity.this.disposables.add(
                    RestApi.get().editEvent(session, Utils.isEmptyText(photoPath) ? null : new File(photoPath))
                        .doFinally(() ->
                                CreateEventActivity.this.deleteTemporaryPhoto())
                        .subscribe(() ->
                                        CreateEventActivity.this.fillEventFromForm(),
                                CreateEventActivity.this::handleError));
        } else {
            // Creation builds a fresh Event and leaves the session's current event untouched.
            final Event.EventBuilder builder = Event.builder();
            builder.withAbout(CreateEventActivity.this.about.getEditableText().toString());
            builder.withCapacity(capacity);
            builder.withBeverages(eventType);
            builder.withTitle(CreateEventActivity.this.title.getText().toString());
            builder.withDate(getSelectedDateTime());
            builder.withLatitude(selectedLatLng.latitude);
            builder.withLongitude(selectedLatLng.longitude);
            final Event event = builder.build();
            // On success, onEventSaved receives the saved event and opens its detail screen; the
            // temporary photo is deleted when the request ends either way.
            CreateEventActivity.this.disposables.add(RestApi.get().createEvent(event, Utils.isEmptyText(photoPath) ? null : new File(photoPath)).doFinally(() -> CreateEventActivity.this.deleteTemporaryPhoto()).subscribe((newEvent) -> CreateEventActivity.this.onEventSaved(newEvent), CreateEventActivity.this::handleError));
        }
    }

    /**
     * Stores the type, gives the matching option the white rounded background and dark text, and
     * resets the other option. Any value other than 1 or 2 is stored but restyles neither option.
     */
    private void setEventType(int type) {
        eventType = type;

        switch (eventType) {
            case 1:
                licensed.setTextColor(getResources().getColor(R.color.colorTextBlack));
                licensed.setBackgroundResource(R.drawable.white_round_rect);
                byo.setTextColor(getResources().getColor(R.color.colorText));
                byo.setBackgroundColor(0);
                break;
            case 2:
                byo.setTextColor(getResources().getColor(R.color.colorTextBlack));
                byo.setBackgroundResource(R.drawable.white_round_rect);
                licensed.setTextColor(getResources().getColor(R.color.colorText));
                licensed.setBackgroundColor(0);
                break;
        }
    }

    /**
     * A requestCode of -1 starts the screen without expecting a result. Any other value becomes the
     * request code for startActivityForResult.
     */
    public static void start(final Activity context, final boolean isEdit, final int requestCode) {
        // The edit flag is the only extra; onCreate and validateAndSubmit read it back with false
        // as the default.
        final Intent intent = new Intent(context, CreateEventActivity.class);
        intent.putExtra("CreateEventActivity.edit", isEdit);
        if (requestCode == -1) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the detail screen only for a non-null event, then finishes with RESULT_CANCELED,
     * unlike the edit and delete paths, which finish with RESULT_OK.
     */
    private void onEventSaved(final Event event) {
        if (event != null) {
            EventDetailActivity.startOwnEvent(this, event, true, true);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void handleError(final Throwable error) {
        super.handleError(error);

        ((TextView) ((Toolbar) super.findViewById(R.id.toolbar_actionbar)).findViewById(R.id.toolbar_right)).setEnabled(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: photoPath was already set when the capture started. The file is corrected
        // for orientation in place, decoded for the preview, and the upload placeholders are
        // hidden. The capture file is marked non-temporary, so uploads never delete it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (this.photoBitmap != null) {
                this.photoBitmap.recycle();
                this.photoBitmap = null;
            }

            if (!Utils.isEmptyText(this.photoPath)) {
                ImageUtils.fixOrientationAndSave(this, this.photoPath);

                photoBitmap = MediaFiles.decodeBitmap(this, Uri.fromFile(new File(this.photoPath)));
                this.photoView.setImageBitmap(this.photoBitmap);
                dash.setVisibility(View.GONE);
                uploadImage.setVisibility(View.GONE);
                uploadText.setVisibility(View.GONE);
            }

            photoIsTemporary = false;
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            final Uri selectedImageUri = data.getData();

            Bitmap temp = MediaFiles.decodeBitmap(this, selectedImageUri);
            if (temp == null) {//invalid bitmap
                return;
            }

            if (this.photoBitmap != null) {
                this.photoBitmap.recycle();
                this.photoBitmap = null;
            }
            // The shrunk and rotated bitmap is saved to a temp file that becomes the upload. It is
            // marked temporary, so deleteTemporaryPhoto removes it after the request.
            temp = ImageUtils.createThumbnail(temp);
            temp = ImageUtils.correctOrientation(temp, this, selectedImageUri);

            this.photoPath = ImageUtils.saveToTempFile(temp, getApplicationContext());
            this.photoBitmap = temp;
            this.photoIsTemporary = true;
            this.photoView.setImageBitmap(this.photoBitmap);
            dash.setVisibility(View.GONE);
            uploadImage.setVisibility(View.GONE);
            uploadText.setVisibility(View.GONE);
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            address.setEnabled(true);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    double lat = data.getDoubleExtra("latitude", 0.0);
                    double lng = data.getDoubleExtra("longitude", 0.0);
                    Address addr = data.getParcelableExtra("address");

                    // The coordinates are stored before the address text resolves, so a submit
                    // uses them even if the lookup has not answered yet.
                    selectedLatLng = new LatLng(lat, lng);

                    if (addr != null) {
                        address.setText(Utils.formatAddress(addr));
                    } else {
                        // With no Address in the result, it is resolved asynchronously. setText is
                        // posted through BralevexApp's handler. The "address" parameter shadows the
                        // field, so the field needs the CreateEventActivity.this prefix.
                        Utils.resolveAddressAsync(this, selectedLatLng.latitude, selectedLatLng.longitude, new Utils.AddressCallback() {
                            @Override
                            public void onAddress(final Address address) {
                                BralevexApp.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CreateEventActivity.this.address.setText(Utils.formatAddress(address));
                                    }
                                });
                            }
                        });
                    }
                }

            }

        }
    }

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_create_event);
        // Binding must happen before any view field below is touched.
        ButterKnife.bind(this);

        // In create mode this event is still handed to validateAndSubmit, but only the edit branch
        // uses it.
        final Event event = AppSession.getInstance().getCurrentEvent();

        // Licensed is the default; in edit mode the stored beverages value replaces it further
        // down.
        setEventType(1);

        // Edit mode switches the field labels to their alternate strings, shows the delete button
        // and fills the form from the event.
        if (getIntent().getBooleanExtra("CreateEventActivity.edit", false)) {
            titleTitle.setText(R.string.event_title2);
            dateTitle.setText(R.string.event_date2);
            timeTitle.setText(R.string.event_time2);
            capacityTitle.setText(R.string.event_capacity2);
            addressTitle.setText(R.string.event_address2);
            aboutTitle.setText(R.string.event_about2);

            setupToolbar(event.getTitle());

            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(4);
                }
            });

            title.setText(event.getTitle());
            capacity.setText(event.getCapacity() + "");
            about.setText(event.getAbout());

            selectedLatLng = new LatLng(event.getLatitude(), event.getLongitude());

            // The event holds only coordinates, so the address text is looked up asynchronously
            // and set through the app handler.
            Utils.resolveAddressAsync(this, selectedLatLng.latitude, selectedLatLng.longitude, new Utils.AddressCallback() {
                @Override
                public void onAddress(final Address address) {
                    BralevexApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            CreateEventActivity.this.address.setText(Utils.formatAddress(address));
                        }
                    });
                }
            });

            // Only the hour and minute are copied onto a new Date before formatting, so the time
            // text comes from the event's clock time alone.
            final Date date = event.getDate();
            Date time = new Date();
            time.setHours(date.getHours());
            time.setMinutes(date.getMinutes());

            this.time.setText(Utils.formatTime(time));
            // Writes month-day-year from the Date getters: getMonth is zero-based, so 0 becomes 1,
            // and getYear counts from 1900. This matches the date picker's format, so
            // getSelectedDateTime can parse either.
            this.date.setText((date.getMonth() + 1) + "-" + (date.getDate() + 0) + "-" + (date.getYear() + 1900));

            setEventType(event.getBeverages());

            // Without a thumbnail URL the upload placeholder shows; otherwise Picasso loads the
            // thumbnail, scaled and center-cropped to fill the view.
            if (Utils.isEmptyText(event.getImageThumbnailUrl())) {
                photoView.setVisibility(View.GONE);
                dash.setVisibility(View.VISIBLE);
                uploadText.setVisibility(View.VISIBLE);
                uploadImage.setVisibility(View.VISIBLE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                dash.setVisibility(View.GONE);
                uploadText.setVisibility(View.GONE);
                uploadImage.setVisibility(View.GONE);
                RequestCreator c = Picasso.get().load(event.getImageThumbnailUrl());
                c.fit();
                c.centerCrop();
                c.into(photoView);
            }
        } else {
            setupToolbarResource(R.string.create_event);

            delete.setVisibility(View.GONE);
        }

        // Save is the toolbar's right-hand text view; handleError finds it again the same way to
        // re-enable it.
        final TextView saveButton = (TextView) ((Toolbar) super.findViewById(R.id.toolbar_actionbar)).findViewById(R.id.toolbar_right);

        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener((v) -> CreateEventActivity.this.validateAndSubmit(saveButton, event, v));

        // Both pickers open at the current date and time.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
                // If a time is already chosen, a date that would put the combined moment in the
                // past is ignored and the date text keeps its old value. DatePicker months are
                // zero-based, hence month + 1.
                if (Utils.isEmptyText(CreateEventActivity.this.time.getText().toString()) == false) {
                    final Date selectedDateTime = Utils.parseDateTime(month + 1 + "-" + day + "-" + year, CreateEventActivity.this.time.getText().toString());
                    if (selectedDateTime.getTime() < System.currentTimeMillis()) {
                        return;
                    }
                }
                CreateEventActivity.this.date.setText(month + 1 + "-" + day + "-" + year);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Earlier days are also greyed out in the calendar itself.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        this.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                datePickerDialog.show();
            }
        });

        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final TimePicker view, final int hour, final int minutes) {
                // With a date set, the picked time is formatted, joined to that date, and dropped
                // if the result is already past; without a date, any time is accepted.
                if (Utils.isEmptyText(CreateEventActivity.this.date.getText().toString()) == false) {
                    Date selectedDateTime = new Date();
                    selectedDateTime.setHours(hour);
                    selectedDateTime.setMinutes(minutes);

                    String timeStr = Utils.formatTime(selectedDateTime);

                    selectedDateTime = Utils.parseDateTime(CreateEventActivity.this.date.getText().toString(), timeStr);
                    if (selectedDateTime.getTime() < System.currentTimeMillis()) {
                        return;
                    }
                }
                // A new Date is built because the one above was replaced by the parse result.
                Date selectedDateTime2 = new Date();
                selectedDateTime2.setHours(hour);
                selectedDateTime2.setMinutes(minutes);

                CreateEventActivity.this.time.setText(Utils.formatTime(selectedDateTime2));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        this.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                timePickerDialog.show();
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Location temp = LocationTracker.getInstance().getLocation();
                if (temp != null) {
                    temp.getLatitude();
                    temp.getLongitude();
                }

                // The picker's answer arrives in onActivityResult under LOCATION_REQUEST_CODE; an
                // exception while launching is swallowed, so a failed launch changes nothing.
                final Intent locationPickerIntent = new LocationPickerActivity.Builder()
                        .withSatelliteViewHidden()
                        .withGooglePlacesEnabled()
                        .withVoiceSearchHidden()
                        .withDefaultLocaleSearchZone()
                        .withUnnamedRoadHidden()
                        .build(CreateEventActivity.this);

                try {
                    startActivityForResult(locationPickerIntent, LOCATION_REQUEST_CODE);
                } catch (Exception ex) {
                }
            }
        });

        this.photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Dialog 3 is the photo-source choice built in onCreateDialog.
                showDialog(3);
            }
        });

        requestCameraPermissions();

        findViewById(R.id.info_holder).requestFocus();

        licensed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEventType(1);
            }
        });

        byo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEventType(2);
            }
        });

        TextView symbolsText = findViewById(R.id.symbolTitle);
        Utils.bindCharCounter(getResources(), symbolsText, about);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;

        switch (id) {
            case 3:
                builder.setTitle("");
                // Starts on the camera, matching the item checked by default, index 0.
                selectedPhotoOption = 0;
                builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.photo_choice)), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        selectedPhotoOption = which;
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Option 0 starts the camera with request code 1 and keeps the returned
                        // path in photoPath for the result. Option 1 opens the gallery with
                        // request code 2. Without the needed permission, only a toast is shown.
                        if (selectedPhotoOption == 0) {
                            if (hasCameraPermissions()) {
                                photoPath = Utils.captureImage(CreateEventActivity.this, 1);
                            } else {
                                Utils.showToastResource(CreateEventActivity.this, R.string.no_camera_access1);
                            }
                        } else if (selectedPhotoOption == 1) {
                            if (hasStoragePermissions()) {
                                Utils.pickImage(CreateEventActivity.this, 2);
                            } else {
                                Utils.showToastResource(CreateEventActivity.this, R.string.no_library_access1);
                            }
                        }
                    }
                });
                dialog = builder.create();
                break;
            case 4:
                builder.setMessage(R.string.delete_event_warning);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final Event event = AppSession.getInstance().getCurrentEvent();
                        // Removes the session's current event: success finishes with RESULT_OK,
                        // failure goes through handleError, which also re-enables save.
                        CreateEventActivity.this.disposables.add(RestApi.get().removeEvent(event).subscribe(() -> CreateEventActivity.this.finishWithOk(), (e) -> CreateEventActivity.this.handleError(e)));
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = builder.create();
                break;
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Releases the preview bitmap's pixels when the screen is destroyed.
        super.onDestroy();

        if (this.photoBitmap != null) {
            this.photoBitmap.recycle();
            this.photoBitmap = null;
        }
    }

    @Override
    public void onResume() {
        // Re-enables address each time the screen returns to the front, in addition to the
        // location-result handler.
        address.setEnabled(true);
        super.onResume();
    }
}
