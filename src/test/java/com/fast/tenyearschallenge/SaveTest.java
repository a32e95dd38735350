/*
 * Checks MainActivity's save flow. img_done shows a SweetAlertDialog titled "Saving..", writes a
 * PNG of frame_main into an external-storage folder named after the app, and starts
 * PreviewActivity with the file's path. The tests also cover the toasts for a missing photo and a
 * failed write, and the static and instance image helpers splitBitmap, getTransparentCenter and
 * getBitmapFromView.
 */
package com.fast.tenyearschallenge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.xiaopo.flying.sticker.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveTest extends AppHarness {

    private static final int ORANGE = 0xFFFF8000;
    private static final int GREEN = 0xFF00C000;
    /**
     * The colour the saved PNG must have at its corner and centre, where the default frame covers
     * the photos.
     */
    private static final int FRAME = 0xFF1565C0;

    /**
     * Fills slot 1 with the orange before photo and slot 2 with the green after photo.
     */
    private void launchWithBothPhotos() throws Exception {
        launch();
        grantStorage();
        choose(R.id.btn_pic1, R.id.img_pic1, ORANGE);
        choose(R.id.btn_pic2, R.id.img_pic2, GREEN);
    }

    @Test
    public void theFramedPhotosAreSavedAsAPngAndPreviewed() throws Exception {
        launchWithBothPhotos();

        main.findViewById(R.id.img_done).performClick();
        SweetAlertDialog saving = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        assertEquals("Saving..", saving.getTitleText());
        // Saving finishes asynchronously, so the test polls until the preview start has been
        // recorded.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File file = new File(preview.getStringExtra("imagePath"));
        // The file goes directly into a folder named by app_name at the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        View frame_main = main.findViewById(R.id.frame_main);
        // The PNG has frame_main's size, not the photos' size.
        assertEquals(frame_main.getWidth(), saved.getWidth());
        assertEquals(frame_main.getHeight(), saved.getHeight());
        // The before photo must appear at a quarter of the width and the after photo at three
        // quarters.
        assertTrue(near(ORANGE, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2), 16));
        assertTrue(near(GREEN, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2), 16));
        // Frame pixels get a tight tolerance of 4 because PNG is lossless, while the photo pixels
        // passed through JPEG and get 16.
        assertTrue(near(FRAME, saved.getPixel(2, 2), 4));
        assertTrue(near(FRAME, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 4));

        // The sticker view's showIcons flag must be true again once saving is done.
        assertTrue("sticker handles are back after saving", main.<StickerView>findViewById(R.id.sticker_view).showIcons);

        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        ImageView img_preview = previewActivity.findViewById(R.id.img_preview);
        waitFor(() -> img_preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) img_preview.getDrawable()).getBitmap();
        // The preview may be scaled, so only the aspect ratio is compared, within 0.02.
        assertEquals(saved.getWidth() / (float) saved.getHeight(), shown.getWidth() / (float) shown.getHeight(), 0.02f);
        assertTrue(near(ORANGE, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2), 16));
    }

    @Test
    public void savingWaitsForBothPhotos() throws Exception {
        launch();
        grantStorage();
        // selection dialogs opened and closed without a choice leave the slots empty
        main.findViewById(R.id.btn_pic1).performClick();
        // Back closes the selection dialog without a choice.
        main.onBackPressed();
        idle();
        main.findViewById(R.id.btn_pic2).performClick();
        main.onBackPressed();
        idle();
        main.findViewById(R.id.img_done).performClick();
        // The before slot is checked first: with both slots empty, the toast names the before
        // image and no saving dialog opens.
        assertEquals("Select Before Image", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        choose(R.id.btn_pic1, R.id.img_pic1, ORANGE);
        main.findViewById(R.id.btn_pic2).performClick();
        main.onBackPressed();
        idle();
        main.findViewById(R.id.img_done).performClick();
        assertEquals("Select After Image", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    @Test
    public void aFailedWriteOpensNoPreview() throws Exception {
        launchWithBothPhotos();
        // a plain file where the app's folder belongs: the folder can't be made
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        assertTrue(folder.createNewFile());
        // Dropping the starts recorded during setup means the final assertNull sees only what the
        // save itself starts.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.img_done).performClick();
        SweetAlertDialog saving = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The saving dialog must close on failure as well.
        waitFor(() -> !saving.isShowing());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void imageHelpers() {
        launch();
        // splitBitmap: a 1001 x 4 bitmap into 2 x 2 drops the last column of pixels
        Bitmap bitmap = Bitmap.createBitmap(1001, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 4; y++) {
            bitmap.setPixel(500, y, Color.BLUE);
            bitmap.setPixel(1000, y, Color.GREEN);
        }
        // Splitting 1001 x 4 into 2 x 2 makes each part 500 wide and 2 tall, so column 1000 falls
        // in no part. parts[1][1] starts at x 500, which is blue, and ends at x 999, which is red.
        Bitmap[][] parts = main.splitBitmap(bitmap, 2, 2);
        assertEquals(500, parts[1][1].getWidth());
        assertEquals(2, parts[1][1].getHeight());
        assertEquals(Color.BLUE, parts[1][1].getPixel(0, 0));
        assertEquals(Color.RED, parts[1][1].getPixel(499, 1));

        // getTransparentCenter: transparent pixels around (50, 50) of 200 x 100, scaled to 100 x 40
        Bitmap holes = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Alpha 1 keeps every other pixel just short of transparent, so only the two alpha-zero
        // pixels count.
        holes.eraseColor(0x01000000);
        holes.setPixel(40, 45, Color.TRANSPARENT);
        holes.setPixel(60, 55, Color.TRANSPARENT);
        // The points (40, 45) and (60, 55) average to (50, 50) in 200 x 100; scaled to 100 x 40,
        // that is (25, 20).
        PointF center = MainActivity.getTransparentCenter(holes, new Point(100, 40));
        assertEquals(25, center.x, 0.001f);
        assertEquals(20, center.y, 0.001f);

        // getBitmapFromView: white behind a view without background, else its background
        View plain = main.findViewById(R.id.sticker_view);
        // The sticker view has no background, so its rendered corner pixel must be white.
        assertEquals(Color.WHITE, MainActivity.getBitmapFromView(plain).getPixel(plain.getWidth() - 1, 0));
        View header = (View) main.findViewById(R.id.txt_header).getParent();
        // The header's parent must render its background colour 0xFF263238 at row 1.
        assertEquals(0xFF263238, MainActivity.getBitmapFromView(header).getPixel(header.getWidth() / 2, 1));
    }
}
