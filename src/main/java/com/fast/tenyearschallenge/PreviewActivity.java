/*
 * Displays a saved image file. The header gets the asset font, the back arrow calls onBackPressed,
 * and Glide loads the file named by the imagePath extra into img_preview.
 */
package com.fast.tenyearschallenge;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows the saved image whose path comes in the imagePath extra.
 */
public class PreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        TextView txt_header = findViewById(R.id.txt_header);
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView img_preview = findViewById(R.id.img_preview);
        // The extra must be present, because new File(null) throws a NullPointerException.
        Glide.with(getApplicationContext()).load(new File(getIntent().getStringExtra("imagePath"))).into(img_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags are set in onResume so the navigation bar is hidden again whenever the screen
        // returns to the front.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
