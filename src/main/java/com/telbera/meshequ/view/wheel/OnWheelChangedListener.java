package com.telbera.meshequ.view.wheel;

/**
 * Told each time a WheelView's current item changes, while it is being scrolled or when the code
 * sets another item.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
