package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.bralevex.android.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
    target.viewPager = c_2.c(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.count = c_2.c(source, R.id.count, "field 'count'", TextView.class);
    target.next = c_2.c(source, R.id.next, "field 'next'", Button.class);
    target.previous = c_2.c(source, R.id.previous, "field 'previous'", Button.class);
  }
}
