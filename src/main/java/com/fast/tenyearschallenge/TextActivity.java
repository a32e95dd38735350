/*
 * Lets the user type a caption and style it, then hands the choices back to the calling activity
 * as a result. On creation it builds a row of texture thumbnails from the assets textures folder
 * and prepares the text-entry dialog. It shows that dialog at once, and the color picker from
 * Utils and a font grid dialog open from buttons. The preview TextView is shared state: the text
 * dialog sets its text, the font grid its typeface, and a texture sets a tiled BitmapShader on its
 * paint; picking a color removes the shader and clears shaderPath. Done returns text, font,
 * textColor and shaderPath in an Intent, and dispatchTouchEvent closes whichever dialog is open
 * when a touch lands outside it.
 */
package com.fast.tenyearschallenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Activity named Text Activity for choosing text, color, typeface and texture for image.
 */
public class TextActivity extends Activity {

    private ImageView img_back, img_done;
    private TextView txt_header;
    private TextView txt_entered_text;
    /**
     * True from opening the Utils color picker until a color is picked or the picker is dismissed;
     * it blocks a second picker and tells onBackPressed the picker is up.
     */
    private boolean colorDialogVisible;
    /**
     * Null until the font button is first pressed; after that it is replaced by a fresh Dialog
     * whenever the previous one is not showing.
     */
    private Dialog fontDialog;
    private LinearLayout linear_textures;
    private RelativeLayout relative_header;

    /**
     * Dialog to input text
     */
    Dialog textDialog;

    /**
     * variable to store path of textures
     */
    private String textures[];

    /**
     * Returned under the key textColor; it starts black and changes only when the color picker
     * reports a choice, so it keeps its last value while a texture is applied.
     */
    private int textColor = Color.BLACK;

    /**
     * variable to store font name
     */
    private String fontName = "Montserrat-Bold.otf";

    /**
     * variable to store the path of the texture applied to the text
     */
    private String shaderPath;

    /**
     * Last touch actions on the dialog buttons
     */
    int actionOk;
    int actionCancel;

    /**
     * True until the first text is confirmed with OK or the first Cancel. While it is true, Cancel
     * closes the whole activity and the text dialog's system-bar listener does not hide the bars
     * again.
     */
    boolean firstTime = true;

    /**
     * Wires every view and dialog in one pass and shows the text dialog before the color, font,
     * done and edit buttons are wired; listeners capture final locals such as edt_text, btn_ok and
     * decorView declared along the way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        /**
         * Header
         */

