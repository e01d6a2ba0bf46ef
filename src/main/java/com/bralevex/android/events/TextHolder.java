/*
 * Mutable holder of a single public string value, initially null.
 */
package com.bralevex.android.events;

public class TextHolder {

    public String value;
}
