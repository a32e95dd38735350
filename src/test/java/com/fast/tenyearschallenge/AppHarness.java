package com.fast.tenyearschallenge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric from MainActivity and plays the parts of the host: the other
 * screens' results, the gallery and camera apps, the permission dialog and the user's touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;

    @Before
    public void forgetLastDialog() {
        // Utils.dialog is static and outlives the activities of an earlier test
        Utils.dialog = null;
    }

    /**
     * Starts the activity that the launcher starts, and waits until the default frame is in place.
     */
    protected MainActivity launch() {
        // Checks that the manifest's launcher activity is MainActivity, so the tests start the
        // screen a user would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the layout is attached before the wait.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The default frame is loaded in the background. It has arrived once img_frame has a
        // drawable.
        waitFor(() -> main.<ImageView>findViewById(R.id.img_frame).getDrawable() != null);
        return main;
    }

    protected static void idle() {
        // Runs the tasks posted to the main looper, which Robolectric does not run on its own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main thread until the condition holds, while the app's background work goes on.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15 s deadline, with the condition polled every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // poll still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of ending the wait silently.
                throw new AssertionError(e);
            }
        }
    }

    protected void grantStorage() {
        // Grants both storage permissions directly, so the app shows no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts the screen that the activity asked for with startActivityForResult.
     */
    protected static <T extends Activity> T startRequested(Activity from, Class<T> type, ShadowActivity.IntentForResult request) {
        // Also checks that the request targets that screen class.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // Built from the request's Intent so the screen sees the same extras.
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /**
     * Hands what the finished screen set as its result back to the activity that asked for it.
     */
    protected static void returnResult(Activity to, ShadowActivity.IntentForResult request, Activity screen) {
        // The screen must have called finish before its result is handed back.
        assertTrue(screen.isFinishing());
        // Passes the request's own Intent so the result reaches the request with its request code.
        shadowOf(to).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Writes a solid JPEG photo of the colour into external storage.
     */
    protected static File photo(String name, int color) throws IOException {
        // A 400 x 400 solid square. JPEG at quality 95 keeps each channel near the colour but not
        // exact, which is why the checks use near.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Taps the pick button (storage already granted), chooses Gallery, answers the pick with a
     * content Uri of the gallery provider for a photo of the colour, and waits until the photo
     * shows in the slot.
     */
    protected void choose(int button, int slot, int color) throws IOException {
        main.findViewById(button).performClick();
        // Utils.dialog is the selection dialog the click just opened.
        Utils.dialog.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals("image/*", request.intent.getType());
        // Registers the provider under the authority "gallery", so the resolver reaches it for the
        // picked Uri.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The Uri's path is the photo's absolute path, which Gallery returns as DATA. The file is
        // named after the button's id, so each slot gets its own file.
        Uri picked = Uri.parse("content://gallery" + photo(button + ".jpeg", color).getAbsolutePath());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> main.<ImageView>findViewById(slot).getDrawable() instanceof BitmapDrawable);
        // One more idle runs the tasks posted along with the drawable.
        idle();
    }

    /**
     * The gallery app's provider: it answers the DATA column with the file named by the Uri's
     * path.
     */
    public static class Gallery extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A single row with the DATA column, which RealPathUtil reads by name.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A touch of one or more fingers at the x, y pairs, in the view's coordinates.
     */
    protected static MotionEvent touch(int action, float... xy) {
        // xy holds x, y pairs. An odd trailing value is dropped, so 5 values make 2 pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the order of the pairs, so a finger keeps its id across the events this
            // builds.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time 0, no meta or button state, precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    protected static void tap(View view, float x, float y) {
        // A down and an up at the same point with no move in between.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    /**
     * Whether the colours differ by at most tolerance in each channel.
     */
    protected static boolean near(int expected, int actual, int tolerance) {
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha, so alpha is compared too.
        for (int shift = 0; shift < 32; shift += 8) {
            // 0xFFFF8000 against 0xFFF88510 differs by 7, 5 and 16, which is still near at
            // tolerance 16.
            if (Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) > tolerance) {
                return false;
            }
        }
        return true;
    }
}
