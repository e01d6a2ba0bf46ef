/*
 * Field-less marker type; only its class identity carries meaning.
 */
package com.bralevex.android.events;

public class StopEvent {
}
