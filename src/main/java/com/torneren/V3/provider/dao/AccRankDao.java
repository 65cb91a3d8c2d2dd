/*
 * Maps rank rows to AccRankEntity objects and back for the generic BaseDao query and write
 * helpers. fromCursor and toContentValues use the same seven column names, so a written entity
 * reads back with the same fields. The key-selection hook returns null and the field-copy hook
 * does nothing. The whole-table helpers pass null selections to the inherited methods.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.model.AccRankEntity;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.util.helper.CursorReader;

import java.util.List;

public class AccRankDao extends BaseDao<AccRankEntity> implements
		DbContract.AccRankColumns {

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected void copyFields(AccRankEntity newItm, AccRankEntity oldItm) {
	}

	@Override
	protected String getSortOrder() {
		// Orders rows by the _id column, which is separate from the id column mapped below.
		return "_id ASC";
	}

	@Override
	protected String buildKeySelection(AccRankEntity item) {
		return null;
	}

	public AccRankDao(Context context) {
		super(context, AccRankDao.class);
	}

	protected AccRankEntity fromCursor(Cursor c) {
		AccRankEntity entity = new AccRankEntity();
		// id and uin are read as ints, and the other five fields are read as strings.
		entity.setId(CursorReader.getInt(c, "id"));
		entity.setUin(CursorReader.getInt(c, "uin"));
		entity.setNickName(CursorReader.getString(c, "nick_name"));
		entity.setHeadPhoto(CursorReader.getString(c, "head_photo"));
		entity.setCarName(CursorReader.getString(c, "car_name"));
		entity.setScore(CursorReader.getString(c, "score"));
		entity.setRankTitle(CursorReader.getString(c, "rank_title"));
		return entity;
	}

	protected ContentValues toContentValues(AccRankEntity entity) {
		ContentValues values = new ContentValues();
		values.put("id", entity.getId());
		values.put("uin", entity.getUin());
		values.put("nick_name", entity.getNickName());
		values.put("head_photo", entity.getHeadPhoto());
		values.put("car_name", entity.getCarName());
		values.put("score", entity.getScore());
		values.put("rank_title", entity.getRankTitle());
		return values;
	}

	/**
	 * Passes the list with no selection, so how existing rows are treated is decided by the
	 * inherited updateAll, and its result is returned.
	 */
	public boolean replaceAll(List<AccRankEntity> list) {
		return updateAll(list, null, null);
	}

	public List<AccRankEntity> queryAll() {
		// The casts pick the String/String[] overload of query.
		return query((String) null, (String[]) null);
	}

	public int countAll() {
		return countRows(null, null);
	}

	public void deleteAll() {
		deleteRows(null, null);
	}

}
