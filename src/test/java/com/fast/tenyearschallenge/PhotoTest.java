/*
 * Exercises MainActivity's two photo slots through AppHarness. It covers a gallery pick, a camera
 * capture, the storage permission gate, closing the selection dialog by back or an outside touch,
 * and one- and two-finger gestures on a photo. Each test starts with launch(). Every test except
 * the permission test grants storage first, because without it the pick controls only request
 * permission.
 */
package com.fast.tenyearschallenge;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppHarness {

    /**
     * Both colours are opaque. The photos pass through JPEG, which shifts them slightly, so pixels
     * are compared with near() and a tolerance of 16 per channel.
     */
    private static final int ORANGE = 0xFFFF8000;
    private static final int GREEN = 0xFF00C000;

    /**
     * Reads the centre pixel of the slot's bitmap; the drawable must already be a BitmapDrawable.
     */
    private static int centerOf(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theBeforePhotoComesFromTheGalleryAndOneFingerDragsIt() throws Exception {
        launch();
        grantStorage();
        choose(R.id.btn_pic1, R.id.img_pic1, ORANGE);
        ImageView img_pic1 = main.findViewById(R.id.img_pic1);
        assertTrue(near(ORANGE, centerOf(img_pic1), 16));
        // Once a slot has a photo, its select_image placeholder is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.select_image1).getVisibility());

        // The touch goes through the empty sticker layer and the frame to the photo
        View frame_main = main.findViewById(R.id.frame_main);
        // A drag from (50, 50) to (70, 90) must move the photo by (20, 40) and leave the scale at
        // 1.
        frame_main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        frame_main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 90));
        frame_main.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 70, 90));
        float[] values = new float[9];
        img_pic1.getImageMatrix().getValues(values);
        assertEquals(20, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(40, values[Matrix.MTRANS_Y], 0.01f);
        assertEquals(1, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void theAfterPhotoComesFromTheCameraAtThePreparedPath() throws Exception {
        launch();
        grantStorage();
        // The camera is reached here through the placeholder select_image2 rather than btn_pic2.
        main.findViewById(R.id.select_image2).performClick();
        Utils.dialog.findViewById(R.id.btn_camera).performClick();
        // The dialog closes itself as soon as the camera is started.
        assertFalse(Utils.dialog.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());

        // The camera writes its photo through the Uri it was handed
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREEN);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The camera result has no data Intent, so the app must read the photo from the path it
        // prepared.
        shadowOf(main).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);

        ImageView img_pic2 = main.findViewById(R.id.img_pic2);
        waitFor(() -> img_pic2.getDrawable() instanceof BitmapDrawable);
        assertTrue(near(GREEN, centerOf(img_pic2), 16));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.select_image2).getVisibility());
        // Only slot 2's placeholder hides, because slot 1 is still empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_image1).getVisibility());
    }

    @Test
    public void withoutStoragePermissionThePickAsksForIt() {
        launch();
        // All four controls, both buttons and both placeholders, must request the same two
        // permissions with code 100 and open no dialog.
        for (int id : new int[]{R.id.btn_pic1, R.id.select_image1, R.id.btn_pic2, R.id.select_image2}) {
            main.findViewById(id).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(100, request.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    request.requestedPermissions);
            // This holds only because the @Before method clears the static Utils.dialog.
            assertNull(Utils.dialog);
        }
    }

    @Test
    public void backAndAnOutsideTouchCloseTheDialogBeforeLeaving() {
        launch();
        grantStorage();
        main.findViewById(R.id.btn_pic1).performClick();
        // Back while the dialog is showing only dismisses the dialog, and the activity keeps
        // running.
        main.onBackPressed();
        assertFalse(Utils.dialog.isShowing());
        assertFalse(main.isFinishing());
        idle();

        main.findViewById(R.id.btn_pic2).performClick();
        View decor = Utils.dialog.getWindow().getDecorView();
        int[] location = new int[2];
        decor.getLocationOnScreen(location);
        // The dialog's bounds come from its decor's layout width and height, which is the size
        // passed to Utils.show.
        int right = location[0] + decor.getLayoutParams().width, bottom = location[1] + decor.getLayoutParams().height;
        // A touch one pixel inside the bottom-right corner keeps the dialog open, while one pixel
        // outside dismisses it.
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, right - 1, bottom - 1));
        assertTrue(Utils.dialog.isShowing());
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, right + 1, bottom - 1));
        assertFalse(Utils.dialog.isShowing());
        assertFalse(main.isFinishing());

        // With no dialog showing, the back arrow finishes the activity.
        main.findViewById(R.id.img_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void twoFingersScaleAndRotateThePhoto() throws Exception {
        launch();
        grantStorage();
        choose(R.id.btn_pic1, R.id.img_pic1, ORANGE);
        ImageView img_pic1 = main.findViewById(R.id.img_pic1);
        img_pic1.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down at (200, 100), and its pointer index 1 is encoded in the
        // action bits.
        img_pic1.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers spread from 100 to 150 px apart and turn by 90 degrees
        img_pic1.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 25, 150, 175));
        // mapVectors ignores translation, so (1, 0) must become (0, 1.5): the finger distance grew
        // by 150/100 and the line between the fingers turned from horizontal to vertical.
        float[] unit = {1, 0};
        img_pic1.getImageMatrix().mapVectors(unit);
        assertEquals(0, unit[0], 0.01f);
        assertEquals(1.5f, unit[1], 0.01f);
    }
}
