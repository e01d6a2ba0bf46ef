package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.bralevex.android.R;

public class TutorialRegActivityCreate_ViewBinding implements Unbinder {
    @UiThread
    public TutorialRegActivityCreate_ViewBinding(final TutorialRegActivityCreate target, final View source) {
        target.viewPager = c_2.c(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.next = c_2.c(source, R.id.next, "field 'next'", Button.class);
        target.mFeaturePagerIndicator = c_2.c(source, R.id.indicator, "field 'mFeaturePagerIndicator'", LinearLayout.class);
    }
}
