package com.fast.tenyearschallenge;

import android.content.Intent;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the frames in the assets; a tap returns its path as framepath, and as portrait whether
 * the frame is taller than wide.
 */
public class FrameListActivity extends AssetListActivity {

    @Override
    protected String folder() {
        return "frame";
    }

    @Override
    protected Intent resultFor(String path) throws IOException {
        // Only the size is read, not the pixels
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag decodeStream returns null and fills only outWidth and outHeight.
        options.inJustDecodeBounds = true;
        InputStream inputStream = getAssets().open(path);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        // A square frame counts as not portrait. A 1080 x 1920 frame gives portrait true, and 1920
        // x 1080 gives false.
        return new Intent().putExtra("framepath", path).putExtra("portrait", options.outHeight > options.outWidth);
    }
}
