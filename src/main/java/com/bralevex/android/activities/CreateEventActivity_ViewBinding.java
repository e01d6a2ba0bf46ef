/*
 * Assigns every view field of CreateEventActivity from a root view, looking each one up by its
 * resource id and casting it to the field's type. ButterKnife.bind in the activity's onCreate
 * leads to this constructor, so the fields are filled before any other use there.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;
import com.bralevex.android.widget.CustomScrollView;

public class CreateEventActivity_ViewBinding implements Unbinder {
  @UiThread
  public CreateEventActivity_ViewBinding(CreateEventActivity target, View source) {
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", CustomScrollView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", EditText.class);
    target.capacity = Utils.findRequiredViewAsType(source, R.id.capacity, "field 'capacity'", TextView.class);
    // The layout id is spelled licenced, while the field it fills is licensed.
    target.licensed = Utils.findRequiredViewAsType(source, R.id.licenced, "field 'licensed'", TextView.class);
    target.byo = Utils.findRequiredViewAsType(source, R.id.byo, "field 'byo'", TextView.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", ImageView.class);
    target.uploadText = Utils.findRequiredViewAsType(source, R.id.upload_text, "field 'uploadText'", TextView.class);
    target.uploadImage = Utils.findRequiredViewAsType(source, R.id.upload, "field 'uploadImage'", ImageView.class);
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photo_layout, "field 'photoLayout'", RelativeLayout.class);
    // dash is fetched without a type check because the field is a plain View.
    target.dash = Utils.findRequiredView(source, R.id.dash, "field 'dash'");
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", Button.class);
    target.titleTitle = Utils.findRequiredViewAsType(source, R.id.title_title, "field 'titleTitle'", TextView.class);
    target.dateTitle = Utils.findRequiredViewAsType(source, R.id.date_title, "field 'dateTitle'", TextView.class);
    target.timeTitle = Utils.findRequiredViewAsType(source, R.id.time_title, "field 'timeTitle'", TextView.class);
    target.capacityTitle = Utils.findRequiredViewAsType(source, R.id.capacity_title, "field 'capacityTitle'", TextView.class);
    target.addressTitle = Utils.findRequiredViewAsType(source, R.id.address_title, "field 'addressTitle'", TextView.class);
    target.aboutTitle = Utils.findRequiredViewAsType(source, R.id.about_title, "field 'aboutTitle'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
