/*
 * Stand-in for the device's media store provider, which Robolectric does not have: it takes new
 * rows and, as Android 10 and later do for an app that targets them (scoped storage), refuses a
 * file path (_data) in them.
 */
package com.dornevik.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {
    private long rows;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.containsKey(MediaStore.MediaColumns.DATA) && getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            throw new IllegalArgumentException("Mutation of _data is not allowed.");
        }
        return ContentUris.withAppendedId(uri, ++rows);
    }

    /**
     * Query gives null, and update and delete change nothing, where the device's media store
     * returns a cursor and edits its rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
