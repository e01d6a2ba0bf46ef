/*
 * Binds the tutorial list fragment's ListView by id. The field is written directly, so it cannot
 * be private, and unbind leaves it set.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class TutorialFragment_ViewBinding implements Unbinder {
  @UiThread
  public TutorialFragment_ViewBinding(TutorialFragment target, View source) {
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
