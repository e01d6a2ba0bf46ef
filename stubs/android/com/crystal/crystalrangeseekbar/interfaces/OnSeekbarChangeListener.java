// Stand-in for the unserved crystalrangeseekbar library: only the members this app calls.
package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Told the selected value of a {@link com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar}
 * whenever the user moves its thumb.
 */
public interface OnSeekbarChangeListener {

    void valueChanged(Number value);
}
