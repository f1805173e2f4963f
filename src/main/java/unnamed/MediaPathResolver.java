/*
 * Returns the _data column of the first row that a content query returns. It yields null when the
 * cursor is null or empty, when that column is missing, or when the query throws. The finally
 * block closes the cursor on every path, including the early return.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MediaPathResolver {
    public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
