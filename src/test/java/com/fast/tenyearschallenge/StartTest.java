/*
 * Checks the main screen once it is launched. The frame bitmap shown in img_frame must fit inside
 * linear_main, touch it on one side and keep an 8:5 shape. The frame views must match that size
 * exactly, and the two picture slots must each take half its width at full height.
 */
package com.fast.tenyearschallenge;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppHarness {

    @Test
    public void theDefaultFrameIsFittedAndTheSlotsSplitIt() {
        launch();
        View linear_main = main.findViewById(R.id.linear_main);
        ImageView img_frame = main.findViewById(R.id.img_frame);
        // The sizes come from the bitmap set on img_frame, not from the view, and every layout
        // param below is compared against them.
        Bitmap frame = ((BitmapDrawable) img_frame.getDrawable()).getBitmap();
        int width = frame.getWidth(), height = frame.getHeight();

        // fitCenter: within linear_main, touching it on one side, in the asset's 8:5 ratio
        assertTrue(width <= linear_main.getWidth() && height <= linear_main.getHeight());
        assertTrue(width == linear_main.getWidth() || height == linear_main.getHeight());
        // An 800 by 500 asset gives 1.6, and the 0.02 tolerance allows for rounding to whole
        // pixels.
        assertEquals(800f / 500f, width / (float) height, 0.02f);

        for (int id : new int[]{R.id.frame_main, R.id.img_frame}) {
            assertEquals(width, main.findViewById(id).getLayoutParams().width);
            assertEquals(height, main.findViewById(id).getLayoutParams().height);
        }
        for (int id : new int[]{R.id.frame_pic1, R.id.frame_pic2}) {
            // This is integer division, so an odd width of 801 gives 400 per slot.
            assertEquals(width / 2, main.findViewById(id).getLayoutParams().width);
            assertEquals(height, main.findViewById(id).getLayoutParams().height);
        }
    }
}
