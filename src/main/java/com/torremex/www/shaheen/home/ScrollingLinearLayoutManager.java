/*
 * Overrides smooth scrolling with a LinearSmoothScroller whose speed comes from an estimated pixel
 * distance. The scroll then lasts roughly the configured duration wherever the target is.
 */
package com.torremex.www.shaheen.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll to a position takes about duration milliseconds,
 * however far the position is.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    private final int duration;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The distance is the number of items between the first attached child and the target,
        // times that child's size, which assumes all items are the same size.
        View first = getChildAt(0);
        int distance = 0;
        if (first != null) {
            int itemSize = getOrientation() == HORIZONTAL ? first.getWidth() : first.getHeight();
            // For example, scrolling from position 2 to 12 with 100 px items gives a distance of
            // 1000, and a 500 ms duration gives 0.5 ms per pixel. With no children the speed falls
            // back to 1 ms per pixel.
            distance = Math.abs(getPosition(first) - position) * itemSize;
        }
        // Milliseconds per pixel, so that the whole distance takes duration.
        final float millisPerPixel = distance > 0 ? (float) duration / distance : 1f;

        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisPerPixel;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
