package com.symevo.cnblogs.other;

import android.database.Cursor;

/**
 * Reads the image URL a row holds in a column.
 */
public class ImageUrlReader {

    public static String read(Cursor cursor, int columnIndex) {
        return cursor.getString(columnIndex);
    }
}
