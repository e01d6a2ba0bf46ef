/*
 * Binds the eight @BindView fields of ProfileCardConfirmActivity by looking up each id under the
 * given root view and casting it to the field's type. ButterKnife's findRequiredViewAsType throws,
 * naming the field, when a view is missing or has another type. The name input, the Next button
 * and the other text views are not bound here; onCreate finds them itself. unbind does nothing, so
 * the activity keeps these references.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class ProfileCardConfirmActivity_ViewBinding implements Unbinder {

    @UiThread
    public ProfileCardConfirmActivity_ViewBinding(ProfileCardConfirmActivity activity, View view) {
        activity.life1 = Utils.findRequiredViewAsType(view, R.id.life1, "field 'life1'", TextView.class);
        activity.life2 = Utils.findRequiredViewAsType(view, R.id.life2, "field 'life2'", TextView.class);
        activity.life3 = Utils.findRequiredViewAsType(view, R.id.life3, "field 'life3'", TextView.class);
        activity.checlText = Utils.findRequiredViewAsType(view, R.id.checkText, "field 'checlText'", TextView.class);
        activity.checkImage = Utils.findRequiredViewAsType(view, R.id.checkImage, "field 'checkImage'", ImageView.class);
        activity.checkLayout = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkLayout'", LinearLayout.class);
        activity.report = Utils.findRequiredViewAsType(view, R.id.report, "field 'report'", ImageView.class);
        activity.progressBar = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
    }
}
