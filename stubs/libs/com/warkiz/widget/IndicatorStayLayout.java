/*
 * Stand-in for IndicatorSeekBar's IndicatorStayLayout (not served by any registry): a vertical
 * layout that keeps an indicator with the current progress shown above each IndicatorSeekBar that
 * it holds.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndicatorStayLayout extends LinearLayout {

    public IndicatorStayLayout(Context context) {
        this(context, null);
    }

    public IndicatorStayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof IndicatorSeekBar) {
                TextView indicator = new TextView(getContext());
                indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                addView(indicator, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                ((IndicatorSeekBar) child).setIndicator(indicator);
            }
        }
    }
}
