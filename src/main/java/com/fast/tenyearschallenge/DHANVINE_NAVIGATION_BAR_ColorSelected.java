package com.fast.tenyearschallenge;

/**
 * Receives the colour that the user taps in Utils.showColorDialog.
 */
public interface DHANVINE_NAVIGATION_BAR_ColorSelected {

    void colorSelected(int color);
}
