/*
 * Stand-in for PhotoView's PhotoView (not served by any registry): an ImageView that shows its
 * picture (ImageView's default FIT_CENTER: the whole picture, centred). The app only loads an
 * image into it and fades it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
