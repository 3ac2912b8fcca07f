package com.torremex.www.shaheen.stepertouch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.shaheen.utils.AppColors;

/**
 * A quantity stepper: a "-" part, the value and a "+" part in one row. Each tap on "-" or "+"
 * moves the value by one within [min, max] and reports it through valueView's listener.
 */
public class StepperTouch extends LinearLayout {

    /**
     * Holds and shows the value; set its range, value and listener here.
     */
    public final ValueView valueView;

    private final TextView minusButton;
    private final TextView plusButton;

    public StepperTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(dp(1), AppColors.COLOR_PRIMARY);
        background.setCornerRadius(dp(18));
        setBackground(background);

        minusButton = makeButton(context, "\u2212");
        valueView = new ValueView(context);
        plusButton = makeButton(context, "+");

        addView(minusButton, new LayoutParams(dp(40), dp(36)));
        addView(valueView, new LayoutParams(dp(40), dp(36)));
        addView(plusButton, new LayoutParams(dp(40), dp(36)));

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                valueView.step(false);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                valueView.step(true);
            }
        });
    }

    /**
     * Whether the "-" and "+" parts answer taps.
     */
    public void setInteractive(boolean interactive) {
        minusButton.setEnabled(interactive);
        plusButton.setEnabled(interactive);
        minusButton.setClickable(interactive);
        plusButton.setClickable(interactive);
    }

    private TextView makeButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(AppColors.COLOR_PRIMARY);
        return button;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * The value part of the stepper: keeps min, max and value, and shows the value.
     */
    public static class ValueView extends TextView implements Stepper {

        private int min = 0;
        private int max = Integer.MAX_VALUE;
        private int value = 0;
        private OnValueChangedListener onValueChangedListener;

        public ValueView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            setTextColor(AppColors.COLOR_BLACK);
            setText(String.valueOf(value));
        }

        @Override
        public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
            this.onValueChangedListener = onValueChangedListener;
        }

        /**
         * Shows number, kept within [min, max]; no listener call.
         */
        @Override
        public void setValue(int number) {
            value = Math.max(min, Math.min(max, number));
            setText(String.valueOf(value));
        }

        @Override
        public void setMin(int min) {
            this.min = min;
            if (value < min) {
                setValue(min);
            }
        }

        @Override
        public void setMax(int max) {
            this.max = max;
            if (value > max) {
                setValue(max);
            }
        }

        /**
         * One step up or down. At the end of the range nothing changes and nothing is reported.
         */
        void step(boolean increment) {
            int next = increment ? value + 1 : value - 1;
            if (next < min || next > max) {
                return;
            }
            setValue(next);
            if (onValueChangedListener != null) {
                onValueChangedListener.onValueChanged(value, increment);
            }
        }
    }
}
