package com.torneren.V3.model;

import java.util.List;

/**
 * What a share carries. Types 1 and 2 share a link, 3 one image path, 4 a video path and 5 a list
 * of image paths.
 */
public class ShareEntity {
    public static final int TYPE_LINK = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_IMAGES = 5;

    private int shareType;
    private String title;
    private String des;
    private String link;
    private String image;
    private String imagePath;
    private List<String> imagePathList;
    private String videoPath;

    public ShareEntity(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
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
