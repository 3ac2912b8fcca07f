/*
 * Stand-in for RtlViewPager's RtlViewPager (not served by any registry): a plain ViewPager that
 * the layouts inflate by this name. Pages keep the adapter's order in either layout direction;
 * setAdapter, setCurrentItem, getCurrentItem and the page listeners are ViewPager's own.
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
