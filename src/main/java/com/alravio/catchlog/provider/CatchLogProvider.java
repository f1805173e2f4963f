/*
 * Serves a read-only ContentProvider query that lists every DiagItem in
 * BugreportHelper.catchItems. Each row carries the item's module name, magic code, lifecycle
 * support flag, and whether the code appears in the saved always-on list. Only a query with this
 * authority and the get_config path returns a cursor. Other queries return null, and insert,
 * update, delete and getType do nothing.
 */
package com.alravio.catchlog.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import unnamed.BugreportHelper;
import unnamed.DiagItem;
import unnamed.Logger;

public class CatchLogProvider extends ContentProvider {
    private static final String TAG = "CatchLogProvider";

    private static final String AUTHORITY = "com.alravio.catchlog.catchlogprovider";
    private static final String GET_CONFIGS_PATH = "/get_config";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A URI with any other authority yields null rather than an empty cursor.
        if (!AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        if (GET_CONFIGS_PATH.equals(uri.getPath())) {
            // A missing preference falls back to an empty string, so every row then reports
            // alwaysOn as "false".
            String alwaysOnString = getContext().getSharedPreferences("catch_log", Context.MODE_PRIVATE).
                    getString("always_on_list", "");
            // Clients must read the columns by these exact names, including the "moudleName"
            // spelling.
            MatrixCursor cursor =  new MatrixCursor(new String[]{"moudleName", "magicCode", "supportLifecycle", "alwaysOn"});
            for (DiagItem item: BugreportHelper.catchItems){
                // This is a substring test, not an exact match: a stored list "AB,CD" makes a code
                // "B" count as always on. alwaysOn is sent as the text "true" or "false".
                String alwaysOnStr = String.valueOf(alwaysOnString.contains(item.magicCode));
                Logger.log(TAG, new StringBuilder("moudleName: ").append(item.moduleName).append(
                        " magicCode: ").append(item.magicCode).append(" supportLifecycle: ").append
                        (item.supportLifecycle).append(" alwaysOn: ").append(alwaysOnStr).toString());
                // Rows follow the order of catchItems, and each row is also logged before it is
                // added.
                cursor.addRow(new Object[]{item.moduleName, item.magicCode, item.supportLifecycle, alwaysOnStr});
            }
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
