/*
 * Binds RelationshipActivity's couple and single buttons from the given root view through
 * ButterKnife's findRequiredViewAsType, which throws if either id is missing or is not a Button;
 * unbind leaves both references in place.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class RelationshipActivity_ViewBinding implements Unbinder {

    @UiThread
    public RelationshipActivity_ViewBinding(RelationshipActivity activity, View view) {
        activity.couple = Utils.findRequiredViewAsType(view, R.id.couple, "field 'couple'", Button.class);
        activity.single = Utils.findRequiredViewAsType(view, R.id.single, "field 'single'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
