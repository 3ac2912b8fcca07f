package com.torremex.www.shaheen.stepertouch;

/**
 * The interface for listening for value changes on a {@link Stepper}.
 *
 * @see Stepper#setOnValueChangedListener(OnValueChangedListener)
 */
public interface OnValueChangedListener {
    /**
     * Called when the value changes.
     */
    void onValueChanged(int value, boolean increment);
}
