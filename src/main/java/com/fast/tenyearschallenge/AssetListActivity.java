/*
 * Builds a picker screen that lists the image files of one assets folder. onCreate gets the entry
 * names from the asset manager and adds one ImageView per name to linear_list, with the image
 * loaded by Glide. A tap on an image asks the subclass's resultFor for the result Intent, sets it
 * with RESULT_OK and finishes the screen. Subclasses supply only folder() and resultFor().
 * folder() is called again for every entry, so it should return the same value each time.
 */
package com.fast.tenyearschallenge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;

/**
 * A screen with its own header that lists the images of one assets folder; a tap returns the
 * result that the subclass makes for that image and closes the screen.
 */
public abstract class AssetListActivity extends Activity {

    /**
     * The assets folder that is listed
     */
    protected abstract String folder();

    /**
     * The result for the tapped image, given by its path inside the assets
     */
    protected abstract Intent resultFor(String path) throws IOException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        TextView txt_header = findViewById(R.id.txt_header);
        // The header font is read from the root of the assets, not from folder(). The header text
        // is the activity's title, so each subclass shows its own label.
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
        txt_header.setText(getTitle());
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the back key: it closes the screen without calling
                // setResult, so the caller receives RESULT_CANCELED.
                onBackPressed();
            }
        });

        LinearLayout linear_list = findViewById(R.id.linear_list);
        try {
            // AssetManager.list returns bare names, so path rebuilds the full name, e.g.
            // "frame/01.webp". Rows are added in listing order, which lets a row's index be found
            // from the listing.
            for (String name : getAssets().list(folder())) {
                final String path = folder() + "/" + name;
                ImageView img_item = new ImageView(this);
                img_item.setPadding(16, 16, 16, 16);
                Glide.with(getApplicationContext()).load("file:///android_asset/" + path).into(img_item);
                img_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // If resultFor throws, no result is set and the screen stays open.
                            setResult(RESULT_OK, resultFor(path));
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Each row fills the width and is half the display width tall, e.g. 540 px on a
                // 1080 px wide display.
                linear_list.addView(img_item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDisplayMetrics().widthPixels / 2));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
