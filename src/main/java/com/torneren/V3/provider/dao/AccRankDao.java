package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.model.AccRankEntity;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.util.helper.CursorReader;

import java.util.List;

/**
 * Table access for rank entries, read back ordered by _id ascending.
 */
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
		return "_id ASC";
	}

	@Override
	protected String buildKeySelection(AccRankEntity item) {
		// No per-item where clause is built for this table.
		return null;
	}

	public AccRankDao(Context context) {
		super(context, AccRankDao.class);
	}

	protected AccRankEntity fromCursor(Cursor c) {
		AccRankEntity map = new AccRankEntity();
		// The "id" column here is a separate column from "_id", which drives the sort order.
		map.setId(CursorReader.getInt(c, "id"));
		map.setUin(CursorReader.getInt(c, "uin"));
		map.setNickName(CursorReader.getString(c, "nick_name"));
		map.setHeadPhoto(CursorReader.getString(c, "head_photo"));
		map.setCarName(CursorReader.getString(c, "car_name"));
		map.setScore(CursorReader.getString(c, "score"));
		map.setRankTitle(CursorReader.getString(c, "rank_title"));
		return map;
	}

	protected ContentValues toContentValues(AccRankEntity map) {
		ContentValues map1 = new ContentValues();
		map1.put("id", map.getId());
		map1.put("uin", map.getUin());
		map1.put("nick_name", map.getNickName());
		map1.put("head_photo", map.getHeadPhoto());
		map1.put("car_name", map.getCarName());
		map1.put("score", map.getScore());
		map1.put("rank_title", map.getRankTitle());
		return map1;
	}

	public boolean replaceAll(List<AccRankEntity> list) {
		// Passes a null selection and null args straight to updateAll, with no delete first,
		// unlike DevicesDao.replaceAll.
		return updateAll(list, null, null);
	}

	public List<AccRankEntity> queryAll() {
		return query((String) null, (String[]) null);
	}

	public int countAll() {
		return countRows(null, null);
	}

	public void deleteAll() {
		deleteRows(null, null);
	}

}
