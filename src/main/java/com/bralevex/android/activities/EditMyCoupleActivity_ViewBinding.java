/*
 * Resolves each @BindView field of EditMyCoupleActivity from the given root view; ButterKnife.bind
 * in onCreate finds and runs this class. Every lookup is required and typed, so a missing id or a
 * view of another class fails binding immediately instead of leaving a null field. unbind does
 * nothing, so the activity's fields keep their view references after it is called.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;
import com.bralevex.android.widget.CustomScrollView;

public class EditMyCoupleActivity_ViewBinding implements Unbinder {
  @UiThread
  public EditMyCoupleActivity_ViewBinding(final EditMyCoupleActivity activity, View view) {
    // The overlay parent must be a RelativeLayout, matching the field type the activity positions
    // overlays in.
    activity.coupleLayout = Utils.findRequiredViewAsType(view, R.id.couple_layout, "field 'coupleLayout'",
        RelativeLayout.class);
    // Must be the app's CustomScrollView, since the drag listener calls its setCanScroll.
    activity.scroll = Utils.findRequiredViewAsType(view, R.id.scroll, "field 'scroll'", CustomScrollView.class);
    activity.name1 = Utils.findRequiredViewAsType(view, R.id.name1, "field 'name1'", EditText.class);
    // The four views for each slot are bound together in the order image, plus, progress, card,
    // from slot 11 through slot 61.
    activity.photoView11 = Utils.findRequiredViewAsType(view, R.id.photo_view11, "field 'photoView11'", ImageView.class);
    activity.plus11 = Utils.findRequiredViewAsType(view, R.id.plus11, "field 'plus11'", TextView.class);
    activity.progress11 = Utils.findRequiredViewAsType(view, R.id.progress11, "field 'progress11'", ProgressBar.class);
    activity.cardView11 = Utils.findRequiredViewAsType(view, R.id.cardLayout11, "field 'cardView11'", CardView.class);
    activity.photoView21 = Utils.findRequiredViewAsType(view, R.id.photo_view21, "field 'photoView21'", ImageView.class);
    activity.plus21 = Utils.findRequiredViewAsType(view, R.id.plus21, "field 'plus21'", TextView.class);
    activity.progress21 = Utils.findRequiredViewAsType(view, R.id.progress21, "field 'progress21'", ProgressBar.class);
    activity.cardView21 = Utils.findRequiredViewAsType(view, R.id.cardLayout21, "field 'cardView21'", CardView.class);
    activity.photoView31 = Utils.findRequiredViewAsType(view, R.id.photo_view31, "field 'photoView31'", ImageView.class);
    activity.plus31 = Utils.findRequiredViewAsType(view, R.id.plus31, "field 'plus31'", TextView.class);
    activity.progress31 = Utils.findRequiredViewAsType(view, R.id.progress31, "field 'progress31'", ProgressBar.class);
    activity.cardView31 = Utils.findRequiredViewAsType(view, R.id.cardLayout31, "field 'cardView31'", CardView.class);
    activity.photoView41 = Utils.findRequiredViewAsType(view, R.id.photo_view41, "field 'photoView41'", ImageView.class);
    activity.plus41 = Utils.findRequiredViewAsType(view, R.id.plus41, "field 'plus41'", TextView.class);
    activity.progress41 = Utils.findRequiredViewAsType(view, R.id.progress41, "field 'progress41'", ProgressBar.class);
    activity.cardView41 = Utils.findRequiredViewAsType(view, R.id.cardLayout41, "field 'cardView41'", CardView.class);
    activity.photoView51 = Utils.findRequiredViewAsType(view, R.id.photo_view51, "field 'photoView51'", ImageView.class);
    activity.plus51 = Utils.findRequiredViewAsType(view, R.id.plus51, "field 'plus51'", TextView.class);
    activity.progress51 = Utils.findRequiredViewAsType(view, R.id.progress51, "field 'progress51'", ProgressBar.class);
    activity.cardView51 = Utils.findRequiredViewAsType(view, R.id.cardLayout51, "field 'cardView51'", CardView.class);
    activity.photoView61 = Utils.findRequiredViewAsType(view, R.id.photo_view61, "field 'photoView61'", ImageView.class);
    activity.plus61 = Utils.findRequiredViewAsType(view, R.id.plus61, "field 'plus61'", TextView.class);
    activity.progress61 = Utils.findRequiredViewAsType(view, R.id.progress61, "field 'progress61'", ProgressBar.class);
    activity.cardView61 = Utils.findRequiredViewAsType(view, R.id.cardLayout61, "field 'cardView61'", CardView.class);
    // The save button exists in both modes; only its visibility changes in onCreate.
    activity.button = Utils.findRequiredViewAsType(view, R.id.button, "field 'button'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
