package com.bralevex.android.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.bralevex.android.R;

/**
 * Binds listView to R.id.listview; that view must be a ListView.
 */
public class ChatMembersActivity_ViewBinding implements Unbinder {
    @UiThread
    public ChatMembersActivity_ViewBinding(ChatMembersActivity target, View source) {
        target.listView = c_2.c(source, R.id.listview, "field 'listView'", ListView.class);
    }
}
