/*
 * Converts AccRecorderEntity objects to and from content-provider rows for BaseDao, which gets the
 * URI, projection and sort order from the overrides here. insertAll, queryAll and count pass null
 * selections and null arguments to BaseDao's updateAll, query and countRows. buildKeySelection
 * gives no key for any item, and copyFields copies nothing.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.util.helper.CursorReader;

import java.util.List;

/**
 * Maps AccRecorderEntity to AccRecorderColumns rows. fromCursor and toContentValues must use the same
 * column names so a saved entity reads back with the same fields.
 */
public class AccRecorderDao extends BaseDao<AccRecorderEntity> implements DbContract.AccRecorderColumns {

    public AccRecorderDao(Context context) {
        super(context, AccRecorderDao.class);
    }

    @SuppressWarnings("unchecked")
    public boolean insertAll(List<AccRecorderEntity> entities) {
        // Both nulls go to BaseDao.updateAll as the selection and its arguments, and its boolean
        // result is returned unchanged.
        return updateAll(entities, null, null);
    }

    @SuppressWarnings("unchecked")
    public List<AccRecorderEntity> queryAll() {
        // The casts fix which query overload receives the two nulls: a null String selection and
        // null String[] arguments.
        return query((String) null, (String[]) null);
    }

    public int count() {
        // Passes a null selection and null arguments, and returns countRows' result directly.
        return countRows(null, null);
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected String getSortOrder() {
        // Sorts on the _id column, which is separate from the "id" column written in toContentValues.
        return "_id ASC";
    }

    protected AccRecorderEntity fromCursor(Cursor cursor) {
        AccRecorderEntity entity = new AccRecorderEntity();
        // Reads the "id" column that toContentValues writes; the provider's _id, used only for
        // sorting, is not read back into the entity.
        entity.setId(CursorReader.getInt(cursor, "id"));
        entity.setTime(CursorReader.getLong(cursor, "time"));
        entity.setScore1(CursorReader.getFloat(cursor, "score_1"));
        entity.setScore2(CursorReader.getFloat(cursor, "score_2"));
        entity.setScore3(CursorReader.getFloat(cursor, "score_3"));
        entity.setScore(CursorReader.getFloat(cursor, "score"));
        return entity;
    }

    @Override
    protected ContentValues toContentValues(AccRecorderEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("id", entity.getId());
        cv.put("time", entity.getTime());
        cv.put("score_1", entity.getScore1());
        cv.put("score_2", entity.getScore2());
        cv.put("score_3", entity.getScore3());
        cv.put("score", entity.getScore());
        return cv;
    }

    @Override
    protected String buildKeySelection(AccRecorderEntity item) {
        // Returns null for every item, so no per-item key selection is supplied.
        return null;
    }

    /**
     * Leaves oldItem unchanged; no field of newItem is carried over.
     */
    @Override
    protected void copyFields(AccRecorderEntity newItem, AccRecorderEntity oldItem) {
    }

}
