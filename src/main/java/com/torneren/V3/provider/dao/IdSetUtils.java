/*
 * Static helpers that collect the _id values of a cursor's rows into a set and turn such a set
 * into an SQL exclusion clause.
 */
package com.torneren.V3.provider.dao;

import android.database.Cursor;

import com.torneren.V3.util.helper.CursorReader;
import com.torneren.V3.util.helper.SetFactory;

import java.util.Set;

public class IdSetUtils {
    private IdSetUtils() {
    }

    public static Set<Long> readIds(Cursor cursor) {
        Set<Long> ids = SetFactory.newHashSet();
        if (!CursorReader.isEmpty(cursor)) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                ids.add(CursorReader.getLong(cursor, "_id"));
            }
        }
        return ids;
    }

    /**
     * For {3, 7} the loop builds "3,7,", the trailing comma is removed and the result is "_id NOT
     * IN  (3,7)", with ids in the set's iteration order. Null or empty input gives an empty
     * string.
     */
    public static String buildNotInSelection(Set<Long> ids) {
        StringBuilder where = new StringBuilder();
        if (ids == null || ids.isEmpty())
            return where.toString();
        for (Long id : ids) {
            where.append(id.longValue());
            where.append(',');
        }
        if (where.length() > 0) {
            where.delete(where.length() - 1, where.length());
            where.insert(0, "_id NOT IN  (");
            where.append(")");
        }
        return where.toString();
    }
}
