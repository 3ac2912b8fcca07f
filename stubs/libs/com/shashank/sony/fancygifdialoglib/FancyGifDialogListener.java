/*
 * Stand-in for the GIF dialog library's FancyGifDialogListener (not served by any registry):
 * called when one of FancyGifDialog's buttons is pressed.
 */
package com.shashank.sony.fancygifdialoglib;

public interface FancyGifDialogListener {

    void OnClick();
}
