/*
 * Stand-in for material-menu's MaterialMenuDrawable (not served by any registry): a toolbar
 * navigation icon drawn in one colour, three bars for BURGER and a back arrow for ARROW; with RTL
 * enabled the icon is mirrored, so the arrow points right. Only what the app calls.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * The library's Stroke enum also offers REGULAR and EXTRA_THIN widths; this stub has only
     * THIN, at 2 units on the 24-unit grid.
     */
    public enum Stroke {
        THIN(2);

        final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    /**
     * The library also has X and CHECK icon states; this stub draws only the three bars and the
     * back arrow.
     */
    public enum IconState {
        BURGER, ARROW
    }

    /** The icon is drawn on a 24 x 24 grid, scaled to the bounds. */
    private static final float GRID = 24f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int sizePx;
    private final float strokeGrid;
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        sizePx = Math.round(GRID * density);
        strokeGrid = stroke.widthDp;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / GRID, bounds.height() / GRID);
        if (rtlEnabled) {
            canvas.scale(-1f, 1f, GRID / 2f, GRID / 2f);
        }
        paint.setStrokeWidth(strokeGrid);
        if (iconState == IconState.ARROW) {
            canvas.drawLine(5f, 12f, 20f, 12f, paint);
            canvas.drawLine(5f, 12f, 11f, 6f, paint);
            canvas.drawLine(5f, 12f, 11f, 18f, paint);
        } else {
            canvas.drawLine(4f, 6f, 20f, 6f, paint);
            canvas.drawLine(4f, 12f, 20f, 12f, paint);
            canvas.drawLine(4f, 18f, 20f, 18f, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
