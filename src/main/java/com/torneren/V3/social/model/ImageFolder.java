/*
 * Describes one media folder on the device by its path, its first file and its file count, all
 * fixed at construction. It is parcelled so it can be passed between screens.
 */
package com.torneren.V3.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of photos or videos on the phone: its path, its first file and how many it holds.
 */
public class ImageFolder implements Parcelable {

    private final String dirName;
    private final String firstImagePath;
    private final int imageCount;

    public ImageFolder(String dirName, String firstImagePath, int imageCount) {
        this.dirName = dirName;
        this.firstImagePath = firstImagePath;
        this.imageCount = imageCount;
    }

    public String getDirName() {
        return dirName;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public int getImageCount() {
        return imageCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dirName);
        dest.writeString(firstImagePath);
        dest.writeInt(imageCount);
    }

    public static final Creator<ImageFolder> CREATOR = new Creator<ImageFolder>() {
        @Override
        public ImageFolder createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString fills dirName and
            // the second fills firstImagePath, in the order writeToParcel wrote them.
            return new ImageFolder(source.readString(), source.readString(), source.readInt());
        }

        @Override
        public ImageFolder[] newArray(int size) {
            return new ImageFolder[size];
        }
    };
}
