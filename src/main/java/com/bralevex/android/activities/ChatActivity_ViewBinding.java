/*
 * Assigns ChatActivity's six annotated view fields from the given source view by resource id. Each
 * field gets one required lookup, which passes the field's name for the error text when a view is
 * missing or of another type. unbind leaves the fields as they are.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.bralevex.android.R;

public class ChatActivity_ViewBinding implements Unbinder {
    @UiThread
    public ChatActivity_ViewBinding(ChatActivity target, View source) {
        target.editText = Utils.findRequiredViewAsType(source, R.id.write, "field 'editText'", EditText.class);
        target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", ImageView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
        target.swipe = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipe'", SwipyRefreshLayout.class);
        target.userIsTypingLayout = Utils.findRequiredViewAsType(source, R.id.userIsTypingLayout, "field 'userIsTypingLayout'",
                RelativeLayout.class);
        target.userIsTypingImage = Utils.findRequiredViewAsType(source, R.id.userIsTypingImage, "field 'userIsTypingImage'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
