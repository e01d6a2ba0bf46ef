/*
 * Carries one public boolean flag, set by the constructor and mutable afterwards.
 */
package com.bralevex.android.events;

public class FlagEvent {

    public boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
