// Stand-in for the unserved leku location picker library: only the members this app calls.
package com.schibstedspain.leku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Locale;

/**
 * Lets the user type a place instead of picking it on a map: an address text, a latitude and a
 * longitude. OK returns RESULT_OK with the doubles "latitude" and "longitude" and, when an
 * address was typed, an {@link Address} under "address" holding that text and the coordinates;
 * Cancel returns RESULT_CANCELED. The screen is built in code and needs no resources.
 */
public class LocationPickerActivity extends Activity {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ADDRESS = "address";

    private EditText addressField;
    private EditText latitudeField;
    private EditText longitudeField;

    /**
     * Makes the intent that opens the picker. The options switch parts of a map screen (satellite
     * view, places and voice search, search zone, unnamed roads) that this picker does not have,
     * so they change nothing here.
     */
    public static class Builder {

        public Builder withSatelliteViewHidden() {
            return this;
        }

        public Builder withGooglePlacesEnabled() {
            return this;
        }

        public Builder withVoiceSearchHidden() {
            return this;
        }

        public Builder withDefaultLocaleSearchZone() {
            return this;
        }

        public Builder withUnnamedRoadHidden() {
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, LocationPickerActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        addressField = new EditText(this);
        addressField.setHint("Address");
        addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        form.addView(addressField);

        latitudeField = coordinateField("Latitude");
        form.addView(latitudeField);
        longitudeField = coordinateField("Longitude");
        form.addView(longitudeField);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace();
            }
        });
        buttons.addView(ok);
        form.addView(buttons);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText coordinateField(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return field;
    }

    /** Finishes with the typed place; a coordinate that is not a number is marked and kept open. */
    private void returnPlace() {
        Double latitude = parse(latitudeField);
        Double longitude = parse(longitudeField);
        if (latitude == null || longitude == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra(LATITUDE, latitude.doubleValue());
        data.putExtra(LONGITUDE, longitude.doubleValue());

        String text = addressField.getText().toString().trim();
        if (!text.isEmpty()) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, text);
            address.setFeatureName(text);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            data.putExtra(ADDRESS, address);
        }

        setResult(RESULT_OK, data);
        finish();
    }

    private Double parse(EditText field) {
        try {
            return Double.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException ex) {
            field.setError("Not a number");
            return null;
        }
    }
}
