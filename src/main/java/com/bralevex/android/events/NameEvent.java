/*
 * Type whose constructor takes a name string and stores nothing.
 */
package com.bralevex.android.events;

public class NameEvent {

    public NameEvent(String name) {
    }
}
