/*
 * Turns content URIs into file-system paths by reading MediaStore's DATA column. One method looks
 * an image up by a document URI's id; the other queries the given URI directly.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class UriPathUtils
{
    @SuppressLint("NewApi")
    public static String getPathFromDocumentUri(Context context, Uri uri)
    {
        // The id must contain a colon, as in "image:42", whose second part "42" becomes the row
        // id; without a colon, the [1] index throws.
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        // Only the external images table is searched, so documents that are not images find no
        // row.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);

        // Returns an empty string, not null, when no row matches.
        String filePath = "";

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst())
        {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();

        return filePath;
    }

    @SuppressLint("NewApi")
    public static String getPathFromContentUri(Context context, Uri uri)
    {
        // Returns null when the loader gives no cursor or the cursor has no row. loadInBackground
        // runs the query on the calling thread.
        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if(cursor != null){
            try {
                // Throws IllegalArgumentException when the provider has no DATA column; the
                // finally block still closes the cursor.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
