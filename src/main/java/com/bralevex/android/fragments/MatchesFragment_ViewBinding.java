/*
 * Binds each view id of the matches layout to its field in MatchesFragment; ButterKnife.bind in
 * onCreateView reaches this constructor, which has to run before the fragment touches any of those
 * views.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.R;

/**
 * Implements Unbinder so ButterKnife.bind can return it to the caller.
 */
public class MatchesFragment_ViewBinding implements Unbinder {
  @UiThread
  public MatchesFragment_ViewBinding(MatchesFragment target, View source) {
    // Each lookup throws if the id is missing from source or the view has another type, naming the
    // field in the message; the fields are assigned directly, so they cannot be private in the
    // fragment.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", SwipeMenuListView.class);
    target.eye = Utils.findRequiredViewAsType(source, R.id.eye_spy_layout, "field 'eye'", RelativeLayout.class);
    target.matches = Utils.findRequiredViewAsType(source, R.id.matches, "field 'matches'", TextView.class);
    target.eyeSpy = Utils.findRequiredViewAsType(source, R.id.eye_spy, "field 'eyeSpy'", TextView.class);
    target.matchCounter = Utils.findRequiredViewAsType(source, R.id.matches_counter, "field 'matchCounter'", TextView.class);
    target.spyCounter = Utils.findRequiredViewAsType(source, R.id.spy_counter, "field 'spyCounter'", TextView.class);
    target.matchLayout = Utils.findRequiredViewAsType(source, R.id.matches_layout, "field 'matchLayout'", RelativeLayout.class);
    target.spyLayout = Utils.findRequiredViewAsType(source, R.id.spy_layout, "field 'spyLayout'", RelativeLayout.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", RelativeLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.selector = Utils.findRequiredViewAsType(source, R.id.selector, "field 'selector'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Bound views are left in place.
  }
}
