/*
 * Stores Background items, each an id, a name and a content text, and serves the content text for
 * a given id. The read and write mappings use the same three columns. replaceAll hands the whole
 * list to the inherited updateAll with no selection. deleteAll clears the table.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.model.OBDCheckModel.Background;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.provider.SelectionBuilder;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.CursorReader;
import com.torneren.V3.util.helper.StringUtils;

import java.util.List;

public class OBDInfoAbstractDao
		extends
			BaseDao<Background>
		implements
			DbContract.ObdInfoAbstractColumns {

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected void copyFields(Background newItm, Background oldItm) {
	}

	@Override
	protected String getSortOrder() {
		return "_id ASC";
	}

	@Override
	protected String buildKeySelection(Background item) {
		return null;
	}

	public OBDInfoAbstractDao(Context context) {
		super(context, OBDInfoAbstractDao.class);
	}

	protected Background fromCursor(Cursor c) {
		Background entity = new Background();
		// id is stored and read as a string here, and getContentById matches it as text.
		entity.setBgID(CursorReader.getString(c, "id"));
		entity.setName(CursorReader.getString(c, "name"));
		entity.setContent(CursorReader.getString(c, "content"));
		return entity;
	}

	protected ContentValues toContentValues(Background entity) {
		ContentValues values = new ContentValues();
		values.put("id", entity.getBgID());
		values.put("name", entity.getName());
		values.put("content", entity.getContent());
		return values;
	}

	/**
	 * How existing rows are treated is left to the inherited updateAll, whose result is returned.
	 */
	public boolean replaceAll(List<Background> list) {
		return updateAll(list, null, null);
	}

	/**
	 * Returns "" for an empty key, when no row matches, or when the first result is null.
	 * Otherwise it returns that row's content, which may itself be null.
	 */
	public String getContentById(String key) {
		if (StringUtils.isEmpty(key)) {
			return "";
		}

		SelectionBuilder builder = new SelectionBuilder("id", key);
		List<Background> list = query(builder.toString(), null);
		if (CommonUtil.isListEmpty(list)) {
			return "";
		}
		// When several rows share the id, the one with the lowest _id is used, following the
		// ascending sort order.
		Background back = list.get(0);
		if (back == null) {
			return "";
		}
		return back.getContent();
	}

	public void deleteAll() {
		deleteRows(null, null);
	}

}
