/*
 * Draws a count badge in the overlay of the target's parent and keeps it at a chosen corner of the
 * target. show adds it to the overlay and listens for the target's layout changes. That listener,
 * setBadgePosition and text changes all call place, which measures and lays out the badge. hide
 * removes the listener and the overlay entry, after a fade when asked. Without a ViewGroup parent,
 * show attaches nothing and place does nothing.
 */
package com.torremex.www.shaheen.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small round count drawn over a corner of its target view. It lives in the overlay of the
 * target's parent, so the layout around the target is left as it is.
 */
public class BadgeView extends TextView {

    /**
     * Only POSITION_TOP_RIGHT is public, so callers pass the other positions to setBadgePosition
     * as plain ints.
     */
    private static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    private final View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    /**
     * Non-null only while the badge sits in the parent's overlay; place needs it, and show checks
     * it to avoid adding the badge twice.
     */
    private ViewGroup host;

    /**
     * Moves the badge with the target whenever the target is moved or resized.
     */
    private final OnLayoutChangeListener targetLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // The corner radius is half the 18 dp minimum size, so a one-digit count is a circle and a
        // longer one is a pill.
        int size = dp(18);
        setMinWidth(size);
        setMinHeight(size);
        setPadding(dp(5), 0, dp(5), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#D32F2F"));
        background.setCornerRadius(size / 2f);
        setBackground(background);
        setVisibility(GONE);
    }

    /**
     * 1 top left, 2 top right (the default), 3 bottom left, 4 bottom right, 5 centre.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        place();
    }

    public void show(boolean animate) {
        if (host == null && target.getParent() instanceof ViewGroup) {
            host = (ViewGroup) target.getParent();
            host.getOverlay().add(this);
            target.addOnLayoutChangeListener(targetLayoutListener);
        }
        setVisibility(VISIBLE);
        place();
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        } else {
            setAlpha(1f);
        }
    }

    public void hide(boolean animate) {
        if (animate) {
            // detach runs only when the fade ends, so the badge stays in the overlay until then.
            animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    detach();
                }
            }).start();
        } else {
            detach();
        }
    }

    private void detach() {
        setVisibility(GONE);
        target.removeOnLayoutChangeListener(targetLayoutListener);
        if (host != null) {
            host.getOverlay().remove(this);
            host = null;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        place();
    }

    /**
     * Measures the badge and lays it out at its corner of the target, in the parent's coordinates.
     */
    private void place() {
        // Also reached from TextView's constructor, before target is set.
        if (target == null || host == null) {
            return;
        }
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The width is never less than the height. For example, a badge measured at 14 × 18 px is
        // laid out at 18 × 18.
        int width = Math.max(getMeasuredWidth(), getMeasuredHeight());
        int height = getMeasuredHeight();
        int x;
        int y;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                // The target's bounds are relative to its parent, which is host, so they match the
                // overlay's coordinates.
                x = target.getLeft();
                y = target.getTop();
                break;
            case POSITION_BOTTOM_LEFT:
                x = target.getLeft();
                y = target.getBottom() - height;
                break;
            case POSITION_BOTTOM_RIGHT:
                x = target.getRight() - width;
                y = target.getBottom() - height;
                break;
            case POSITION_CENTER:
                // For left 100, right 200 and width 18, x is (100 + 200 - 18) / 2 = 141.
                x = (target.getLeft() + target.getRight() - width) / 2;
                y = (target.getTop() + target.getBottom() - height) / 2;
                break;
            case POSITION_TOP_RIGHT:
            default:
                x = target.getRight() - width;
                y = target.getTop();
                break;
        }
        // The badge is laid out by hand here because a parent does not lay out the views in its
        // overlay.
        layout(x, y, x + width, y + height);
        invalidate();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
