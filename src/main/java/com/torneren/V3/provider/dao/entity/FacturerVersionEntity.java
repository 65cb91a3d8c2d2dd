/*
 * Holds one device's manufacturer, model, version and build time, its GPS and OBD versions, vsn,
 * last sync time and tag, and an UpdateInfoEntity, each behind a plain getter and setter. It
 * implements Serializable, so it can be passed whole. Default serialization writes every
 * non-transient field, updateInfo included.
 */
package com.torneren.V3.provider.dao.entity;

import com.torneren.V3.model.UpdateInfoEntity;
import java.io.Serializable;

/**
 * Firmware and manufacturer version of a device, with its pending update. One row of
 * DbContract.ManufacturerVersionColumns; type is not stored.
 */
public class FacturerVersionEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after compatible field
     * changes. Changing it makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String manufacturer;
    private String model;
    private String version;
    private String buildtime;
    private int type;
    /**
     * gpsVersion is an int while obdVersion is text, so the two compare differently: one by
     * number, the other as a string.
     */
    private int gpsVersion;
    private String obdVersion;
    private String vsn;
    /**
     * lastSyncTime and lastSyncTag are longs that stay 0 until they are set.
     */
    private long lastSyncTime;
    private long lastSyncTag;
    /**
     * updateInfo is null until setUpdateInfo is called with a value.
     */
    private UpdateInfoEntity updateInfo;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuildtime() {
        return buildtime;
    }

    public void setBuildtime(String buildtime) {
        this.buildtime = buildtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGpsVersion() {
        return gpsVersion;
    }

    public void setGpsVersion(int gpsVersion) {
        this.gpsVersion = gpsVersion;
    }

    public String getObdVersion() {
        return obdVersion;
    }

    public void setObdVersion(String obdVersion) {
        this.obdVersion = obdVersion;
    }

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        this.vsn = vsn;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public long getLastSyncTag() {
        return lastSyncTag;
    }

    public void setLastSyncTag(long lastSyncTag) {
        this.lastSyncTag = lastSyncTag;
    }

    public UpdateInfoEntity getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfoEntity updateInfo) {
        this.updateInfo = updateInfo;
    }

}
