/*
 * After a 250 ms delay, scales the view down by 0.35 over one second, then hands it to
 * GrowRunnable; because scaleXBy is relative, each grow and shrink pair returns the view to its
 * starting scale.
 */
package com.bralevex.android.utils;

import android.view.View;

public class ShrinkRunnable implements Runnable {

    private View view;

    public ShrinkRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {

        if (view != null)
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null)
                        view.animate().scaleXBy(-.35f).scaleYBy(-.35f).setDuration(1000).withEndAction(new GrowRunnable(view)).start();
                }
            }, 250);
    }
}
