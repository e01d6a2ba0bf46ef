/*
 * Holder whose constructor takes a boolean flag and stores nothing.
 */
package com.bralevex.android.events;

public class BooleanHolder {

    public BooleanHolder(boolean enabled){

    }
}
