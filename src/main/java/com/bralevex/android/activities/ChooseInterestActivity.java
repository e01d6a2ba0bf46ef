/*
 * Lets the user tick interests from the interest_choice array, starting from the boolean array
 * passed in, and returns the ticked state to the caller. Both start methods launch it for a result
 * with request code 1001, one from an activity and one from a fragment. Taps toggle items in
 * MultiChoiceAdapter, and the toolbar Done button sends adapter.getChecked() back with RESULT_OK
 * and finishes. Leaving any other way sets no result, so the caller gets RESULT_CANCELED.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bralevex.android.R;
import com.bralevex.android.adapters.MultiChoiceAdapter;

public class ChooseInterestActivity extends BaseActivity {

    public static void start(Activity context, boolean[] interests) {
        Intent intent = new Intent(context, ChooseInterestActivity.class);
        intent.putExtra("ChooseInterestActivity.extra_data", interests);
        context.startActivityForResult(intent, 1001);
    }

    /**
     * Here the result goes to the fragment's onActivityResult rather than the activity's.
     */
    public static void startFromFragment(Fragment fragment, boolean[] interests) {
        Intent intent = new Intent(fragment.getActivity(), ChooseInterestActivity.class);
        intent.putExtra("ChooseInterestActivity.extra_data", interests);
        fragment.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_interest_activity);
        setupToolbarResource(R.string.interested);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        final TextView doneButton = toolbar.findViewById(R.id.toolbar_right);
        doneButton.setText(R.string.done);
        doneButton.setVisibility(View.VISIBLE);

        boolean[] data = getIntent().getBooleanArrayExtra("ChooseInterestActivity.extra_data");
        ListView listView = findViewById(R.id.listview);
        final MultiChoiceAdapter adapter = new MultiChoiceAdapter(this, R.array.interest_choice, data);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleItem(position);
                // invalidateViews redraws the visible rows so the toggled check state shows.
                listView.invalidateViews();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // The result goes under a different key from the input key, so callers must read
                // ProfileCardConfirmActivity.extra_data.
                data.putExtra("ProfileCardConfirmActivity.extra_data", adapter.getChecked());
                ChooseInterestActivity.this.setResult(RESULT_OK, data);
                ChooseInterestActivity.this.finish();
            }
        });

    }

}
