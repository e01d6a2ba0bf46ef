/*
 * Assigns ChatMembersActivity's list view from the source view by the listview id, using a
 * required lookup that reports the field name if the view is missing.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class ChatMembersActivity_ViewBinding implements Unbinder {
    @UiThread
    public ChatMembersActivity_ViewBinding(ChatMembersActivity target, View source) {
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
    }
}
