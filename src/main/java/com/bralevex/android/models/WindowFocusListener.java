/*
 * Callback told whether a window has gained or lost focus.
 */
package com.bralevex.android.models;

public interface WindowFocusListener {
    void onWindowFocusChanged(boolean hasFocus);
}
