/*
 * After a 500 ms delay, scales the view up by 0.35 over two seconds, then hands it to
 * ShrinkRunnable, which in turn schedules another GrowRunnable, so the pulse repeats indefinitely.
 */
package com.bralevex.android.utils;

import android.view.View;

public class GrowRunnable implements Runnable {

    private View view;

    public GrowRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {

        if (view != null)
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null)
                        view.animate().scaleXBy(.35f).scaleYBy(.35f).setDuration(2000).withEndAction(new ShrinkRunnable(view)).start();
                }
            }, 500);
    }
}
