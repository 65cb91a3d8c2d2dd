/*
 * Reads and writes one content-provider table through the app's ContentResolver, while subclasses
 * supply the URI, projection, sort order and the mapping between rows and model objects. Reads run
 * a query, turn each row into a T with fromCursor and then close the cursor. Writes either go
 * straight to the resolver or are queued in a ProviderBatch and applied together. Each query,
 * count, batch write and delete runs inside synchronized(lock), so callers sharing that lock are
 * serialized, and nested calls re-enter the same monitor, which Java allows.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;

import com.torneren.V3.provider.ProviderBatch;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.CursorReader;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.Preconditions;

import java.util.List;

public abstract class BaseDao<T> {

    protected final ContentResolver contentResolver;
    protected final Context context;

    /**
     * Monitor for every read and write. The shown subclasses pass their own class object, so all
     * instances of one DAO type share it.
     */
    protected final Object lock;

    public BaseDao(Context context, Object lock) {
        this.context = Preconditions.checkNotNull(context);
        this.contentResolver = this.context.getContentResolver();
        this.lock = Preconditions.checkNotNull(lock);
    }

    /**
     * Returns the where clause that identifies the stored row matching item. replaceAll and
     * findExisting use it.
     */
    protected abstract String buildKeySelection(T item);

    protected abstract void copyFields(T from, T to);

    protected abstract ContentValues toContentValues(T item);

    protected abstract T fromCursor(Cursor cursor);

    protected abstract String getSortOrder();

    public abstract Uri getContentUri();

    protected abstract String[] getProjection();


    /**
     * Returns all matching rows in the subclass's default order. A null selection reads the whole
     * table, and no match gives an empty list rather than null.
     */
    public List<T> query(String selection, String[] selectionArgs) {
        return queryList(selection, selectionArgs, getSortOrder());
    }

    protected final List<T> queryOrdered(final String where, final String[] selectionArgs, String orderBy) {
        return queryList(where, selectionArgs, orderBy);
    }

    /**
     * The cursor is closed in finally, so it is released even when fromCursor throws.
     */
    private List<T> queryList(final String where, final String[] selectionArgs, String orderBy) {
        synchronized (lock) {
            Cursor cursor = queryCursor(where, selectionArgs, orderBy);
            try {
                return readList(cursor);
            } finally {
                CursorReader.close(cursor);
            }
        }
    }

    private List<T> readList(Cursor cursor) {
        List<T> items = ListFactory.newArrayList();
        if (!CursorReader.isEmpty(cursor)) {
            // Rewinds to before the first row, so the loop starts at row 0 whatever position the
            // cursor was in.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        }
        return items;
    }

    protected Cursor queryCursor(final String where, final String[] selectionArgs, String orderBy) {
        synchronized (lock) {
            return contentResolver.query(getContentUri(), getProjection(), where, selectionArgs, orderBy);
        }
    }

    protected Cursor queryCursorDefault(String selection, String[] selectionArgs) {
        return queryCursor(selection, selectionArgs, getSortOrder());
    }


    /**
     * Runs the default query, reads the cursor's row count and closes the cursor afterwards.
     */
    public final int countRows(String selection, String[] selectionArgs) {
        synchronized (lock) {
            Cursor cursor = queryCursorDefault(selection, selectionArgs);
            try {
                return CursorReader.getCount(cursor);
            } finally {
                CursorReader.close(cursor);
            }
        }
    }

    /**
     * Queues one delete for deleteWhere, then one insert per non-null item, and applies the batch.
     * A null or empty list returns false and leaves stored rows untouched.
     */
    public boolean updateAll(final List<T> list, String deleteWhere, String[] deleteParams) {
        if (CommonUtil.isListEmpty(list))
            return false;
        synchronized (lock) {
            final ProviderBatch batch = new ProviderBatch(getContentUri());
            batch.addDelete(deleteWhere, deleteParams);
            for (T item : list) {
                if (item != null) {
                    batch.addInsert(toContentValues(item));

                }
            }
            return batch.apply(context);
        }
    }

    /**
     * For each item, queues a delete by its key selection and, if a stored copy exists, copies
     * item's fields onto it via copyFields. It then queues the deleteWhere delete and an insert
     * per item and applies the batch. A null or empty list returns false with nothing written.
     */
    public boolean replaceAll(final List<T> list, String deleteWhere, String[] deleteParams) {
        if (CommonUtil.isListEmpty(list))
            return false;
        synchronized (lock) {
            final ProviderBatch batch = new ProviderBatch(getContentUri());
            for (final T item : list) {
                batch.addDelete(buildKeySelection(item), null);
                T old = findExisting(item);
                if (old != null) {
                    copyFields(item, old);
                }
            }
            batch.addDelete(deleteWhere, deleteParams);
            for (final T item : list) {
                batch.addInsert(toContentValues(item));
            }
            return batch.apply(context);
        }
    }

    /**
     * Only a read-only-database error is caught, giving 0. Any other exception from the resolver
     * reaches the caller.
     */
    public int deleteRows(String selection, String[] selectionArgs) {
        synchronized (lock) {
            try {
                return contentResolver.delete(getContentUri(), selection, selectionArgs);
            } catch (SQLiteReadOnlyDatabaseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Returns the first row, in default sort order, that matches buildKeySelection(item), or null
     * when no row matches.
     */
    public T findExisting(final T item) {
        synchronized (lock) {
            Cursor cursor = queryCursorDefault(buildKeySelection(item), null);
            try {
                if (CursorReader.isEmpty(cursor)) {
                    return null;
                } else {
                    cursor.moveToFirst();
                    return fromCursor(cursor);
                }
            } finally {
                CursorReader.close(cursor);
            }
        }
    }


}
