/*
 * Assigns SearchMatchActivity's bound view fields from a root view, with the list typed as
 * SwipeMenuListView so that the activity's swipe menu calls have a matching field to work on.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.R;

public class SearchMatchActivity_ViewBinding implements Unbinder {
    /**
     * Each ButterKnife lookup fails if the id is missing or the view has another type; the quoted
     * text names the field in that error.
     */
    @UiThread
    public SearchMatchActivity_ViewBinding(SearchMatchActivity activity, View view) {
        activity.listView = Utils.findRequiredViewAsType(view, R.id.listview, "field 'listView'", SwipeMenuListView.class);
        activity.image = Utils.findRequiredViewAsType(view, R.id.image, "field 'image'", ImageView.class);
        activity.text1 = Utils.findRequiredViewAsType(view, R.id.text1, "field 'text1'", TextView.class);
        activity.text2 = Utils.findRequiredViewAsType(view, R.id.text2, "field 'text2'", TextView.class);
        activity.editText = Utils.findRequiredViewAsType(view, R.id.searchEdit, "field 'editText'", EditText.class);
    }

    /**
     * The fields stay assigned after unbind; nothing is released.
     */
    @Override
    public void unbind() {
    }
}
