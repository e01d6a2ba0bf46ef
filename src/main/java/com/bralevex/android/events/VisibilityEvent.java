/*
 * Carries one public visibility flag, set by the constructor and mutable afterwards.
 */
package com.bralevex.android.events;

public class VisibilityEvent {

    public boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
