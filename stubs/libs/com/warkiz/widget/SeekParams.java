/*
 * Stand-in for IndicatorSeekBar's SeekParams (not served by any registry): the seek bar, its new
 * progress and whether the user moved it, handed to OnSeekChangeListener.onSeeking.
 */
package com.warkiz.widget;

public class SeekParams {

    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
