/*
 * Mutable pair of a public label and a selected flag, with no constructor logic.
 */
package com.bralevex.android.events;

public class LabelState {

    public String label;
    public boolean selected;

}
