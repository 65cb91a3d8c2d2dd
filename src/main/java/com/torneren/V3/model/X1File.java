/*
 * Describes one photo or video file and the download and UI flags attached to it. The path
 * constructor derives the rest from the path: it cuts the file name from it, takes the type from
 * the name's extension and parses the creation time from the name's leading characters. The File
 * constructor also records the file length. Identity rests on the name alone, so equals and
 * hashCode make lists and sets treat two entries with the same name as one file, whatever their
 * paths or flags.
 */
package com.torneren.V3.model;

import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.io.Serializable;

public class X1File implements Serializable {

    private static final long serialVersionUID = -5298264228679096986L;

    private String name;
    private long size;
    private String location;
    private String url;
    private int type;
    private long createTime;
    private String thumbLocal;
    private String thumbUrl;
    /**
     * New entries start as WAIT_ING until setDownType changes it.
     */
    private DownLoadType downType = DownLoadType.WAIT_ING;
    private String saveName;//本地保存名字
    private boolean isEditing;//是否编辑中
    private boolean isSelected;//是否已选择
    private boolean isLocked = false ;//是否加锁
    private boolean fromDevice = false ;//保存对象来源

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * Slash-joined extension lists; getFileTypeByFileName tests them with String.contains, so they
     * work as substring pools, not as split lists.
     */
    public static final String VIDEO = "mp4/MP4";
    public static final String PHOTO = "jpg/JPG/jpeg/JPEG/png/PNG";
    public static final String PARAM_URLS = "param_urls";
    public static final String PARAM_INDEX = "param_index";

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public String getThumbLocal() {
        return thumbLocal;
    }

    public void setThumbLocal(String thumbLocal) {
        this.thumbLocal = thumbLocal;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public DownLoadType getDownType() {
        return downType;
    }

    public void setDownType(DownLoadType downType) {
        this.downType = downType;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /**
     * Flips the lock flag, so two calls restore the original value.
     */
    public void changeLocked(){
        this.isLocked = !this.isLocked ;
    }

    public boolean isFromDevice() {
        return fromDevice;
    }

    public void setFromDevice(boolean fromDevice) {
        this.fromDevice = fromDevice;
    }

    /**
     * Order matters: name is set first because type and createTime are both derived from it; size
     * stays 0 here and url starts empty.
     */
    public X1File(String path) {
        this.name = getFileNameByLocation(path);
        this.type = getFileTypeByFileName(name);
        this.createTime = getFileCreateTime(name);
        this.location = path;
        this.url = "";
        this.isEditing = false;
    }

    public X1File(File file) {
        this(file.getPath());
        this.size = file.length();
    }

    /**
     * Leaves every field at its default so it can be filled through the setters.
     */
    public X1File() {
    }

    /**
     * An '&' takes precedence over '/': "a/b&c.jpg" gives "c.jpg", "dir/x.mp4" gives "x.mp4", and
     * a string with neither is returned whole.
     */
    private String getFileNameByLocation(String Location) {
        if (Location.contains("&")) {
            return Location.substring(Location.lastIndexOf("&") + 1);
        } else if (Location.contains("/")) {
            return Location.substring(Location.lastIndexOf("/") + 1);
        }
        return Location;
    }

    private int getFileTypeByFileName(String name) {
        String eName = CCGlobal.getExtensionName(name);
        if (eName == null || "".equals(eName)) {
            return TYPE_PHOTO;
        }
        // A missing or empty extension already returned photo above; here "mp4" is found in VIDEO
        // and not in PHOTO, giving video, while "jpg" or any extension absent from VIDEO gives
        // photo.
        if (!PHOTO.contains(eName) && VIDEO.contains(eName)) {
            return TYPE_VIDEO;
        } else {
            return TYPE_PHOTO;
        }
    }

    private long getFileCreateTime(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            // At most the first 15 characters are parsed: a 20-character name passes its first 15,
            // a 10-character name passes whole, and a null or empty name yields 0.
            int endIndex = 15;
            if (fileName.length() < endIndex) {
                endIndex = fileName.length();
            }
            String time = fileName.substring(0, endIndex);
            return DateUtil.parseFileTime(time);
        }
        return 0L;
    }

    @Override
    public String toString() {
        // Serialized with fastjson, which reads this object's getters, so the text reflects their
        // current values.
        return "X1File:" + JSON.toJSONString(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof X1File) {
            X1File target = (X1File) o;
            // Two entries are equal only when both names are non-empty and identical; paths, sizes
            // and flags are ignored.
            if (!StringUtils.isEmpty(this.name) && !StringUtils.isEmpty(target.name) && this.name.equals(target.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, so equal entries share a hash; a null name
        // hashes to 0.
        return name == null ? 0 : name.hashCode();
    }


    public enum DownLoadType{
        DOWN_ING, WAIT_ING, ERROR,
    }
}
