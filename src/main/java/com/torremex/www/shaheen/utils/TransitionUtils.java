package com.torremex.www.shaheen.utils;

import android.app.Activity;

import com.torremex.www.shaheen.R;

public class TransitionUtils {

    /**
     * Plays the slide animations for the screen change the activity has just started or finished.
     */
    public static void overrideSlideLeft(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
