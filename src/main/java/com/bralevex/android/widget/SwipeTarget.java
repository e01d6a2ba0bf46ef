/*
 * Where a released card goes: off left, off right, or back.
 */
package com.bralevex.android.widget;

enum SwipeTarget {
    TARGET_LEFT,
    TARGET_RIGHT,
    TARGET_RETURN
}
