/*
 * Stores records of device packet files, keyed in practice by their local path. saveWithMd5 hashes
 * the local file first, then writes the entity with a selection on path plus hash. Other helpers
 * read or delete the whole table, delete by path, or delete every row whose serial differs from
 * one value. The inherited query orders rows by time.
 */
package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.provider.DbContract;
import com.torneren.V3.provider.SelectionBuilder;
import com.torneren.V3.provider.dao.entity.DevicePacketEntity;
import com.torneren.V3.util.FileHashUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.CursorReader;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;

import java.util.List;

public class DevicePacketDao extends BaseDao<DevicePacketEntity> implements
		DbContract.DevicePacketColumns {

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected void copyFields(DevicePacketEntity newItm,
			DevicePacketEntity oldItm) {
	}

	@Override
	protected String getSortOrder() {
		// Ascending time puts the oldest packet first in query results.
		return "time ASC";
	}

	@Override
	protected String buildKeySelection(DevicePacketEntity item) {
		return null;
	}

	public DevicePacketDao(Context context) {
		super(context, DevicePacketDao.class);
	}

	protected DevicePacketEntity fromCursor(Cursor c) {
		DevicePacketEntity entity = new DevicePacketEntity();
		entity.setPath(CursorReader.getString(c, "path"));
		entity.setSize(CursorReader.getLong(c, "size"));
		// time is read as an int while size is read as a long.
		entity.setTime(CursorReader.getInt(c, "time"));
		entity.setLocalPath(CursorReader.getString(c, "local_path"));
		// The entity's vsn property is stored in, and read from, the sn column.
		entity.setVsn(CursorReader.getString(c, "sn"));
		entity.setMd5(CursorReader.getString(c, "md5"));
		return entity;
	}

	protected ContentValues toContentValues(DevicePacketEntity entity) {
		ContentValues values = new ContentValues();
		values.put("path", entity.getPath());
		values.put("size", entity.getSize());
		values.put("time", entity.getTime());
		values.put("local_path", entity.getLocalPath());
		values.put("sn", entity.getVsn());
		values.put("md5", entity.getMd5());
		return values;
	}

	/**
	 * Returns false without writing when the entity is null, its local path is empty, or the file
	 * hash comes back empty. Otherwise it stores the hash on the entity and returns the result of
	 * updateAll for a one-element list.
	 */
	public boolean saveWithMd5(DevicePacketEntity entity) {
		if (entity == null || StringUtils.isEmpty(entity.getLocalPath())) {
			return false;
		}
		String md5 = FileHashUtils.getFileMd5(entity.getLocalPath());
		if (StringUtils.isEmpty(md5)) {
			return false;
		}
		LogUtil.error("file md5 = " + md5);
		entity.setMd5(md5);
		// The selection requires both the path and the freshly computed hash, so a row for the
		// same path whose stored md5 differs is not matched.
		SelectionBuilder builder = new SelectionBuilder("local_path",
				entity.getLocalPath());
		builder.and("md5", md5);
		List<DevicePacketEntity> list = ListFactory.newArrayList();
		list.add(entity);
		return updateAll(list, builder.toString(), null);
	}

	public List<DevicePacketEntity> queryAll() {
		return query((String) null, (String[]) null);
	}

	public int countAll() {
		return countRows(null, null);
	}

	public void deleteAll() {
		deleteRows(null, null);
	}

	/**
	 * packet must be non-null, because its local path is read without a check.
	 */
	public void deleteByLocalPath(DevicePacketEntity packet) {
		SelectionBuilder builder = new SelectionBuilder("local_path",
				packet.getLocalPath());
		deleteRows(builder.toString(), null);
	}

	/**
	 * Deletes every row whose sn differs from the argument; for "A1" the selection is "(sn!=?)"
	 * with the argument "A1". String.valueOf turns a null sn into the text "null". Under SQL
	 * rules, rows whose sn is NULL never satisfy != and are kept.
	 */
	public void deleteExceptSn(String sn) {
		String format = "(%s!=?)";
		String select = String.format(format, "sn");
		deleteRows(select, new String[] { String.valueOf(sn) });
	}
}
