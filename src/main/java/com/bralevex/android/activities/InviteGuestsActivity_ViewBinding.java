/*
 * Binds InviteGuestsActivity's list view from the layout; the constructor requires the view to
 * exist, and unbind has nothing to release.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class InviteGuestsActivity_ViewBinding implements Unbinder {
  @UiThread
  public InviteGuestsActivity_ViewBinding(InviteGuestsActivity target, View source) {
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    // No listeners are held by this binding.
  }
}
