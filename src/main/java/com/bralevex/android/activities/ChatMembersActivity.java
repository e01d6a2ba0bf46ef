/*
 * Lists the members of one chat, whose id arrives under the ChatActivity.extra_id extra. onCreate
 * only sets up the adapter and hides the list. Each onResume fetches the members again, and
 * showMembers fills and shows the list or keeps it hidden when nothing came back.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.adapters.MembersAdapter;
import com.bralevex.android.models.ChatMember;
import com.bralevex.android.network.RestApi;

import java.util.List;

public class ChatMembersActivity extends BaseActivity {

    @BindView(R.id.listview)
    ListView listView;

    private MembersAdapter adapter;
    private int chatId;

    /**
     * A null or empty result hides the list without clearing the adapter, so earlier members stay
     * in it, out of sight.
     */
    private void showMembers(List<ChatMember> result) {
        if (result == null || result.isEmpty()) {
            listView.setVisibility(View.GONE);
            return;
        }

        adapter.setMembers(result);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same extra key as ChatActivity, which onCreate reads back.
     */
    public static void start(Context context, int chatId) {
        Intent intent = new Intent(context, ChatMembersActivity.class);
        intent.putExtra("ChatActivity.extra_id", chatId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_members);
        ButterKnife.bind(this);
        setupToolbarResource(R.string.chat_members);
        chatId = getIntent().getIntExtra("ChatActivity.extra_id", -1);
        adapter = new MembersAdapter(this);
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on every resume; an id of -1 requests nothing, so the list stays hidden.
        if (chatId != -1 ) {
            disposables.add(
                    RestApi.get().getChatMembers(chatId).subscribe(
                            this::showMembers,
                            this::handleError
                    )
            );
        }
    }
}
