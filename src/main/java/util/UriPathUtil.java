/*
 * Turns a Uri from an audio picker into a file path. File Uris pass through unchanged,
 * media-document Uris become an id query on the audio store, and any other content Uri is queried
 * as it is.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class UriPathUtil {

    /**
     * The file path behind a picked audio Uri: a file Uri's own path, or the data column of a
     * content Uri (a media document is looked up in the audio media store). Null when the Uri
     * gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Document ids look like "audio:42"
            selection = MediaStore.Audio.Media._ID + "=?";
            // The part after the colon is the row id: for "audio:42" this selects _ID 42 in the
            // external audio table.
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        // try-with-resources closes the cursor; a null cursor or an empty result, as from an
        // unknown provider, falls through to the null return.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // A failing query, such as a provider without the data column, is only logged and also
            // ends in null.
            e.printStackTrace();
        }
        return null;
    }
}
