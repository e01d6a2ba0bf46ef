// Stand-in for the unserved crystalrangeseekbar library: only the members this app calls.
package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Told both selected values of a {@link com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar}
 * whenever the user moves one of its thumbs.
 */
public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
