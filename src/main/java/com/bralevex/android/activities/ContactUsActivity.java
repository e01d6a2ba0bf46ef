/*
 * Collects a subject, a message and an e-mail address and sends them with RestApi.contactUs,
 * finishing the activity on success. Tapping the subject field opens a single-choice dialog, and
 * selectedSubject carries the choice from the dialog's list to its OK button. The e-mail field is
 * prefilled from the session profile.
 */
package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralevex.android.R;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.RestApi;

/**
 * This class provides functionality for sending feedback
 */

public class ContactUsActivity extends BaseActivity {
    /**
     * -1 means nothing has been chosen yet, which also makes the dialog open with no item checked.
     */
    private int selectedSubject = -1;
    private TextView subjectField;

    private void onSendClicked(View view) {
        submitContactForm();
    }

    /**
     * Checks the subject, message and e-mail for emptiness, then checks the e-mail format, showing
     * only the first failure. Example: an empty subject together with a bad e-mail shows just the
     * empty-subject error.
     */
    private void submitContactForm() {
        String subject = subjectField.getText().toString();
        String message = ((EditText) findViewById(R.id.messageText)).getText().toString();
        String email = ((EditText) findViewById(R.id.emailText)).getText().toString();

        if (subject.isEmpty()) {
            showErrorRes(R.string.error_empty_subject);
            return;
        }

        if (message.isEmpty()) {
            showErrorRes(R.string.error_empty_message);
            return;
        }

        if (email.isEmpty()) {
            showErrorRes(R.string.error_empty_email);
            return;
        }

        if (!Utils.isValidEmail(email)) {
            showErrorRes(R.string.error_bad_email);
            return;
        }

        // finish is the completion action, so the screen closes only after the request succeeds;
        // errors go to handleError.
        disposables.add(RestApi.get().contactUs(email, subject, message)
                .subscribe(this::finish, this::handleError));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupToolbarResource(R.string.contact_us_title);

        findViewById(R.id.sendFeedback).setOnClickListener(view -> { onSendClicked(view); } );

        // Prefill the user's e-mail
        ((EditText) findViewById(R.id.emailText)).setText(AppSession.getInstance().getProfile().getEmail());

        subjectField = (TextView) findViewById(R.id.subjectText);
        subjectField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case 1:
            {
                builder.setTitle("");

                // The list opens with the previous choice checked, or none while it is -1.
                builder.setSingleChoiceItems(new ArrayAdapter(this,
                                android.R.layout.select_dialog_singlechoice,
                                getResources().getStringArray(R.array.subject_choice)), selectedSubject,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                selectedSubject = item;
                            }
                        });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Pressing OK with nothing chosen leaves the field as it was.
                        if (selectedSubject >= 0) {
                            subjectField.setText(getResources().getStringArray(R.array.subject_choice)[selectedSubject]);
                        }
                    }
                });
            }
            break;
        }

        return builder.create();
    }

}
