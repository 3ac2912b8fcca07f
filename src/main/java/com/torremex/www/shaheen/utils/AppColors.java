package com.torremex.www.shaheen.utils;

/**
 * Colours set from code, as ARGB ints. COLOR_PRIMARY is the theme's colorPrimary.
 */
public class AppColors {

    public static final int COLOR_BLACK = 0xFF000000;
    public static final int COLOR_GRAY = 0xFF808080;
    public static final int COLOR_GRAY_DARK = 0xFF555555;
    public static final int COLOR_PRIMARY = 0xFF1B5E20;
    public static final int COLOR_TEXT_BLACK = 0xFF212121;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
}
