package com.torremex.www.shaheen.stepertouch;

/**
 * Implementations report value changes through the listener set here.
 */
public interface Stepper {

    void setOnValueChangedListener(OnValueChangedListener onValueChangedListener);

    /**
     * Sets the current value
     */
    void setValue(int number);

    /**
     * Sets the minimum value
     */
    void setMin(int min);

    /**
     * Sets the maximum value
     */
    void setMax(int max);
}
