/*
 * Mutable bundle of an enabled flag, a count and a visibility flag, all public and set together by
 * the constructor.
 */
package com.bralevex.android.events;

public class ToggleState {

    public boolean enabled;
    public int count;
    public boolean visible;

    public ToggleState(boolean enabled, int count, boolean visible) {
        this.enabled = enabled;
        this.count = count;
        this.visible = visible;
    }
}
