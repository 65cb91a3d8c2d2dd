/*
 * Describes one shared media file by file name, cover name and creation time, and can pass through
 * a Parcel. Identity comes from the file name: equals and hashCode both ignore letter case.
 * Sorting compares only the part of the name from the last slash on, in descending string order.
 */
package com.torneren.V3.social.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.torneren.V3.util.helper.StringUtils;

public class SocialShareItem implements Parcelable ,Comparable<SocialShareItem>{
    private String fileName;
    private String coverName;
    private long createTime;

    public SocialShareItem() {
    }

    /**
     * Reads in the order writeToParcel writes: fileName, coverName, createTime.
     */
    protected SocialShareItem(Parcel in) {
        fileName = in.readString();
        coverName = in.readString();
        createTime = in.readLong();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "MomentShareItem{" +
                "fileName='" + fileName + '\'' +
                ", coverName='" + coverName + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SocialShareItem)) {
            return false;
        }
        SocialShareItem item = (SocialShareItem) obj;
        // An empty or null name on either side makes the items unequal, even when both names are
        // empty.
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(item.fileName)) {
            return false;
        }
        return fileName.equalsIgnoreCase(item.fileName);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0; equals never matches such an item anyway.
        if (fileName == null) {
            return 0;
        }
        // Folds letter case the same way equalsIgnoreCase compares characters.
        int h = 0;
        for (int i = 0; i < fileName.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(fileName.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(coverName);
        dest.writeLong(createTime);
    }

    public static final Creator<SocialShareItem> CREATOR = new Creator<SocialShareItem>() {
        @Override
        public SocialShareItem createFromParcel(Parcel in) {
            return new SocialShareItem(in);
        }

        @Override
        public SocialShareItem[] newArray(int size) {
            return new SocialShareItem[size];
        }
    };

    @Override
    public int compareTo(@NonNull SocialShareItem another) {
        // If either name has no slash, the two items compare as equal, so this method gives no
        // order between them.
        if (!this.fileName.contains("/") || !another.fileName.contains("/")) {
            return 0;
        }
        // Each name is cut at its last slash, keeping the slash; e.g. "a/2.mp4" gives "/2.mp4".
        String nowname = this.fileName.substring(fileName.lastIndexOf("/"));
        String othername = another.fileName.substring(another.fileName.lastIndexOf("/"));
        // The arguments are swapped, so sorting is descending by characters, not numbers. For
        // "/2.mp4" against "/10.mp4" the result is negative, so "/2.mp4" sorts first.
        return othername.compareTo(nowname);
    }
}
