package com.fast.tenyearschallenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Dialogs shared by the screens.
 */
public class Utils {

    /**
     * The dialog shown last; the screens check whether it is showing and dismiss it.
     */
    public static Dialog dialog;

    /**
     * Lets the user take the photo with the camera into path (request 101) or pick it from the
     * gallery (request 100).
     */
    public static void showImageSelectionDialog(final Activity activity, final String path, DialogInterface.OnDismissListener onDismissListener) {
        // Three quarters of the screen width: 1080 px gives 810. The height is 170 dp in pixels,
        // e.g. 340 px at density 2.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        final Dialog selectionDialog = show(activity, R.layout.dialog_image_selection, onDismissListener,
                width, (int) (170 * activity.getResources().getDisplayMetrics().density));

        selectionDialog.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100. The picked image comes back as the data Uri of the result
                // Intent.
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 100);
                // Dismissing after the start also runs onDismissListener.
                selectionDialog.dismiss();
            }
        });

        selectionDialog.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera app writes the photo through the FileProvider declared in the manifest.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority must be the package name plus ".fileprovider". A path outside the
                // folders the provider exposes makes getUriForFile throw IllegalArgumentException.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(path)));
                // Lets the camera app write into the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 101. The photo is expected at path, not in the result data.
                activity.startActivityForResult(intent, 101);
                selectionDialog.dismiss();
            }
        });
    }

    /**
     * Shows a grid of colour swatches; a tap hands its colour to colorSelected and closes the
     * dialog.
     */
    public static void showColorDialog(Activity activity, final ColorSelected colorSelected, DialogInterface.OnDismissListener onDismissListener) {
        int[] colors = activity.getResources().getIntArray(R.array.text_colors);
        // A swatch is a fifth of the screen width, laid out in 4 columns.
        int size = activity.getResources().getDisplayMetrics().widthPixels / 5;
        // Rows are rounded up: 10 colours give (10 + 3) / 4 = 3 rows, so the dialog is 4 x 3
        // swatches.
        final Dialog colorDialog = show(activity, R.layout.dialog_colors, onDismissListener,
                size * 4, size * ((colors.length + 3) / 4));

        GridLayout grid_colors = colorDialog.findViewById(R.id.grid_colors);
        for (final int color : colors) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is handed over before the dismiss, so colorSelected runs before
                    // onDismissListener.
                    colorSelected.colorSelected(color);
                    colorDialog.dismiss();
                }
            });
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            grid_colors.addView(swatch, layoutParams);
        }
    }

    /**
     * Shows the layout in a new dialog of the given pixel size and keeps it in dialog. The
     * screens take that size as the dialog's bounds when they look for a touch outside it.
     */
    private static Dialog show(Activity activity, int layout, DialogInterface.OnDismissListener onDismissListener, int width, int height) {
        // Overwrites dialog, so only the latest dialog is reachable through it.
        dialog = new Dialog(activity);
        // Must come before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layout);
        // Called after setContentView. This pixel size is what the screens compare touches
        // against.
        dialog.getWindow().setLayout(width, height);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return dialog;
    }
}
