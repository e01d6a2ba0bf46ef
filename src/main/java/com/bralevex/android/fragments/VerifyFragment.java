/*
 * Lets the user pick unverified users from a checkable list and verify them in one request.
 * onCreateView clears the AppSession cache and starts a getUnverified load. showUnverifiedUsers
 * fills the list and the cache. onResume rebuilds the list or empty state from that cache, not
 * from the network. The verify button sends the checked ids through verifyUsers, and on success a
 * reload is posted. The toolbar's right image becomes a search button that opens
 * SearchVerifyActivity, enabled only while the loaded list is non-empty. selectedCount is shared
 * by the click, success and error paths.
 */
package com.bralevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.activities.BaseActivity;
import com.bralevex.android.activities.SearchVerifyActivity;
import com.bralevex.android.adapters.InviteListAdapter;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.network.RestApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VerifyFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView; the fields are null before that call.
     */
    @BindView(R.id.listview) ListView listView;
    @BindView(R.id.image1) ImageView image1;
    @BindView(R.id.text1) TextView text1;
    @BindView(R.id.text2) TextView text2;
    @BindView(R.id.line) View line;
    @BindView(R.id.verify_btn) Button button;
    @BindView(R.id.verify_text) TextView verifyText;
    @BindView(R.id.verify_img) ImageView verifyImg;

    private InviteListAdapter adapter;
    /**
     * Number of users sent in the last verify request. It is reset to 0 by onResume, both error
     * handlers and showVerifySuccess.
     */
    private int selectedCount = 0;

    private List<UserMatch> unverifiedUsers;

    /**
     * A non-empty list shows the list, caches it and enables search. A null or empty list caches
     * that same value and shows the empty state. The empty branch does not change line or the
     * search button.
     */
    private void showUnverifiedUsers(List<UserMatch> unverifiedUsers) {
        this.unverifiedUsers = unverifiedUsers;
        if (unverifiedUsers != null && !unverifiedUsers.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            image1.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            verifyImg.setVisibility(View.GONE);
            verifyText.setVisibility(View.VISIBLE);
            adapter.setItems(unverifiedUsers);
            adapter.notifyDataSetChanged();

            // The cache is refreshed with every loaded list. onResume reads this cache to
            // decide which state to show.
            AppSession.getInstance().setUnverifiedUsers(unverifiedUsers);
            // The search image is made visible in onCreateView but only enabled once a non-empty
            // list has loaded.
            Toolbar toolbar = (Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar);
            ImageView search = (ImageView) toolbar.findViewById(R.id.toolbar_image_right);
            search.setEnabled(true);
        }
        else {
            AppSession.getInstance().setUnverifiedUsers(unverifiedUsers);
            listView.setVisibility(View.GONE);
            image1.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            verifyText.setVisibility(View.GONE);
            verifyImg.setVisibility(View.GONE);
        }
    }

    private void showVerifySuccess() {
        verifyImg.setVisibility(View.VISIBLE);
        // For example, 1 user gives the fixed verify_done_1 text, and 3 users format verify_done_2
        // with 3.
        if (selectedCount == 1)
            verifyText.setText(R.string.verify_done_1);
        else
            verifyText.setText(String.format(getString(R.string.verify_done_2), selectedCount));

        //Reload unverified after some time
        BralevexApp.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the handler's thread and pauses it for 1000 ms before the reload is
                    // subscribed; the reload result then replaces the list through
                    // showUnverifiedUsers.
                    Thread.sleep(1000);
                    disposables.add(RestApi.get().getUnverified()
                            .subscribe(VerifyFragment.this::showUnverifiedUsers, VerifyFragment.this::onLoadFailed));
                }
                catch (Exception e) {}
            }
        });
        // Reset right after posting, before the delayed reload has run; the success text has
        // already been set.
        selectedCount = 0;
    }

    @Override
    protected void showError(Throwable error) {
        // Overrides the base version to clear the count; unlike the base version, it does not
        // print the stack trace.
        selectedCount = 0;
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleErrorWithMap(error, Collections.emptyMap());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view =	inflater.inflate(R.layout.fragment_verify, container, false);
        // Must come before any @BindView field is used.
        ButterKnife.bind(this, view);

        setupToolbar();
        Toolbar toolbar = (Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar);
        ImageView right = (ImageView) toolbar.findViewById(R.id.toolbar_image_right);
        // setupToolbar re-enables this image, so it is disabled again here until a non-empty list
        // has loaded.
        right.setEnabled(false);
        right.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        verifyImg.setVisibility(View.GONE);
        verifyText.setVisibility(View.GONE);
        //init list view

        adapter = new InviteListAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                // Toggles the tapped row, then styles the button from the new checked count. 0
                // dims the button and text to 0.4 alpha with the verify1 prompt; 1 shows verify2
                // at full alpha; 2 or more formats verify3, so 2 becomes verify3 with 2. The
                // button is dimmed, not disabled.
                adapter.toggleChecked(pos);
                int count = adapter.getCheckedCount();
                if (count == 0) {
                    verifyText.setText(R.string.verify1);
                    button.setAlpha(0.4f);
                    verifyText.setAlpha(0.4f);
                    verifyImg.setVisibility(View.GONE);
                }
                else if (count == 1) {
                    button.setAlpha(1f);
                    verifyText.setAlpha(1f);
                    verifyText.setText(R.string.verify2);
                    verifyImg.setVisibility(View.GONE);
                }
                else {
                    button.setAlpha(1f);
                    verifyText.setAlpha(1f);
                    verifyImg.setVisibility(View.GONE);
                    verifyText.setText(String.format(getString(R.string.verify3), count));
                }
            }
        });

        //setup click	
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Walks the adapter items with a running index and keeps those whose index is
                // checked. For example, items A, B, C with B and C checked give the ids of B and
                // C.
                final List<Integer> ids = new ArrayList<>();
                List<UserMatch> allUsers = adapter.getItems();
                if (allUsers != null && !allUsers.isEmpty()) {
                    int count = 0;
                    for (UserMatch user: allUsers) {
                        if (adapter.isChecked(count)) {
                            ids.add(user.getId());
                        }
                        count++;
                    }
                }
                selectedCount = ids.size();
                // Captured so the completion can restore the count, since onResume or an error may
                // reset selectedCount before the request finishes. With no ids checked, nothing is
                // sent.
                final int sentCount = selectedCount;
                if (selectedCount != 0) {
                    disposables.add(RestApi.get().verifyUsers(ids)
                            .subscribe(() -> {
                                selectedCount = sentCount;
                                showVerifySuccess();
                            }, VerifyFragment.this::showError));
                }
            }
        });

        //search
        ImageView text =  (ImageView) toolbar.findViewById(R.id.toolbar_image_right);
        text.setImageResource(R.mipmap.search);
        text.setVisibility(View.VISIBLE);
        text.setEnabled(false);
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchVerifyActivity.start(getActivity());
            }
        });

        // Cleared before the load, so the onResume that follows onCreateView shows the empty state
        // and a disabled search button, not a stale cached list.
        AppSession.getInstance().setUnverifiedUsers(null);
        disposables.add(RestApi.get().getUnverified()
                .subscribe(this::showUnverifiedUsers, this::onLoadFailed));

        // Starts dimmed because no row is checked yet.
        button.setAlpha(0.4f);
        verifyText.setAlpha(0.4f);
        verifyImg.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {     
        super.onResume();
        selectedCount = 0;
        // Built only from the cached list, so returning from SearchVerifyActivity redraws without
        // a network call.
        List<UserMatch> list = AppSession.getInstance().getUnverifiedUsers();
        Toolbar toolbar = (Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar);
        ImageView search = (ImageView) toolbar.findViewById(R.id.toolbar_image_right);
        if (list != null && !list.isEmpty()) {
            //ok, no need to get
            listView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            image1.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            verifyImg.setVisibility(View.GONE);
            verifyText.setVisibility(View.VISIBLE);
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
            search.setEnabled(true);
        }
        else {
            listView.setVisibility(View.GONE);
            image1.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            verifyImg.setVisibility(View.GONE);
            verifyText.setVisibility(View.GONE);
            search.setEnabled(false);
        }
    }

    /**
     * Load errors reset the count and hide the divider, then forward to BaseActivity when it is
     * the host.
     */
    protected void onLoadFailed(Throwable error) {
        selectedCount = 0;
        line.setVisibility(View.GONE);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleErrorWithMap(error, Collections.emptyMap());
        }
    }
}
