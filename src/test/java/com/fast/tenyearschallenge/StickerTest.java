/*
 * Covers the sticker flow end to end. The stickers button starts StickerActivity with request code
 * 102, and clicking its first entry returns stickers/01.png. Once that result reaches main, the
 * test waits for the sticker to appear at the centre of sticker_view. It then finds the delete
 * icon by its colour and taps it, which must remove the sticker.
 */
package com.fast.tenyearschallenge;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StickerTest extends AppHarness {

    /**
     * Both colours are matched exactly, so anti-aliased edge pixels of other shades are never
     * counted.
     */
    private static final int STICKER = 0xFF8E24AA;
    private static final int DELETE_ICON = 0xFFFF0000;

    /**
     * Reads the middle pixel of the drawn view; for a 1080 by 1920 view, that is (540, 960).
     */
    private static int center(View view) {
        return MainActivity.getBitmapFromView(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void aChosenStickerIsAddedAndItsDeleteIconRemovesIt() throws Exception {
        launch();
        main.findViewById(R.id.btn_stickers).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        StickerActivity stickers = startRequested(main, StickerActivity.class, request);
        stickers.<LinearLayout>findViewById(R.id.linear_list).getChildAt(0).performClick();
        assertEquals("stickers/01.png", shadowOf(stickers).getResultIntent().getStringExtra("stickerPath"));
        returnResult(main, request, stickers);

        View sticker_view = main.findViewById(R.id.sticker_view);
        // Polls instead of checking once, because the sticker is not required to be drawn as soon
        // as the result is returned.
        waitFor(() -> center(sticker_view) == STICKER);

        // The selected sticker shows the delete icon that MainActivity set on its left-top corner
        Bitmap shown = MainActivity.getBitmapFromView(sticker_view);
        float x = 0, y = 0;
        int count = 0;
        // Averages the coordinates of every DELETE_ICON pixel to find the icon's centre; pixels at
        // (10, 10) and (12, 14) give (11, 12).
        for (int i = 0; i < shown.getWidth(); i++) {
            for (int j = 0; j < shown.getHeight(); j++) {
                if (shown.getPixel(i, j) == DELETE_ICON) {
                    x += i;
                    y += j;
                    count++;
                }
            }
        }
        assertTrue(count > 0);
        // The centre must lie in the upper-left quarter of the view, which matches the left-top
        // corner.
        assertTrue(x / count < sticker_view.getWidth() / 2f && y / count < sticker_view.getHeight() / 2f);
        // Tapping the icon's centre lands within its radius, so the view runs the icon's delete
        // event instead of selecting the sticker again.
        tap(sticker_view, x / count, y / count);
        assertTrue(center(sticker_view) != STICKER);
    }
}