        txt_header = findViewById(R.id.txt_header);
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txt_header.setLetterSpacing(0.14f);
        }

        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);

        txt_entered_text = findViewById(R.id.txt_entered_text);
        linear_textures = findViewById(R.id.linear_textures);

        /**
         * Initializing dialog to input text
         */
        textDialog = new Dialog(this);
        // Each time the text dialog closes, the activity window goes back to immersive sticky mode
        // with the navigation bar hidden, the same flags onResume sets.
        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });

        /**
         * Inserting texture views
         */
        try {
            // getAssets().list returns bare file names, so each entry is rewritten in place to a
            // path from the assets root. A listing failure goes to the IOException catch and
            // leaves the texture row empty.
            textures = getAssets().list("textures");
            for (int i = 0; i < textures.length; i++) {

                /**
                 * Loading texture image
                 */
                textures[i] = "textures/" + textures[i];
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_textures, null);
                ImageView img_texture = view.findViewById(R.id.img_texture);

                /**
                 * Setting parameters to render it properly
                 */
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 4, LinearLayout.LayoutParams.MATCH_PARENT);
                // Each thumbnail is a quarter of the screen width wide and fills the row's height,
                // so four fit across; on a 1080-pixel-wide screen that is 270 pixels. The view was
                // inflated with no parent, so its params are set here by hand.
                view.setLayoutParams(layoutParams);

                // Glide decodes the asset to fit at most a square one quarter of the screen width
                // on a side (270 by 270 on a 1080-pixel screen) and center-crops it into the
                // thumbnail.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.override(getResources().getDisplayMetrics().widthPixels / 4, getResources().getDisplayMetrics().widthPixels / 4);
                requestOptions.downsample(DownsampleStrategy.AT_MOST);
                requestOptions.centerCrop();

                /**
                 * Fetching the image
                 */
                Glide.with(getApplicationContext()).load("file:///android_asset/" + textures[i]).apply(requestOptions).into(img_texture);

                // Copy of the loop index for the listener; it fixes both which texture path and
                // which row child the tap refers to.
                final int pos = i;
                img_texture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The full-size bitmap comes from a blocking Glide get, so the load runs
                        // on AsyncTask's executor, and the shader is applied back on the UI thread
                        // through runOnUiThread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    /**
                                     * Fetching bitmap
                                     */
                                    final Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load("file:///android_asset/" + textures[pos]).submit().get();

                                    /**
                                     * Inserting texture to the text
                                     */
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Shows the selection marker only on the tapped
                                            // thumbnail, relying on child j of linear_textures
                                            // being texture j.
                                            for (int j = 0; j < linear_textures.getChildCount(); j++) {

                                                if (pos == j) {
                                                    linear_textures.getChildAt(j).findViewById(R.id.texture_selected).setVisibility(View.VISIBLE);

                                                } else {
                                                    linear_textures.getChildAt(j).findViewById(R.id.texture_selected).setVisibility(View.INVISIBLE);

                                                }
                                            }

                                            // The preview is moved to a software layer before the
                                            // shader goes on its paint. REPEAT in both directions
                                            // tiles the bitmap, so text larger than the texture
                                            // keeps repeating it.
                                            txt_entered_text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                            txt_entered_text.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                                            // Named with the shader it applies, so a failed load
                                            // or a colour chosen meanwhile keeps the two in step.
                                            shaderPath = textures[pos];
                                        }
                                    });

                                } catch (ExecutionException e) {
                                    // A failed or interrupted load is only logged; the preview,
                                    // the selection marker and shaderPath stay as they were.
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                /**
                 * Adding the image to the list
                 */
                linear_textures.addView(view);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        /**
         * Configuring the dialog window
         */
        textDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the dialog layout's own drawing visible,
        // and ADJUST_RESIZE resizes the dialog window when the soft keyboard opens.
        textDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final View decorView = textDialog.getWindow().getDecorView();
        // When the system bars come back over the text dialog (fullscreen flag cleared), they are
        // hidden again, but only once firstTime is false. During the first entry the bars are left
        // visible.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                    if (!firstTime) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            }
        });

        // The content view is set only after requestFeature above, because Android requires window
        // features to be requested before content is added.
        textDialog.setContentView(R.layout.dialog_text);

        /**
         * Find views
         */
        LinearLayout linear_edittext, linear_bottom;

        linear_edittext = textDialog.findViewById(R.id.linear_edittext);
        linear_bottom = textDialog.findViewById(R.id.linear_bottom);

        final EditText edt_text;
        edt_text = textDialog.findViewById(R.id.edt_text);

        final Button btn_ok;
        btn_ok = textDialog.findViewById(R.id.btn_ok);

        /**
         * Setting fonts of the text entered
         */
        txt_entered_text.setTypeface(Typeface.createFromAsset(getAssets(), fontName));


        btn_ok.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn_ok.setLetterSpacing(0.14f);
        }

        // OK copies the input into the preview untrimmed, so "  hi " keeps its spaces, and clears
        // firstTime so that Cancel stops finishing the activity. Rejected input shows a toast and
        // the dialog stays open.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of whitespace is rejected.
                if (edt_text.getText().toString().trim().length() > 0) {

                    firstTime = false;

                    txt_entered_text.setText(edt_text.getText().toString());
                    textDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The touch listener consumes every event by returning true, so the normal click path is
        // not used. The label turns selectionColor on press and white on release, and performClick
        // then runs the click handler above; a release calls it wherever the finger ends up.
        btn_ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        actionOk = MotionEvent.ACTION_DOWN;

                        // getColor with a Theme argument exists from API 23; older versions use
                        // the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            btn_ok.setTextColor(getResources().getColor(R.color.selectionColor, null));

                        } else {
                            btn_ok.setTextColor(getResources().getColor(R.color.selectionColor));

                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        btn_ok.setTextColor(Color.WHITE);
                        btn_ok.performClick();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        actionOk = MotionEvent.ACTION_MOVE;
                        break;
                }

                return true;
            }
        });

        final Button btn_cancel;
        btn_cancel = textDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn_cancel.setLetterSpacing(0.14f);
        }


        // On the very first dialog, Cancel closes the activity rather than leaving the screen with
        // no text. Later cancels only close the dialog and keep the previous preview text.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (firstTime) {
                    finish();
                    firstTime = false;
                }

                textDialog.dismiss();
            }
        });

        // Same press-color and release-to-click handling as the OK button.
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        actionCancel = MotionEvent.ACTION_DOWN;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            btn_cancel.setTextColor(getResources().getColor(R.color.selectionColor, null));

                        } else {
                            btn_cancel.setTextColor(getResources().getColor(R.color.selectionColor));

                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        btn_cancel.setTextColor(Color.WHITE);
                        btn_cancel.performClick();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        actionCancel = MotionEvent.ACTION_MOVE;
                        break;
                }

                return true;
            }
        });

        // Back and outside taps do not cancel the text dialog through the framework; it closes
        // through its buttons and the activity's own outside-touch check.
        textDialog.setCancelable(false);
        textDialog.setCanceledOnTouchOutside(false);


        // Shown right away, so entering text is the first step on this screen.
        textDialog.show();

        textDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        /**
         * Button for selecting text color
         */
        findViewById(R.id.btn_select_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only one picker at a time: the flag is reset both when a color is picked and
                // when the picker is dismissed.
                if (!colorDialogVisible) {
                    /**
                     * Display color dialog
                     */
                    Utils.showColorDialog(TextActivity.this, new ColorSelected() {
                        @Override
                        public void colorSelected(int color) {

                            // A plain color removes any texture shader from the preview and clears
                            // shaderPath, so the result reports the color alone.
                            textColor = color;

                            txt_entered_text.getPaint().setShader(null);
                            txt_entered_text.setTextColor(color);

                            colorDialogVisible = false;

                            shaderPath = null;
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            colorDialogVisible = false;
                        }
                    });

                    colorDialogVisible = true;
                }
            }
        });

        /**
         * Button for selecting the font
         */
        findViewById(R.id.btn_select_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog is built when none exists or the last one is not showing, so each
                // opening sets up its window, listeners and grid afresh. A press while it is
                // showing does nothing.
                if (fontDialog == null || !fontDialog.isShowing()) {
                    fontDialog = new Dialog(TextActivity.this);

                }

                if (fontDialog != null && !fontDialog.isShowing()) {
                    fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The window starts non-focusable, and the show listener below clears that
                    // flag once the dialog is on screen.
                    fontDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    fontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    });

                    fontDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    fontDialog.setContentView(R.layout.dialog_fonts);
                    fontDialog.setCanceledOnTouchOutside(true);

                    /**
                     * Finding grid view
                     */
                    GridView grid_fonts = fontDialog.findViewById(R.id.grid_fonts);
                    grid_fonts.setDrawSelectorOnTop(true);
                    try {
                        // Entries get the fonts/ prefix so they resolve from the assets root for
                        // Typeface.createFromAsset and for the font extra. The array is final so
                        // the item listener can index it by grid position.
                        final String fonts[] = getAssets().list("fonts");

                        for (int i = 0; i < fonts.length; i++) {
                            fonts[i] = "fonts/" + fonts[i];
                        }

                        grid_fonts.setAdapter(new FontAdapter(fonts, TextActivity.this));

                        grid_fonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                /**
                                 * Setting the font name
                                 */
                                fontName = fonts[position];

                                txt_entered_text.setTypeface(Typeface.createFromAsset(getAssets(), fontName));

                                fontDialog.dismiss();
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    fontDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            fontDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        }
                    });

                    fontDialog.show();
                }
            }
        });

        /**
         * Back button
         */
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /**
         * Done button
         */
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // shaderPath is null when no texture was picked, or when a color was chosen after
                // the texture.
                Intent intent = new Intent();
                intent.putExtra("text", txt_entered_text.getText().toString());
                intent.putExtra("font", fontName);
                intent.putExtra("textColor", textColor);
                intent.putExtra("shaderPath", shaderPath);

                setResult(RESULT_OK, intent);

                finish();
            }
        });

        /**
         * Edit button
         */
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-fills the input with the text now shown, so editing starts from it.
                edt_text.setText(txt_entered_text.getText());
                textDialog.show();
            }
        });
    }


    /**
     * Both the dialogs are not modal, that is why we have to handle it
     */
    @Override
    public void onBackPressed() {
        // Back closes the font dialog first, then the color picker held in Utils.dialog, and
        // leaves the activity only when neither is showing.
        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
        } else if (colorDialogVisible && Utils.dialog != null && Utils.dialog.isShowing()) {
            Utils.dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground restores immersive sticky mode with the navigation bar
        // hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        /**
         * We need to close the color picker when user touches outside but it also touches the activity so we need to handle that
         */
        if (Utils.dialog != null && Utils.dialog.isShowing()) {
            // The decor view's screen position gives the dialog's top-left corner, and its
            // layout-param width and height give the far edges. A raw touch at x 50 with the
            // corner at x 100 is outside and dismisses the picker. Every touch while the picker
            // shows returns false and never reaches the activity's views.
            final int[] location = new int[2];
            Utils.dialog.getWindow().getDecorView().getLocationOnScreen(location);

            int topCornerX = location[0];
            int topCornerY = location[1];

            if (ev.getRawX() < topCornerX || ev.getRawY() < topCornerY || ev.getRawX() > topCornerX + Utils.dialog.getWindow().getDecorView().getLayoutParams().width || ev.getRawY() > topCornerY + Utils.dialog.getWindow().getDecorView().getLayoutParams().height) {
                Utils.dialog.dismiss();
            }
            return false;
        }

        /**
         * We need to close the text dialog when user touches outside it
         */
        else if (textDialog != null && textDialog.isShowing()) {
            // Same outside-touch test for the text dialog. The checks run in the order color,
            // text, font, so this branch runs only when no picker is showing.
            final int[] location = new int[2];
            textDialog.getWindow().getDecorView().getLocationOnScreen(location);

            int topCornerX = location[0];
            int topCornerY = location[1];

            if (ev.getRawX() < topCornerX || ev.getRawY() < topCornerY || ev.getRawX() > topCornerX + textDialog.getWindow().getDecorView().getLayoutParams().width || ev.getRawY() > topCornerY + textDialog.getWindow().getDecorView().getLayoutParams().height) {
                textDialog.dismiss();
            }
            return false;
        }

        /**
         * We need to close font dialog when user touches outside the dialog
         */
        else if (fontDialog != null && fontDialog.isShowing()) {
            // Same outside-touch test for the font dialog, reached only when neither the picker
            // nor the text dialog is showing.
            final int[] location = new int[2];
            fontDialog.getWindow().getDecorView().getLocationOnScreen(location);

            int topCornerX = location[0];
            int topCornerY = location[1];

            if (ev.getRawX() < topCornerX || ev.getRawY() < topCornerY || ev.getRawX() > topCornerX + fontDialog.getWindow().getDecorView().getLayoutParams().width || ev.getRawY() > topCornerY + fontDialog.getWindow().getDecorView().getLayoutParams().height) {
                fontDialog.dismiss();
            }
            return false;
        }

        // With no dialog showing, touches reach the activity's views as normal.
        return super.dispatchTouchEvent(ev);
    }
}
