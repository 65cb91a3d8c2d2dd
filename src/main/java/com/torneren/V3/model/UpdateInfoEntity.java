/*
 * Holds one update's version, download location, checksum, size, description and flag as a
 * Serializable bean with plain accessors; nothing here checks the values or compares versions.
 */
package com.torneren.V3.model;

import java.io.Serializable;

/**
 * An app or firmware update as the server describes it. Stored as JSON text by RecorderPreferences
 * and in the update_info column of FacturerVersionDao.
 */
public class UpdateInfoEntity implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable across builds while field changes stay
     * compatible; renaming or retyping a field still changes what the stored JSON text must hold.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The version code is text, not a number, so ordering two versions needs parsing; comparing
     * the strings would put "10" before "9".
     */
    private String version_code;
    private String version_name;
    private String download_url;
    private String md5;
    private long size;
    private String desc;
    private int up_flag;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getUp_flag() {
        return up_flag;
    }

    public void setUp_flag(int up_flag) {
        this.up_flag = up_flag;
    }

}
