/*
 * Shows a form for reporting a user or an event. The caller passes a display name, an optional
 * event id and a numeric id through start, and onCreate reads them back. The send button checks
 * the subject and the message before calling RestApi. The subject comes from a managed
 * single-choice dialog: the tapped index is kept in subjectIndex and copied into subjectView only
 * when OK is pressed. An empty event id sends a user report that carries the anonymous flag
 * toggled by the checkbox row; otherwise an event report is sent without that flag, and the screen
 * finishes when the request succeeds.
 */
package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralevex.android.R;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;

public class ReportActivity extends BaseActivity {

    /**
     * Index into report_subject_choice of the last tapped dialog item; -1 means nothing has been
     * chosen, so the list opens with no item checked.
     */
    private int subjectIndex = -1;
    /**
     * Flipped by each tap on the checkbox row and sent only with user reports.
     */
    private boolean anonymous = false;
    private TextView subjectView;

    private void onSendClicked(String from, String eventId, int id, View view) {
        submitReport(from, eventId, id);
    }

    /**
     * The subject is checked before the message, so with both empty only the subject error shows;
     * either error returns before any request is made.
     */
    private void submitReport(String from, String eventId, int id) {
        String sub = subjectView.getText().toString();
        String message = ((EditText) findViewById(R.id.messageText)).getText().toString();
        if (sub.isEmpty()) {
            showErrorRes(R.string.error_empty_subject);
            return;
        }
        if (message.isEmpty()) {
            showErrorRes(R.string.error_empty_message);
            return;
        }
        // The trimmed subject label is mapped back to a subject id by Utils.reportSubjectId. On
        // success the activity finishes; failures go to handleError.
        if( Utils.isEmptyText( eventId ) ) {
            disposables.add(RestApi.get().reportUser(Utils.reportSubjectId(getResources(), sub.trim()), message, id, anonymous).subscribe(this::finish, this::handleError));
        } else {
            disposables.add(RestApi.get().reportEvent(Utils.reportSubjectId(getResources(), sub.trim()), message, id).subscribe(this::finish, this::handleError));
        }
    }

    /**
     * The event id is stored under the extra_host key and the display name under extra_name, and
     * onCreate reads them back with the same keys.
     */
    public static void start(Context context, String from, String eventId, int id) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("ReportActivity.extra_host", eventId);
        intent.putExtra("ReportActivity.extra_name", from);
        intent.putExtra("ReportActivity.extra_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setupToolbarResource(R.string.report1);
        subjectView = findViewById(R.id.subjectText);
        subjectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });
        TextView reportText = findViewById(R.id.report);
        TextView hostText = findViewById(R.id.host);
        String from = getIntent().getStringExtra("ReportActivity.extra_name");
        String eventId = getIntent().getStringExtra("ReportActivity.extra_host");
        // A missing id extra becomes -1, and that value is still sent with the report.
        int id = getIntent().getIntExtra("ReportActivity.extra_id", -1);
        if ( Utils.isEmptyText(eventId) ) {
            hostText.setVisibility( View.GONE );
        } else {
            hostText.setVisibility( View.VISIBLE );
            // The hosted_by line shows the event id string itself.
            hostText.setText( String.format(getString(R.string.hosted_by), eventId) );
        }
        reportText.setText(String.format(getString(R.string.report2), from));

        Button button = findViewById(R.id.sendReport);
        button.setOnClickListener(view -> onSendClicked(from, eventId, id, view));

        findViewById( R.id.info_holder ).requestFocus();

        TextView symbolText = findViewById(R.id.symbolTitle);
        EditText messageText = findViewById(R.id.messageText);
        Utils.bindCharCounter(getResources(), symbolText, messageText);

        LinearLayout checkbox = findViewById(R.id.checkbox);
        final ImageView checkImage = findViewById(R.id.checkImage);
        // Starts with no image, which matches anonymous starting as false.
        checkImage.setImageBitmap( null );

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anonymous = !anonymous;
                if( anonymous ) {
                    checkImage.setImageResource( R.mipmap.done );
                } else {
                    checkImage.setImageBitmap( null );
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Android caches a dialog created through showDialog, so this builder runs once and later
        // taps show the same list with its checked item.
        if (id == 1) {
            builder.setTitle("");
            ArrayAdapter subjectAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.report_subject_choice));

            builder.setSingleChoiceItems(subjectAdapter, subjectIndex, new DialogInterface.OnClickListener() {
                // listener for when selecting a report subject
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    subjectIndex = arg1;
                }
            });

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Pressing OK with nothing tapped leaves the subject text as it was.
                    if (subjectIndex >= 0) {
                        subjectView.setText(getResources().getStringArray(R.array.report_subject_choice)[subjectIndex]);
                    }
                }
            });
        }
        return builder.create();
    }

}
