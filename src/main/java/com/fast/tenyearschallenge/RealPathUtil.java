package com.fast.tenyearschallenge;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked image into its file path.
 */
public class RealPathUtil {

    /**
     * Returns the path of a file Uri, or the MediaStore DATA column of a content Uri (null when
     * the provider has no row for it).
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file Uri carries the path itself, so no provider is queried.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme goes to the content resolver, asking only for the DATA column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty cursor gives null. A provider without the
            // DATA column makes getColumnIndexOrThrow throw.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // Closes the cursor whether the read returns or throws.
            cursor.close();
        }
    }
}
