package com.torneren.V3.social.model;

/**
 * A folder of photos on the phone: its name, its first photo and how many it holds.
 */
public class ImageFolder {

    private String dirName;
    private String firstImagePath;
    private int imageCount;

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
}
