/*
 * Finds each of the twelve views that GuestsActivity declares with @BindView inside the given
 * source view and assigns each one to the matching field. Each lookup pairs one resource id with
 * one field name and view type, in the same order as the activity declares them.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class GuestsActivity_ViewBinding implements Unbinder {
  /**
   * findRequiredViewAsType fails for a missing id or a wrong view type and reports the quoted
   * field name, so the bound layout has to contain all twelve ids with these types.
   */
  @UiThread
  public GuestsActivity_ViewBinding(GuestsActivity target, View source) {
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.participants = Utils.findRequiredViewAsType(source, R.id.participants, "field 'participants'", TextView.class);
    target.invited = Utils.findRequiredViewAsType(source, R.id.invited, "field 'invited'", TextView.class);
    target.suggested = Utils.findRequiredViewAsType(source, R.id.suggested, "field 'suggested'", TextView.class);
    target.partCounter = Utils.findRequiredViewAsType(source, R.id.part_counter, "field 'partCounter'", TextView.class);
    target.invCounter = Utils.findRequiredViewAsType(source, R.id.invited_counter, "field 'invCounter'", TextView.class);
    target.suggCounter = Utils.findRequiredViewAsType(source, R.id.suggested_counter, "field 'suggCounter'", TextView.class);
    target.partLayout = Utils.findRequiredViewAsType(source, R.id.participants_layout, "field 'partLayout'", RelativeLayout.class);
    target.invLayout = Utils.findRequiredViewAsType(source, R.id.invited_layout, "field 'invLayout'", RelativeLayout.class);
    target.suggLayout = Utils.findRequiredViewAsType(source, R.id.suggested_layout, "field 'suggLayout'", RelativeLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
