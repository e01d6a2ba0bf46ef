/*
 * Binds the seventeen views of EventDetailActivity's layout to its fields with ButterKnife's
 * Utils.findRequiredViewAsType. Each lookup searches source by id, casts to the given class and
 * throws an IllegalStateException naming the quoted field when the view is missing or of the wrong
 * type, which ends binding at that point.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class EventDetailActivity_ViewBinding implements Unbinder {
  @UiThread
  public EventDetailActivity_ViewBinding(EventDetailActivity target, View source) {
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    // Field names differ from their ids here: address comes from R.id.location, guests from
    // R.id.num_guests, and later beveragesImg from R.id.beverage_img. These ids must stay equal to
    // the activity's BindView ids.
    target.address = Utils.findRequiredViewAsType(source, R.id.location, "field 'address'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", TextView.class);
    target.guests = Utils.findRequiredViewAsType(source, R.id.num_guests, "field 'guests'", TextView.class);
    target.beverageLic = Utils.findRequiredViewAsType(source, R.id.beverage_lic, "field 'beverageLic'", TextView.class);
    target.beverageByo = Utils.findRequiredViewAsType(source, R.id.beverage_byo, "field 'beverageByo'", TextView.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", ImageView.class);
    target.guestLayout = Utils.findRequiredViewAsType(source, R.id.guestLayout, "field 'guestLayout'", RelativeLayout.class);
    // suggested must be a Button, and willCome, notSure, cantCome and iconLayout must be
    // LinearLayouts in the layout, for the casts to succeed.
    target.suggested = Utils.findRequiredViewAsType(source, R.id.suggested, "field 'suggested'", Button.class);
    target.willCome = Utils.findRequiredViewAsType(source, R.id.will_come, "field 'willCome'", LinearLayout.class);
    target.notSure = Utils.findRequiredViewAsType(source, R.id.not_sure, "field 'notSure'", LinearLayout.class);
    target.cantCome = Utils.findRequiredViewAsType(source, R.id.cant_come, "field 'cantCome'", LinearLayout.class);
    target.iconLayout = Utils.findRequiredViewAsType(source, R.id.icon_layout, "field 'iconLayout'", LinearLayout.class);
    target.host = Utils.findRequiredViewAsType(source, R.id.host, "field 'host'", TextView.class);
    target.beveragesImg = Utils.findRequiredViewAsType(source, R.id.beverage_img, "field 'beveragesImg'", ImageView.class);
    target.suggCounter = Utils.findRequiredViewAsType(source, R.id.sugg_counter, "field 'suggCounter'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
