/*
 * Converts BannerInfoEntity objects to and from content-provider rows with the columns id, title,
 * image and url. It supplies BaseDao with the content URI, the projection and ordering by _id.
 * insertAll and queryAll hand null selections to BaseDao's updateAll and query. buildKeySelection
 * gives no key, and copyFields copies nothing.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.provider.dao.entity.BannerInfoEntity;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.util.helper.CursorReader;

import java.util.List;

/**
 * Maps BannerInfoEntity to BannerColumns rows. The image URL is stored under "image", and fromCursor
 * and toContentValues must use the same names.
 */
public class BannerDao extends BaseDao<BannerInfoEntity> implements DbContract.BannerColumns {

    public BannerDao(Context context) {
        super(context, BannerDao.class);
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
        // Sorts on _id, not on the "id" column written in toContentValues.
        return "_id ASC";
    }

    @SuppressWarnings("unchecked")
    public boolean insertAll(List<BannerInfoEntity> entities) {
        // A null selection and null arguments go to BaseDao.updateAll, and its result is returned
        // unchanged.
        return updateAll(entities, null, null);
    }

    @SuppressWarnings("unchecked")
    public List<BannerInfoEntity> queryAll() {
        // The String and String[] casts select the query overload that receives the two null
        // arguments.
        return query((String) null, (String[]) null);
    }

    protected BannerInfoEntity fromCursor(Cursor cursor) {
        BannerInfoEntity entity = new BannerInfoEntity();
        entity.setId(CursorReader.getInt(cursor, "id"));
        entity.setTitle(CursorReader.getString(cursor, "title"));
        entity.setImageUrl(CursorReader.getString(cursor, "image"));
        entity.setUrl(CursorReader.getString(cursor, "url"));
        return entity;
    }

    @Override
    protected ContentValues toContentValues(BannerInfoEntity entity) {
        ContentValues cv = new ContentValues();
        // The entity's id goes into the "id" column, which fromCursor reads back; the _id used for
        // ordering is a separate column.
        cv.put("id", entity.getId());
        cv.put("title", entity.getTitle());
        cv.put("image", entity.getImageUrl());
        cv.put("url", entity.getUrl());
        return cv;
    }

    @Override
    protected String buildKeySelection(BannerInfoEntity item) {
        // No key selection is built for any item.
        return null;
    }

    /**
     * Nothing is copied from newItem into oldItem.
     */
    @Override
    protected void copyFields(BannerInfoEntity newItem, BannerInfoEntity oldItem) {
    }

}
