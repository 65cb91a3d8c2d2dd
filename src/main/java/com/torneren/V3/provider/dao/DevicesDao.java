package com.torneren.V3.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.model.DeviceEntity;
import com.torneren.V3.provider.DbContract;
import com.torneren.V3.provider.SelectionBuilder;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.CursorReader;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;

import java.util.List;

public class DevicesDao extends BaseDao<DeviceEntity> implements DbContract.DevicesColumns {

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected void copyFields(DeviceEntity newItm, DeviceEntity oldItm) {
	}

	@Override
	protected String getSortOrder() {
		// Ascending _id means list.get(0) in the lookups below is the matching row with the lowest
		// _id.
		return "_id ASC";
	}

	@Override
	protected String buildKeySelection(DeviceEntity item) {
		return null;
	}

	public DevicesDao(Context context) {
		super(context, DevicesDao.class);
	}

	protected DeviceEntity fromCursor(Cursor c) {
		DeviceEntity entity = new DeviceEntity();
		entity.setDevice_id(CursorReader.getInt(c, "device_id"));
		entity.setSn(CursorReader.getString(c, "sn"));
		entity.setVsn(CursorReader.getString(c, "vsn"));
		entity.setCpu(CursorReader.getString(c, "cpu"));
		entity.setSsid(CursorReader.getString(c, "ssid"));
		entity.setHost_device(CursorReader.getString(c, "host_device"));
		entity.setAuth(CursorReader.getInt(c, "auth"));
		entity.setMark(CursorReader.getString(c, "mark"));
		entity.setOwner_uin(CursorReader.getString(c, "owner_uin"));
		entity.setOwner_nick(CursorReader.getString(c, "owner_nick"));
		return entity;
	}

	protected ContentValues toContentValues(DeviceEntity entity) {
		ContentValues values = new ContentValues();
		values.put("device_id", entity.getDevice_id());
		values.put("sn", entity.getSn());
		values.put("vsn", entity.getVsn());
		values.put("cpu", entity.getCpu());
		values.put("ssid", entity.getSsid());
		values.put("host_device", entity.getHost_device());
		values.put("auth", entity.getAuth());
		values.put("mark", entity.getMark());
		values.put("owner_uin", entity.getOwner_uin());
		values.put("owner_nick", entity.getOwner_nick());
		return values;
	}

	public List<DeviceEntity> queryAll() {
		return query((String) null, (String[]) null);
	}

	public int countAll() {
		return countRows(null, null);
	}

	public void deleteAll() {
		deleteRows(null, null);
	}

	/**
	 * Every row is deleted before the list is written, and the result of updateAll is dropped, so
	 * callers cannot tell whether the new rows were stored.
	 */
	public void replaceAll(List<DeviceEntity> list) {
		deleteAll();
		updateAll(list, null, null);
	}

	public void updateByDeviceId(DeviceEntity deviceEntity) {
		// A null entity is ignored, and nothing is written.
		if (deviceEntity != null) {
			SelectionBuilder builder = new SelectionBuilder("device_id",
					deviceEntity.getDevice_id());
			List<DeviceEntity> list = ListFactory.newArrayList();
			list.add(deviceEntity);
			updateAll(list, builder.toString(), null);
		}
	}

	public String getHostUrl(int deviceId) {
		SelectionBuilder builder = new SelectionBuilder("device_id", deviceId);
		String selection = builder.toString();
		List<DeviceEntity> list = query(selection, null);
		String url = null;
		if (!CommonUtil.isListEmpty(list)) {
			url = list.get(0).getHost_device();
		}
		if (!StringUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * True when at least one row has this device_id.
	 */
	public boolean hasDevice(int deviceId) {
		SelectionBuilder builder = new SelectionBuilder("device_id", deviceId);
		String selection = builder.toString();
		List<DeviceEntity> list = query(selection, null);
		return !CommonUtil.isListEmpty(list);
	}

	// expects a ';'-separated string with the cpu at index 1 and the vsn at index 3
	public DeviceEntity findByCpuVsn(String cpuvsn) {
		if (StringUtils.isEmpty(cpuvsn)) {
			return null;
		}
		// For "a;C1;b;V2" this gives cpu "C1" and vsn "V2". split drops trailing empty strings, so
		// "a;C1;b;" yields only three parts and returns null.
		String[] arr = cpuvsn.split(";");
		if (arr.length < 4) {
			return null;
		}
		String cpu = arr[1];
		String vsn = arr[3];

		SelectionBuilder builder = new SelectionBuilder("cpu", cpu);
		builder.and("vsn", vsn);
		String selection = builder.toString();
		// Both cpu and vsn must match, and the first row in _id order wins.
		List<DeviceEntity> list = query(selection, null);
		if (!CommonUtil.isListEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

}
