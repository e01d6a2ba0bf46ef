package com.bralevex.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.bralevex.android.R;

/**
 * Fields match view ids, except listView, which is bound to R.id.listview.
 */
public class GuestOnEventActivity_ViewBinding implements Unbinder {
  @UiThread
  public GuestOnEventActivity_ViewBinding(GuestOnEventActivity target, View source) {
    target.listView = c_2.c(source, R.id.listview, "field 'listView'", ListView.class);
    target.image = c_2.c(source, R.id.image, "field 'image'", ImageView.class);
    target.text1 = c_2.c(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = c_2.c(source, R.id.text2, "field 'text2'", TextView.class);
  }
}
