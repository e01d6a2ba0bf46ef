/*
 * Shows the unverified users stored in AppSession, filters them as the user types, and lets the
 * user check rows and send the checked ids to RestApi.verifyUsers. The InviteListAdapter is the
 * shared state: its filter result drives the placeholder image and texts, and its checked
 * positions drive the button label and the id list. After a successful verify the unverified list
 * is fetched again, written back to AppSession, and the screen closes.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.adapters.InviteListAdapter;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.network.RestApi;

import java.util.ArrayList;
import java.util.List;

public class SearchVerifyActivity extends BaseActivity {

	@BindView(R.id.listview)
	ListView listView;

	@BindView(R.id.image)
	ImageView image;

	@BindView(R.id.text1)
	TextView text1;

	@BindView(R.id.text2)
	TextView text2;

	@BindView(R.id.searchEdit)
	EditText editText;

	@BindView(R.id.verify_btn)
	Button button;

	/**
	 * Starts this screen without extras, since all its data comes from AppSession.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SearchVerifyActivity.class);
		context.startActivity(intent);
	}

	private InviteListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_verify);
		ButterKnife.bind(this);

		getWindow().setBackgroundDrawableResource(R.mipmap.bg_darker);

		setupToolbarResource(R.string.verify);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters the adapter by the full current text; the result comes
				// back through onFiltered.
				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                 int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		adapter = new InviteListAdapter(this, true, new InviteListAdapter.OnFilterListener() {
			@Override
			public void onFiltered() {
				// With an empty result, an empty query shows the "looking" text and a non-empty
				// query shows the "no matches" text; text2 is left as it was in both cases.
				if (adapter.getCount() == 0) {
					if (Utils.isEmptyText(editText.getText().toString())) {
						text1.setText(R.string.looking_matches1);
						text1.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
					} else {
						text1.setText(R.string.no_matches_search);
						text1.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
					}
				} else {
					text1.setVisibility(View.GONE);
					text2.setVisibility(View.GONE);
					image.setVisibility(View.GONE);
				}
			}
		});
		// Filtering with an empty string runs the filter once so onFiltered can settle the
		// placeholder for the initial list.
		adapter.setItems(AppSession.getInstance().getUnverifiedUsers());
		adapter.getFilter().filter("");
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Shows the placeholder with both texts at start; onFiltered hides all three once the
		// adapter reports at least one row.
		image.setVisibility(View.VISIBLE);
		text1.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);

		text1.setText(R.string.looking_matches1);
		text2.setText(R.string.looking_matches2);

		View view = findViewById(R.id.toolbar_layout);
		// Moves focus to the toolbar layout so it does not start on the search field.
		view.requestFocus();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.toggleChecked(position);

				// The label follows the count after each toggle: 0 gives verify1, 1 gives verify2,
				// and 3 formats verify3 with 3.
				int checkedCount = adapter.getCheckedCount();
				if(checkedCount == 0) {
					button.setText(R.string.verify1);
				} else if(checkedCount == 1) {
					button.setText(R.string.verify2);
				} else {
					button.setText(String.format(getString(R.string.verify3), checkedCount));
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collect the ids of the checked users
				List<Integer> ids = new ArrayList<>();
				List<UserMatch> models = adapter.getItems();
				if (models != null && !models.isEmpty()) {
					// i counts each item's index in getItems(), which is the index passed to
					// isChecked.
					int i = 0;
					for (UserMatch userMatch : models) {
						if (adapter.isChecked(i)) {
							ids.add(userMatch.getId());
						}
						i++;
					}
				}

				// No request is sent when no row is checked.
				if(!ids.isEmpty()) {
					// A completed verify triggers loadUnverified; a failure goes to the base error
					// handler.
					disposables.add(RestApi.get().verifyUsers(ids).subscribe(() -> loadUnverified(), error -> handleError(error)));
				}
			}
		});

	}

	/**
	 * These lifecycle overrides only forward to the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void loadUnverified() {
		// The fetched list goes to onUnverifiedLoaded; errors go to handleError and the screen
		// stays open.
		disposables.add(RestApi.get().getUnverified().subscribe(users -> onUnverifiedLoaded(users), this::handleError));
	}

	private void onUnverifiedLoaded(List<UserMatch> users) {
		// Replaces the session's unverified list before closing, so whatever reads AppSession next
		// sees the verified users removed.
		AppSession.getInstance().setUnverifiedUsers(users);
		finish();
	}

}
