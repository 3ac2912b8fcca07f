/*
 * Stand-in for IndicatorSeekBar's IndicatorSeekBar (not served by any registry): a SeekBar (its
 * range and start come from the layout's android:max and android:progress) that reports every
 * change to its OnSeekChangeListener and shows its progress in the indicator that an
 * IndicatorStayLayout gives it.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

public class IndicatorSeekBar extends SeekBar {

    private OnSeekChangeListener seekChangeListener;
    private TextView indicator;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showProgress();
                if (seekChangeListener != null) {
                    seekChangeListener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    void setIndicator(TextView indicator) {
        this.indicator = indicator;
        showProgress();
    }

    private void showProgress() {
        if (indicator != null) {
            indicator.setText(String.valueOf(getProgress()));
        }
    }
}
