package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.provider.dao.entity.BannerInfoEntity;
import com.torneren.V3.provider.table.BannerTable;
import com.torneren.V3.util.db.CursorHelper;

import java.util.List;

/**
 * Maps BannerInfoEntity to BannerTable rows. The image URL is stored under "image", and readEntity
 * and toValues must use the same names.
 */
public class BannerDao extends BaseDao<BannerInfoEntity> implements BannerTable {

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
        // Sorts on _id, not on the "id" column written in toValues.
        return "_id ASC";
    }

    @SuppressWarnings("unchecked")
    public boolean insertAll(List<BannerInfoEntity> entities) {
        return saveAll(entities, null, null);
    }

    @SuppressWarnings("unchecked")
    public List<BannerInfoEntity> queryAll() {
        // The casts on null select the String overload of query. No selection or arguments are
        // given.
        return query((String) null, (String[]) null);
    }

    protected BannerInfoEntity readEntity(Cursor cursor) {
        BannerInfoEntity entity = new BannerInfoEntity();
        entity.setId(CursorHelper.getInt(cursor, "id"));
        entity.setTitle(CursorHelper.getString(cursor, "title"));
        entity.setImageUrl(CursorHelper.getString(cursor, "image"));
        entity.setUrl(CursorHelper.getString(cursor, "url"));
        return entity;
    }

    @Override
    protected ContentValues toValues(BannerInfoEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("id", entity.getId());
        cv.put("title", entity.getTitle());
        cv.put("image", entity.getImageUrl());
        cv.put("url", entity.getUrl());
        return cv;
    }

    @Override
    protected String entityKey(BannerInfoEntity item) {
        // Returns null for every banner, so no key is derived from its fields.
        return null;
    }

    @Override
    protected void onEntityUpdated(BannerInfoEntity oldItem, BannerInfoEntity newItem) {
    }

}
