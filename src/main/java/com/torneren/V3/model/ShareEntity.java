/*
 * Carries everything one share needs in a single mutable bean; which fields matter depends on
 * shareType, and the bean itself enforces none of that pairing.
 */
package com.torneren.V3.model;

import java.util.List;

/**
 * What one share sends. Types 1 and 2 share the link, 3 one image path, 4 a video path, and 5
 * an image path list.
 */
public class ShareEntity {
    /**
     * Starts at 0, which is none of the types 1 to 5, so a share built without setShareType
     * matches no described case.
     */
    private int shareType;
    private String title;
    private String des;
    private String link;
    /**
     * Kept apart from imagePath; only imagePath and imagePathList are named for the image share
     * types.
     */
    private String image;
    private String imagePath;
    /**
     * The setter stores the given list reference, so later changes by the caller show through
     * getImagePathList.
     */
    private List<String> imagePathList;
    private String videoPath;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<String> getImagePathList() {
        return imagePathList;
    }

    public void setImagePathList(List<String> imagePathList) {
        this.imagePathList = imagePathList;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}
