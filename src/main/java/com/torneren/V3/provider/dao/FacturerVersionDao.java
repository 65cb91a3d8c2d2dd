/*
 * Persists version information per manufacturer and product model, including an update-info object
 * kept as JSON text in the update_info column. Writes and deletes select rows by the manufacturer
 * plus model pair. findByVsn reads by vsn. Rows come back with the newest _id first, so single-row
 * lookups return the highest _id among the matches. A failed JSON parse on read only leaves the
 * update info unset.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.provider.SelectionBuilder;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.helper.CursorReader;
import com.torneren.V3.util.helper.ListFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public class FacturerVersionDao
		extends
			BaseDao<FacturerVersionEntity>
		implements
			DbContract.ManufacturerVersionColumns {

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected void copyFields(FacturerVersionEntity newItm,
			FacturerVersionEntity oldItm) {
	}

	@Override
	protected String getSortOrder() {
		// Descending _id puts the highest _id first, which findByVsn relies on when several rows
		// share a vsn.
		return "_id DESC";
	}

	@Override
	protected String buildKeySelection(FacturerVersionEntity item) {
		return null;
	}

	public FacturerVersionDao(Context context) {
		super(context, FacturerVersionDao.class);
	}

	protected FacturerVersionEntity fromCursor(Cursor c) {
		FacturerVersionEntity info = new FacturerVersionEntity();
		info.setManufacturer(CursorReader.getString(c, "manufacturer"));
		info.setModel(CursorReader.getString(c, "product_model"));
		info.setVersion(CursorReader.getString(c, "product_version"));
		info.setBuildtime(CursorReader.getString(c, "version_build_time"));
		// gps_version is read as an int while obd_version is read as a string.
		info.setGpsVersion(CursorReader.getInt(c, "gps_version"));
		info.setObdVersion(CursorReader.getString(c, "obd_version"));
		info.setVsn(CursorReader.getString(c, "vsn"));

		// The sync time and tag are read as longs, matching the values written in toContentValues.
		info.setLastSyncTime(CursorReader.getLong(c, "last_sync_time"));
		info.setLastSyncTag(CursorReader.getLong(c, "last_sync_tag"));

		// update_info holds the JSON text written by toContentValues.
		String str = CursorReader.getString(c, "update_info");
		// A parse failure prints the trace and leaves updateInfo unset, but the entity is still
		// returned with its other fields.
		try {
			UpdateInfoEntity update = JSON.parseObject(str,
					UpdateInfoEntity.class);
			info.setUpdateInfo(update);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	protected ContentValues toContentValues(FacturerVersionEntity entity) {
		ContentValues values = new ContentValues();
		values.put("manufacturer", entity.getManufacturer());
		values.put("product_model", entity.getModel());
		values.put("product_version", entity.getVersion());
		values.put("version_build_time", entity.getBuildtime());
		// The update info is serialised with fastjson, the same library that parses it back in
		// fromCursor.
		values.put("update_info", JSON.toJSONString(entity.getUpdateInfo()));
		values.put("gps_version", entity.getGpsVersion());
		values.put("obd_version", entity.getObdVersion());
		values.put("vsn", entity.getVsn());
		values.put("last_sync_time", entity.getLastSyncTime());
		values.put("last_sync_tag", entity.getLastSyncTag());
		return values;
	}

	public List<FacturerVersionEntity> queryAll() {
		return query((String) null, (String[]) null);
	}

	/**
	 * entity must be non-null. The selection matches manufacturer AND product_model, and the
	 * result of updateAll for the one-element list is returned.
	 */
	public boolean saveByModel(FacturerVersionEntity entity) {
		SelectionBuilder builder = new SelectionBuilder("manufacturer",
				entity.getManufacturer());
		builder.and("product_model", entity.getModel());
		List<FacturerVersionEntity> list = ListFactory.newArrayList();
		list.add(entity);
		return updateAll(list, builder.toString(), null);
	}

	/**
	 * Uses the same manufacturer plus model selection as saveByModel and returns the value from
	 * deleteRows.
	 */
	public int deleteByModel(FacturerVersionEntity entity) {
		SelectionBuilder builder = new SelectionBuilder("manufacturer",
				entity.getManufacturer());
		builder.and("product_model", entity.getModel());
		return deleteRows(builder.toString(), null);
	}

	public FacturerVersionEntity findByVsn(String vsn) {
		SelectionBuilder builder = new SelectionBuilder("vsn", vsn);
		String select = builder.toString();
		List<FacturerVersionEntity> list = query(select, null);
		// Returns the first row in _id-descending order, or null when the list is null or empty.
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
}
