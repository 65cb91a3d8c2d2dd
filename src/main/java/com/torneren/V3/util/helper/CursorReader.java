package com.torneren.V3.util.helper;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by column name. A column the cursor lacks, or a SQL NULL,
 * reads as null, 0 or 0f.
 */
public class CursorReader {

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }

    public static float getFloat(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0f : cursor.getFloat(index);
    }

    /**
     * A null cursor counts as empty.
     */
    public static boolean isEmpty(Cursor cursor) {
        return getCount(cursor) <= 0;
    }

    public static int getCount(Cursor cursor) {
        return cursor == null ? 0 : cursor.getCount();
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
