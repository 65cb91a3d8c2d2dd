/*
 * Holds one stored banner through id, title, url and imageUrl, and the server's reply through
 * pics, a list of BannerInfo items that each carry a title, a picture address and a link address.
 * Every getter and setter only reads or writes its field with no checks, so null text and a null
 * list pass through unchanged.
 */
package com.torneren.V3.provider.dao.entity;

import java.util.List;

/**
 * A banner as stored in DbContract.BannerColumns, and the server's banner reply, whose pics list
 * holds the banners to show.
 */
public class BannerInfoEntity {
    /**
     * id is 0 until it is set.
     */
    private int id;
    private String title;
    private String url;
    private String imageUrl;
    /**
     * pics stays null until it is set, so callers must check it before iterating.
     */
    private List<BannerInfo> pics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<BannerInfo> getPics() {
        return pics;
    }

    public void setPics(List<BannerInfo> pics) {
        this.pics = pics;
    }

    /**
     * One banner picture with the page it links to.
     */
    public static class BannerInfo {
        private String title;
        private String picUrl;
        private String linkUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
}
