/*
 * Fills the fragment's six view fields from the inflated layout by id; each lookup requires the
 * view to exist and to have the stated type.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.R;

/**
 * Created when the fragment calls ButterKnife.bind on its root view in onCreateView; every field
 * is assigned in the constructor.
 */
public class EventsInvitationsFragment_ViewBinding implements Unbinder {
  @UiThread
  public EventsInvitationsFragment_ViewBinding(EventsInvitationsFragment target, View source) {
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.accepted = Utils.findRequiredViewAsType(source, R.id.accepted, "field 'accepted'", TextView.class);
    target.pending = Utils.findRequiredViewAsType(source, R.id.pending, "field 'pending'", TextView.class);
    target.listViewAccepted = Utils.findRequiredViewAsType(source, R.id.listview_accepted, "field 'listViewAccepted'", SwipeMenuListView.class);
    target.listViewPending = Utils.findRequiredViewAsType(source, R.id.listview_pending, "field 'listViewPending'", SwipeMenuListView.class);
  }

  /**
   * Unbinding is empty, so the fragment's fields keep referring to their views.
   */
  @Override
  public void unbind() {
  }
}
