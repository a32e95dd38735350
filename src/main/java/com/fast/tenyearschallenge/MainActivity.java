/*
 * Builds a two-photo collage screen: the user picks a before and an after photo into two halves of
 * a frame image, can swap the frame, add image or text stickers on a StickerView, and save the
 * composed frame as a PNG. Tapping a slot sets the target slot fields and opens the image dialog
 * from Utils with a capture path made in advance. onActivityResult then routes by request code to
 * fill a slot, change the frame or add a sticker. Frame and sticker bitmaps are decoded off the UI
 * thread with blocking Glide calls, and their results are applied to views on the UI thread.
 * Saving runs through SaveImage, which renders frame_main, writes the file and opens
 * PreviewActivity.
 */
package com.fast.tenyearschallenge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Keeps all collage state in instance fields shared by the click handlers, onActivityResult and
 * the two AsyncTask inner classes. New layout params, bitmaps and stickers reach views only
 * through runOnUiThread, onPreExecute or onPostExecute.
 */
public class MainActivity extends Activity {

    private TextView txt_header;
    private LinearLayout linear_main;
    private LinearLayout linear_image_container;
    private FrameLayout frame_main;
    private FrameLayout frame_pic1;
    private FrameLayout frame_pic2;
    private StickerView stickerView;
    private ImageView img_pic1;
    private ImageView img_pic2;
    private ImageView img_frame;
    private ImageView img_done;
    /**
     * Paths of the two chosen photos. They are set only in onActivityResult, and the save button
     * requires both to be non-blank.
     */
    private String beforeImagePath;
    private String afterImagePath;
    /**
     * Given to the image dialog as the capture target. A picked gallery image overwrites it with
     * its resolved path, and the code 101 result reads it back as the captured file.
     */
    private String imagePath;
    /**
     * Slot the next image result goes to. It stays -1 until a slot is chosen with the dialog
     * allowed to open.
     */
    private int selectedPic = -1;
    /**
     * ImageView and placeholder of the slot being filled. A result loads into img_selected and
     * hides view_selected, so both must be set before any image result arrives.
     */
    private ImageView img_selected;
    private View view_selected;
    /**
     * True from the moment the image dialog is opened until its dismiss listener runs. It stops a
     * second dialog from opening and tells the other buttons and the back key to close the open
     * one first.
     */
    private boolean imageDialogVisible = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txt_header = findViewById(R.id.txt_header);
        // The header font is read from the app's assets each time the activity is created.
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(),"bahnschrift.ttf"));
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            txt_header.setLetterSpacing(0.14f);

        //header texts end ---------------------------------

        linear_main = findViewById(R.id.linear_main);
        linear_image_container = findViewById(R.id.linear_image_container);
        img_pic1 = findViewById(R.id.img_pic1);
        img_pic2 = findViewById(R.id.img_pic2);
        img_frame = findViewById(R.id.img_frame);
        img_done = findViewById(R.id.img_done);
        frame_main = findViewById(R.id.frame_main);
        frame_pic1 = findViewById(R.id.frame_pic1);
        frame_pic2 = findViewById(R.id.frame_pic2);
        stickerView = findViewById(R.id.sticker_view);

        // The back arrow goes through onBackPressed, so it closes an open image dialog before it
        // leaves the screen.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //buttons presses

        findViewById(R.id.btn_add_text).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An open image dialog is closed first, and its dismiss listener resets
                // imageDialogVisible. Code 104 comes back to onActivityResult, which builds a text
                // sticker from the returned extras.
                if(imageDialogVisible && Utils.dialog!=null && Utils.dialog.isShowing()){
                    Utils.dialog.dismiss();
                }
                startActivityForResult(new Intent(MainActivity.this,TextActivity.class),104);
            }
        });

        img_done.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both photos must be chosen before saving. The before path is checked first, so
                // with neither chosen the toast asks for the before image. Because of trim, a path
                // made only of spaces counts as missing.
                if(beforeImagePath!=null && beforeImagePath.trim().length()>0){
                    if(afterImagePath!=null && afterImagePath.trim().length()>0){
                        new SaveImage().execute();
                    }else{
                        Toast.makeText(getApplicationContext(),"Select After Image",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"Select Before Image",Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btn_frames).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Code 103 makes onActivityResult reload img_frame from the returned framepath and
                // resize both photo halves.
                if(imageDialogVisible && Utils.dialog!=null && Utils.dialog.isShowing()){
                    Utils.dialog.dismiss();
                }
                startActivityForResult(new Intent(MainActivity.this,FrameListActivity.class),103);
            }
        });

        findViewById(R.id.btn_stickers).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Code 102 sends the result to LoadSticker, which decodes the chosen asset into a
                // DrawableSticker.
                if(imageDialogVisible && Utils.dialog!=null && Utils.dialog.isShowing()){
                    Utils.dialog.dismiss();
                }
                startActivityForResult(new Intent(MainActivity.this,StickerActivity.class),102);
            }
        });

        // Loads the default frame once at start. Glide's submit().get() blocks and may not be
        // called on the UI thread, so the decode is moved to AsyncTask's background executor.
        // linear_main's width and height, read there, bound the fitCenter scaling.
        linear_main.postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                          Bitmap   bitmap = Glide.with(getApplicationContext()).
                                    asBitmap()
                                    .load("file:///android_asset/frame/01.webp")
                                    .apply(new RequestOptions()
                                            .override(linear_main.getWidth(), linear_main.getHeight()).fitCenter())
                                    .submit().get();

                            // The LayoutParams objects are edited here but only applied with
                            // setLayoutParams on the UI thread, which makes the layout pick up the
                            // new sizes. Example: a 2000x1600 frame fitted into a 1080x1500
                            // linear_main scales by min(0.54, 0.9375) to 1080x864. frame_main and
                            // img_frame then become 1080x864, and each photo half becomes 540x864.
                            ViewGroup.LayoutParams plm = frame_main.getLayoutParams();
                            ViewGroup.LayoutParams p = img_frame.getLayoutParams();
                            ViewGroup.LayoutParams p1 = frame_pic1.getLayoutParams();
                            ViewGroup.LayoutParams p2 = frame_pic2.getLayoutParams();

                            plm.width = bitmap.getWidth();
                            plm.height = bitmap.getHeight();
                            p.width = bitmap.getWidth();
                            p.height = bitmap.getHeight();
                            // The default frame always splits into left and right halves, and
                            // linear_image_container keeps the orientation it was inflated with.
                            // Integer division drops an odd pixel: a 1081-wide frame gives two
                            // 540-wide halves.
                            p1.width = bitmap.getWidth()/2;
                            p1.height = bitmap.getHeight();
                            p2.width = bitmap.getWidth()/2;
                            p2.height = bitmap.getHeight();
                            // Sizes and the bitmap are set together in one runnable, so the frame
                            // image and the halves change in the same pass.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frame_main.setLayoutParams(plm);
                                    img_frame.setLayoutParams(p);
                                    frame_pic1.setLayoutParams(p1);
                                    frame_pic2.setLayoutParams(p2);
                                    img_frame.setImageBitmap(bitmap);
                                }
                            });
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        },0);

        findViewById(R.id.btn_pic1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // From Android 6.0, both storage permissions must be granted at runtime before the
                // dialog opens. Without them, the permission request is made and this tap opens
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Slot 0 is the before image. These three fields must be set before the
                        // dialog opens, because the result handler reads them to decide where the
                        // image goes.
                        selectedPic = 0;
                        img_selected = img_pic1;
                        view_selected = findViewById(R.id.select_image1);
                        if (!imageDialogVisible) {
                            // The capture path is named by the current millis before the dialog
                            // opens; the slot's path takes it, or the gallery's, only once a
                            // result arrives.
                            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                    System.currentTimeMillis() + ".jpeg";
                            // The dismiss listener is the only place imageDialogVisible goes back
                            // to false. It is set true right after the show call returns.
                            Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    imageDialogVisible = false;
                                }
                            });
                            imageDialogVisible = true;
                        }
                    } else {
                        // The target slot is remembered even though permission is still pending,
                        // but selectedPic is left unchanged here.
                        img_selected = img_pic1;
                        view_selected = findViewById(R.id.select_image1);
                        // Only ask for these permissions on runtime when running Android 6.0 or higher
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                } else {
                    // Below Android 6.0, storage permissions are granted at install time, so the
                    // dialog opens at once.
                    selectedPic = 0;
                    img_selected = img_pic1;
                    view_selected = findViewById(R.id.select_image1);
                    if (!imageDialogVisible) {
                        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                System.currentTimeMillis() + ".jpeg";
                        Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                imageDialogVisible = false;
                            }
                        });
                        imageDialogVisible = true;
                    }
                }
            }
        });

        // Follows the same flow as btn_pic1, but for slot 1, the after image.
        findViewById(R.id.btn_pic2).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                        // Slot 1 makes the next image result fill afterImagePath and the second
                        // photo view.
                        selectedPic = 1;
                        img_selected = img_pic2;
                        view_selected = findViewById(R.id.select_image2);
                        if (!imageDialogVisible){
                            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                    System.currentTimeMillis() + ".jpeg";
                            Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    imageDialogVisible = false;
                                }
                            });
                            imageDialogVisible = true;
                        }
                    } else {

                        // When permissions are not granted yet, we request for the permssions.
                        // Only ask for these permissions on runtime when running Android 6.0 or higher
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                }else{
                    selectedPic = 1;
                    img_selected = img_pic2;
                    view_selected = findViewById(R.id.select_image2);
                    if (!imageDialogVisible){
                        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg";
                        Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                imageDialogVisible = false;
                            }
                        });
                        imageDialogVisible = true;
                    }
                }
            }
        });

        // The placeholder over the first photo runs the same flow as btn_pic1, so either target
        // fills slot 0. The placeholder is hidden once that slot has an image.
        findViewById(R.id.select_image1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        selectedPic = 0;
                        img_selected = img_pic1;
                        view_selected = findViewById(R.id.select_image1);
                        if (!imageDialogVisible) {
                            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                    System.currentTimeMillis() + ".jpeg";
                            Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    imageDialogVisible = false;
                                }
                            });
                            imageDialogVisible = true;
                        }
                    } else {
                        img_selected = img_pic1;
                        view_selected = findViewById(R.id.select_image1);
                        // Only ask for these permissions on runtime when running Android 6.0 or higher
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                } else {
                    selectedPic = 0;
                    img_selected = img_pic1;
                    view_selected = findViewById(R.id.select_image1);
                    if (!imageDialogVisible) {
                        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                System.currentTimeMillis() + ".jpeg";
                        Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                imageDialogVisible = false;
                            }
                        });
                        imageDialogVisible = true;
                    }
                }
            }
        });

        // The placeholder over the second photo repeats btn_pic2's flow for slot 1.
        findViewById(R.id.select_image2).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                        selectedPic = 1;
                        img_selected = img_pic2;
                        view_selected = findViewById(R.id.select_image2);
                        if (!imageDialogVisible){
                            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                    System.currentTimeMillis() + ".jpeg";
                            Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    imageDialogVisible = false;
                                }
                            });
                            imageDialogVisible = true;
                        }
                    } else {

                        // When permissions are not granted yet, we request for the permssions.
                        // Only ask for these permissions on runtime when running Android 6.0 or higher
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                }else{
                    selectedPic = 1;
                    img_selected = img_pic2;
                    view_selected = findViewById(R.id.select_image2);
                    if (!imageDialogVisible){
                        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg";
                        Utils.showImageSelectionDialog(MainActivity.this, imagePath, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                imageDialogVisible = false;
                            }
                        });
                        imageDialogVisible = true;
                    }
                }
            }
        });
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The background is drawn
     * first, or white when there is none, so transparent parts of the frame come out white rather
     * than clear in the saved PNG. The view must already be laid out, because a width or height of
     * zero makes createBitmap throw. SaveImage.onPreExecute calls it on the UI thread.
     */
    public static Bitmap getBitmapFromView(View view) {
        // define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
// bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
// get the view's background drawable
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            // has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            // does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
// draw the view on the canvas
        view.draw(canvas);
// return the bitmap
        return returnedBitmap;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Immersive sticky mode with the navigation bar hidden is set again on every resume. That
        // includes each return from a picker screen or from the preview.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Finds the mean position of the fully transparent pixels and scales it from bitmap
     * coordinates by imageCenter. Masking with 0xFF000000 keeps only the alpha byte, so partly
     * transparent pixels are skipped. Example: a 4x4 bitmap with clear pixels at (1,1) and (3,1)
     * averages to (2,1). With imageCenter (100,50) this gives (100*2/4, 50*1/4) = (50, 12.5). With
     * no clear pixels, both averages are 0/0, which is NaN in float.
     */
    public static PointF getTransparentCenter(Bitmap bitmap, Point imageCenter){
        int cx = 0, cy=0;
        List<Point> transparents = new ArrayList<>();
        // Every pixel is read with getPixel and every match is stored as a Point, so time and
        // memory grow with the bitmap's area.
        for(int x=0;x<bitmap.getWidth();x++){
            for (int y=0;y<bitmap.getHeight();y++){
                int p = bitmap.getPixel(x,y);
                int transparency = p & 0xFF000000;
                if(transparency==0){
                    transparents.add(new Point(x,y));
                }
            }
        }

        for(Point pt : transparents){
            cx+=pt.x;
            cy+=pt.y;
        }

        // The float cast makes these real divisions, so the mean keeps its fractional part before
        // scaling.
        float rcx = (float) cx/transparents.size();
        float rcy = (float) cy/transparents.size();

        rcx = imageCenter.x*rcx/bitmap.getWidth();
        rcy = imageCenter.y*rcy/bitmap.getHeight();
        Log.d("x:y",String.valueOf(rcx)+":"+String.valueOf(rcy));
        return new PointF(rcx,rcy);
    }

    /**
     * Every branch acts only on RESULT_OK, so a cancelled screen leaves all state unchanged. Codes
     * 100 and 101 fill the slot chosen by selectedPic, 102 adds an image sticker, 103 swaps the
     * frame and 104 adds a text sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is also used for the runtime permission request; this branch handles a
        // picked image, whose real path replaces the generated path for the slot chosen by selectedPic.
        if (requestCode == 100 && resultCode==Activity.RESULT_OK) {
            // The gallery Uri is turned into a file path because the slot image is loaded from a
            // File, and the save button later checks this path.
            imagePath = RealPathUtil.getRealPathFromURI(getApplicationContext(),data.getData());
            // selectedPic is 0 for the before image and 1 for the after image; while it is still -1,
            // neither path is updated.
            switch (selectedPic){
                case 0:
                    beforeImagePath = String.valueOf(imagePath);
                    break;
                case 1:
                    afterImagePath = String.valueOf(imagePath);
                    break;
            }
            // Glide loads the file into the view asynchronously. img_selected and view_selected
            // must already hold the slot chosen by the last tap.
            Glide.with(getApplicationContext()).load(new File(imagePath)).into(img_selected);
            view_selected.setVisibility(View.INVISIBLE);
        } else if(requestCode == 101 && resultCode==Activity.RESULT_OK){
            // This branch reads nothing from the Intent. The captured photo is taken from the path
            // made before the dialog opened, so imagePath must not have changed since then.
            Glide.with(getApplicationContext()).load(new File(imagePath)).into(img_selected);
            switch (selectedPic){
                case 0:
                    beforeImagePath = String.valueOf(imagePath);
                    break;
                case 1:
                    afterImagePath = String.valueOf(imagePath);
                    break;
            }
            view_selected.setVisibility(View.INVISIBLE);
        }else if(requestCode==102 && resultCode==Activity.RESULT_OK){
            // data is set on the task before execute, because doInBackground reads stickerPath
            // from it.
            LoadSticker loadSticker = new LoadSticker();
            loadSticker.data = data;
            loadSticker.execute();
        }else if(requestCode==103 && resultCode==Activity.RESULT_OK){
            // Uses the same blocking Glide decode as the start-up frame, again off the UI thread,
            // but with the asset path from the framepath extra.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap  bitmap = Glide.with(getApplicationContext()).
                                asBitmap()
                                .load("file:///android_asset/"+data.getStringExtra("framepath"))
                                .apply(new RequestOptions()
                                        .override(linear_main.getWidth(), linear_main.getHeight()).fitCenter())
                                .submit().get();

                        ViewGroup.LayoutParams plm = frame_main.getLayoutParams();
                        ViewGroup.LayoutParams p = img_frame.getLayoutParams();
                        ViewGroup.LayoutParams p1 = frame_pic1.getLayoutParams();
                        ViewGroup.LayoutParams p2 = frame_pic2.getLayoutParams();

                        plm.width = bitmap.getWidth();
                        plm.height = bitmap.getHeight();
                        p.width = bitmap.getWidth();
                        p.height = bitmap.getHeight();

                        // A portrait frame stacks the two photo halves vertically, so each half is
                        // full width and half height; otherwise each half is half width and full
                        // height. For a 1000x800 frame, portrait gives 1000x400 halves and
                        // landscape gives 500x800.
                        // This creates a throwaway half-size bitmap only to log its width.
                        Log.d("halfbitmap size",String.valueOf(Bitmap.createBitmap(bitmap,0,0,data.getBooleanExtra("portrait",false)?bitmap.getWidth(): bitmap.getWidth()/2,
                                data.getBooleanExtra("portrait",false)?bitmap.getHeight()/2:bitmap.getHeight()).getWidth()));


                        // portrait is read from the extra each time with false as the default, so
                        // an Intent without it keeps the side-by-side split.
                        p1.width = data.getBooleanExtra("portrait",false)?bitmap.getWidth(): bitmap.getWidth()/2;
                        p1.height = data.getBooleanExtra("portrait",false)?bitmap.getHeight()/2:bitmap.getHeight();
                        p2.width = data.getBooleanExtra("portrait",false)?bitmap.getWidth(): bitmap.getWidth()/2;
                        p2.height = data.getBooleanExtra("portrait",false)?bitmap.getHeight()/2:bitmap.getHeight();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frame_main.setLayoutParams(plm);
                                img_frame.setLayoutParams(p);
                                frame_pic1.setLayoutParams(p1);
                                frame_pic2.setLayoutParams(p2);

                                // The orientation is set in the same UI runnable as the sizes, so
                                // the new half sizes and the stacking direction take effect in the
                                // same layout pass.
                                linear_image_container.setOrientation(data.getBooleanExtra("portrait",false)?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);

                                img_frame.setImageBitmap(bitmap);
                            }
                        });
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if(resultCode==Activity.RESULT_OK && requestCode==104){

            // The text sticker gets the same three corner icons as image stickers: delete at
            // top-left, resize at bottom-right and horizontal flip at top-right. They are set on
            // the whole StickerView.
            BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,R.mipmap.icon_delete),
                    BitmapStickerIcon.LEFT_TOP);
            deleteIcon.setIconEvent(new DeleteIconEvent());
            BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.mipmap.icon_resize),
                    BitmapStickerIcon.RIGHT_BOTOM);
            zoomIcon.setIconEvent(new ZoomIconEvent());
            BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.mipmap.icon_flip),
                    BitmapStickerIcon.RIGHT_TOP);
            flipIcon.setIconEvent(new FlipHorizontallyEvent());

            final List<BitmapStickerIcon> icons = new ArrayList<>();
            icons.add(deleteIcon);
            icons.add(zoomIcon);
            icons.add(flipIcon);

            // onActivityResult already runs on the UI thread, so runOnUiThread calls setIcons at
            // once instead of posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stickerView.setIcons(icons);
                }
            });

            // The font extra is an asset path passed to createFromAsset. resizeText is called last
            // so it works with the text, font and alignment already set.
            final TextSticker sticker = new TextSticker(this);
            sticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.sticker_transparent_background));
            sticker.setText(data.getStringExtra("text"));
            sticker.setTextColor(data.getIntExtra("textColor",Color.BLACK));
            sticker.setTypeface(Typeface.createFromAsset(getAssets(),data.getStringExtra("font")));
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.resizeText();

            //Shader color

            if(data.getStringExtra("shaderPath")!=null){
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load("file:///android_asset/"+data.getStringExtra("shaderPath"))
                                    .submit().get();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sticker.textPaint.setShader(new BitmapShader(bitmap,
                                            Shader.TileMode.REPEAT,Shader.TileMode.REPEAT));
                                    stickerView.invalidate();
                                }
                            });

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Setting the listener replaces any earlier one, including the one set by LoadSticker.
            // With this listener, only text stickers react to clicks.
            stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                @Override
                public void onStickerAdded(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerClicked(@NonNull Sticker sticker) {
                    if(sticker instanceof TextSticker){
                        stickerView.replace(sticker);
                        stickerView.invalidate();
                    }
                }

                @Override
                public void onStickerDeleted(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerDragFinished(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerTouchedDown(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerZoomFinished(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerFlipped(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerDoubleTapped(@NonNull Sticker sticker) {

                }
            });
            // The sticker is added right after the listener is set, while the shader, if one was
            // requested, may still be loading.
            stickerView.addSticker(sticker);
        }
    }

        /**
         * Back first closes an open image dialog. Only when none is showing does it leave the
         * activity.
         */
        @Override
    public void onBackPressed() {
            if(imageDialogVisible && Utils.dialog!=null && Utils.dialog.isShowing()){
                Utils.dialog.dismiss();
            }else {
                super.onBackPressed();
            }
    }

    /**
     * While the image dialog is showing, every touch event on this window is consumed without
     * reaching the activity's views. An event outside the rectangle given by the decor view's
     * screen position and its layout width and height closes the dialog; one inside is ignored.
     * Example: with the decor at (100, 400) sized 600x300, a touch at (50, 500) closes it and one
     * at (300, 500) does not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(Utils.dialog!=null && Utils.dialog.isShowing()){
            int[] location = new int[2];
            Utils.dialog.getWindow().getDecorView().getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            if(!(ev.getRawX()<x || ev.getRawY()<y ||
                    ev.getRawX()>x+Utils.dialog.getWindow().getDecorView().getLayoutParams().width ||
                    ev.getRawY()> y+Utils.dialog.getWindow().getDecorView().getLayoutParams().height)){

            }else
            {
                //outside
                Utils.dialog.dismiss();
            }
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turns a picked sticker asset into a DrawableSticker. The icons and the decode run in
     * doInBackground, while adding the sticker and setting the listener run on the UI thread in
     * onPostExecute. The caller must set data before execute.
     */
    class LoadSticker extends AsyncTask{

        Intent data;
        /**
         * Written by doInBackground and read by onPostExecute. It stays null when the decode
         * fails.
         */
        private DrawableSticker sticker;

        @Override
        protected Object doInBackground(Object... objects) {
            BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(MainActivity.this,R.mipmap.icon_delete),
                    BitmapStickerIcon.LEFT_TOP);
            deleteIcon.setIconEvent(new DeleteIconEvent());
            BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.icon_resize),
                    BitmapStickerIcon.RIGHT_BOTOM);
            zoomIcon.setIconEvent(new ZoomIconEvent());
            BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.icon_flip),
                    BitmapStickerIcon.RIGHT_TOP);
            flipIcon.setIconEvent(new FlipHorizontallyEvent());

            final List<BitmapStickerIcon> icons = new ArrayList<>();
            icons.add(deleteIcon);
            icons.add(zoomIcon);
            icons.add(flipIcon);

            // setIcons is posted to the UI thread because doInBackground runs on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stickerView.setIcons(icons);
                }
            });

            try {
                // The blocking get is allowed here because this is a background thread. The asset
                // path comes from the stickerPath extra.
                sticker = new DrawableSticker(new BitmapDrawable(getResources(),Glide
                                .with(getApplicationContext())
                                .asBitmap()
                                .load(Uri.parse("file:///android_asset/"+data.getStringExtra("stickerPath")))
                                .submit().get()));
                return null;
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            stickerView.addSticker(sticker);
            // Unlike the text-sticker listener, this one passes every clicked sticker to replace,
            // text or image. It stays in force until the next sticker of either kind sets its own
            // listener.
            stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                @Override
                public void onStickerAdded(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerClicked(@NonNull Sticker sticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }

                @Override
                public void onStickerDeleted(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerDragFinished(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerTouchedDown(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerZoomFinished(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerFlipped(@NonNull Sticker sticker) {

                }

                @Override
                public void onStickerDoubleTapped(@NonNull Sticker sticker) {

                }
            });
        }
    }

    /**
     * Cuts a bitmap into an xCount by yCount grid, indexed [column][row]. Tile sizes come from
     * integer division, so leftover edge pixels are dropped. Example: a 1001x600 bitmap split 2x3
     * gives 500x200 tiles, and the last pixel column is lost. A count of zero throws
     * ArithmeticException from the division.
     */
    public Bitmap[][] splitBitmap(Bitmap bitmap, int xCount, int yCount) {
        // Allocate a two dimensional array to hold the individual images.
        Bitmap[][] bitmaps = new Bitmap[xCount][yCount];
        int width, height;
        // Divide the original bitmap width by the desired vertical column count
        width = bitmap.getWidth() / xCount;
        // Divide the original bitmap height by the desired horizontal row count
        height = bitmap.getHeight() / yCount;
        // Loop the array and create bitmaps for each coordinate
        for(int x = 0; x < xCount; ++x) {
            for(int y = 0; y < yCount; ++y) {
                // Create the sliced bitmap
                bitmaps[x][y] = Bitmap.createBitmap(bitmap, x * width, y * height, width, height);
            }
        }
        // Return the array
        return bitmaps;
    }

    /**
     * Saves frame_main as a PNG in a folder named after the app under external storage.
     * onPreExecute captures the view and shows a progress dialog on the UI thread, and
     * doInBackground writes the file. onPostExecute hides the dialog, then either reports failure
     * or scans the file and opens PreviewActivity. A non-null result from doInBackground means
     * failure.
     */
    class SaveImage extends AsyncTask{

        /**
         * Built when the task object is created, which happens in img_done's click handler on the
         * UI thread.
         */
        String imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                getResources().getString(R.string.app_name);

        private File file;
        SweetAlertDialog pDialog;
        /**
         * Captured in onPreExecute and only compressed in doInBackground, so no view is drawn off
         * the UI thread.
         */
        private Bitmap bitmap;

        @Override
        protected Object doInBackground(Object[] objects) {
            File imageDirectory = new File(imageFolder);
            // The file name is the current time in milliseconds, so saves made in different
            // milliseconds get different files.
            file = new File(imageDirectory,System.currentTimeMillis()+".png");
            try{
                // mkdirs returns false when the folder already exists. Its result is not needed,
                // because a missing folder makes createNewFile throw.
                imageDirectory.mkdirs();
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // The view was drawn on the UI thread, without the sticker icons; only the
                // compression runs here, and a write that fails is reported, not previewed.
                try {
                    if(!bitmap.compress(Bitmap.CompressFormat.PNG,100,fos)){
                        throw new IOException("PNG not written");
                    }
                } finally {
                    fos.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                file.delete();
                return e;
            }
            // null is the success signal that onPostExecute checks.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Icons are hidden while the frame is rendered and shown again once the save ends.
            stickerView.showIcons = false;
            stickerView.invalidate();
            // The capture runs right after the icons are hidden and before any background work
            // starts, so the bitmap shows the collage as it is at the moment of the tap.
            bitmap = getBitmapFromView(frame_main);

            pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            // getColor with a theme argument exists from API 23. Older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.themeColor, null));
            }else
                pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.themeColor));
            pDialog.setTitleText("Saving..");
            // Not cancelable, so the user cannot dismiss it while the file is being written.
            pDialog.setCancelable(false);

            // The window starts non-focusable and is made focusable in onShow, so it is put on
            // screen without taking focus first.
            pDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            pDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The icons come back whether the save worked or not.
            stickerView.showIcons = true;
            stickerView.invalidate();
            if(o!=null){
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Image not saved",Toast.LENGTH_SHORT).show();
                return;
            }
            // The scan registers the new file with the media store in the background. The preview
            // opens without waiting for it, and the callback only logs.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            pDialog.dismiss();
            Intent previewIntent = new Intent(MainActivity.this,PreviewActivity.class);
            // PreviewActivity receives the saved file's absolute path in the imagePath extra.
            previewIntent.putExtra("imagePath",file.getAbsolutePath());
            startActivity(previewIntent);
        }
    }

}
