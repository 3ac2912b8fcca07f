/*
 * Stand-in for IndicatorSeekBar's OnSeekChangeListener (not served by any registry): what an
 * IndicatorSeekBar reports while it is dragged or set.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
