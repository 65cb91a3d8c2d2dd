package com.torneren.V3.social.model;

/**
 * One tag of the /mix/tags answer.
 */
public class SocialTag {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
