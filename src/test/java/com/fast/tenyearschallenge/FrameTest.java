/*
 * Checks that choosing a frame lays MainActivity out again around it. chooseFrame drives the whole
 * round trip: the frames button, request 103, and a FrameListActivity built from the recorded
 * intent. It then taps the entry whose index matches the name's place in the asset listing, hands
 * the result back, and waits until the frame drawable changes. Its asserts require the fitted
 * frame to lie inside linear_main and to touch it on at least one side. assertSlots then checks
 * how the two photo slots split that frame.
 */
package com.fast.tenyearschallenge;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FrameTest extends AppHarness {

    /**
     * Chooses the frame in FrameListActivity and waits until MainActivity shows it; returns the
     * fitted frame.
     */
    private Bitmap chooseFrame(String name, boolean portrait) throws Exception {
        main.findViewById(R.id.btn_frames).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);
        FrameListActivity frames = startRequested(main, FrameListActivity.class, request);
        LinearLayout linear_list = frames.findViewById(R.id.linear_list);
        // The child index equals the file's position in AssetManager.list, because
        // AssetListActivity adds one view per entry in that order.
        linear_list.getChildAt(Arrays.asList(app.getAssets().list("frame")).indexOf(name)).performClick();
        assertEquals("frame/" + name, shadowOf(frames).getResultIntent().getStringExtra("framepath"));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(portrait, shadowOf(frames).getResultIntent().getBooleanExtra("portrait", !portrait));

        ImageView img_frame = main.findViewById(R.id.img_frame);
        Object before = img_frame.getDrawable();
        returnResult(main, request, frames);
        // The test compares against the earlier drawable because a default frame is already shown
        // after launch.
        waitFor(() -> img_frame.getDrawable() != before);
        Bitmap frame = ((BitmapDrawable) img_frame.getDrawable()).getBitmap();
        View linear_main = main.findViewById(R.id.linear_main);
        // Together with the next line, this requires an aspect-preserving fit: within linear_main
        // in both dimensions and equal to it in at least one.
        assertTrue(frame.getWidth() <= linear_main.getWidth() && frame.getHeight() <= linear_main.getHeight());
        assertTrue(frame.getWidth() == linear_main.getWidth() || frame.getHeight() == linear_main.getHeight());
        assertEquals(frame.getWidth(), img_frame.getLayoutParams().width);
        // frame_main's height follows the fitted frame's height.
        assertEquals(frame.getHeight(), main.findViewById(R.id.frame_main).getLayoutParams().height);
        return frame;
    }

    private void assertSlots(int orientation, int width, int height) {
        assertEquals(orientation, main.<LinearLayout>findViewById(R.id.linear_image_container).getOrientation());
        for (int id : new int[]{R.id.frame_pic1, R.id.frame_pic2}) {
            assertEquals(width, main.findViewById(id).getLayoutParams().width);
            assertEquals(height, main.findViewById(id).getLayoutParams().height);
        }
    }

    @Test
    public void aPortraitFrameStacksTheSlots() throws Exception {
        launch();
        Bitmap frame = chooseFrame("02.webp", true);
        assertTrue(frame.getHeight() > frame.getWidth());
        // A portrait frame stacks the slots, each full frame width and half its height; e.g. a 600
        // x 900 frame gives two 600 x 450 slots.
        assertSlots(LinearLayout.VERTICAL, frame.getWidth(), frame.getHeight() / 2);
    }

    @Test
    public void aLandscapeFramePutsTheSlotsSideBySideAgain() throws Exception {
        launch();
        // A portrait frame is chosen first, so the test sees the layout switch back rather than
        // the launch default.
        chooseFrame("02.webp", true);
        Bitmap frame = chooseFrame("01.webp", false);
        // A landscape frame puts the slots side by side, each half the frame width and full
        // height.
        assertSlots(LinearLayout.HORIZONTAL, frame.getWidth() / 2, frame.getHeight());
    }
}
