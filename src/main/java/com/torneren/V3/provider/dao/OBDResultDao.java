/*
 * Stores OBD check results, one row per result, in the provider table named by
 * DbContract.ObdResultColumns, mapping each OBDCheckResult field to a column by hand. Queries
 * filter by subSystem through SelectionBuilder and return rows in ascending _id order. Saving goes
 * through BaseDao.updateAll as one batch. All instances lock on the class object, so reads and
 * writes from any OBDResultDao are serialized.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.model.OBDCheckResult;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.provider.SelectionBuilder;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.CursorReader;

import java.util.List;

public class OBDResultDao extends BaseDao<OBDCheckResult> implements DbContract.ObdResultColumns {

    public OBDResultDao(Context context) {
        super(context, OBDResultDao.class);
    }

    public List<OBDCheckResult> getAll() {
        return query(null , null);
    }

    public List<OBDCheckResult> getBySubSystem(int subSystem) {
        SelectionBuilder builder = new SelectionBuilder("subSystem", subSystem);
        return query(builder.toString(), null);
    }

    /**
     * Takes the lowest-_id result of the sub system, or null when it has none.
     */
    public OBDCheckResult getFirstBySubSystem(int subSystem) {
        List<OBDCheckResult> list = getBySubSystem(subSystem);
        if (!CommonUtil.isListEmpty(list)) {
            return list.get(0);

        }else{
            return null;
        }
    }

    // Counts the rows of the sub system that report an error; -1 if the query gave no list.
    public int countBySubSystem(int subSystem) {
       // When the table has no rows, the filtered query is skipped and 0 is returned.
       if (count()<=0){
           return 0;
       }
        SelectionBuilder builder = new SelectionBuilder("subSystem", subSystem);
        // Narrows the subSystem match to rows whose error column is non-zero.
        builder.where("error!=0");
        List<OBDCheckResult> list= query(builder.toString(),null);
        if (list==null){
            return -1;
        }
        return list.size();
    }


    /**
     * Queues a delete with a null where clause ahead of the inserts. A null or empty list returns
     * false without changes.
     */
    public boolean saveAll(List<OBDCheckResult> list) {
        return updateAll(list, null, null);
    }


    public int count() {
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
        return "_id ASC";
    }

    @Override
    protected String buildKeySelection(OBDCheckResult item) {
        return resultSelection(item);
    }

    @Override
    protected void copyFields(OBDCheckResult from, OBDCheckResult to) {
        mergeResults(from, to);
    }

    @Override
    protected ContentValues toContentValues(OBDCheckResult item) {
        return resultValues(item);
    }

    @Override
    protected OBDCheckResult fromCursor(Cursor cursor) {
        return readResult(cursor);
    }


    /**
     * Column names here must match resultValues so that a saved record reads back the same.
     * normal_range holds the range and bg_id holds the BgID.
     */
    protected OBDCheckResult readResult(Cursor cursor) {
        OBDCheckResult record = new OBDCheckResult();
        record.setCode(CursorReader.getString(cursor, "code"));
        record.setMean(CursorReader.getString(cursor, "mean"));
        record.setValue(CursorReader.getString(cursor, "value"));
        record.setSubSystem(CursorReader.getInt(cursor, "subSystem"));
        record.setRange(CursorReader.getString(cursor, "normal_range"));
        record.setError(CursorReader.getInt(cursor, "error"));
        record.setBgID(CursorReader.getString(cursor,"bg_id"));
        record.setSupport(CursorReader.getInt(cursor, "support"));
        return record;
    }

    protected ContentValues resultValues(OBDCheckResult record) {
        ContentValues values = new ContentValues();
        values.put("code", record.getCode());
        values.put("mean", record.getMean());
        values.put("value", record.getValue());
        values.put("subSystem", record.getSubSystem());
        values.put("normal_range", record.getRange());
        values.put("error", record.getError());
        values.put("bg_id",record.getBgID());
        values.put("support", record.getSupport());
        return values;
    }

    /**
     * Returns null, so findExisting and replaceAll query this table without a key filter.
     */
    protected String resultSelection(OBDCheckResult o) {
        return null;
    }


    /**
     * Leaves to unchanged.
     */
    protected void mergeResults(OBDCheckResult from, OBDCheckResult to) {

    }
}
