/*
 * Assigns TutorialRegActivityCreate's pager, next button and indicator row from the given view;
 * ButterKnife.bind in that activity's onCreate uses this class. Each lookup throws if the id is
 * missing or of another type, and unbind does nothing.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class TutorialRegActivityCreate_ViewBinding implements Unbinder {
    @UiThread
    public TutorialRegActivityCreate_ViewBinding(final TutorialRegActivityCreate target, final View source) {
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
        target.mFeaturePagerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mFeaturePagerIndicator'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }
}
