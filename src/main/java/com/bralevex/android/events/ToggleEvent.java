/*
 * Carries one public boolean flag, set by the constructor and mutable afterwards.
 */
package com.bralevex.android.events;

public class ToggleEvent {

    public boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
