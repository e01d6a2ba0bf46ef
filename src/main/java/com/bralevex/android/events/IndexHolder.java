/*
 * Carries one public int index, set by the constructor and mutable afterwards.
 */
package com.bralevex.android.events;

public class IndexHolder {

    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
