package com.fast.tenyearschallenge;

/**
 * Receives the colour that the user taps in Utils.showColorDialog.
 */
public interface ColorSelected {

    /**
     * color is one entry of R.array.text_colors, as an ARGB int.
     */
    void colorSelected(int color);
}
