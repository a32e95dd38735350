package com.fast.tenyearschallenge;

import android.content.Intent;

/**
 * Lists the stickers in the assets; a tap returns its path as stickerPath.
 */
public class StickerActivity extends AssetListActivity {

    @Override
    protected String folder() {
        return "stickers";
    }

    @Override
    protected Intent resultFor(String path) {
        // The path is relative to the assets: "stickers/" followed by the file name.
        return new Intent().putExtra("stickerPath", path);
    }
}
