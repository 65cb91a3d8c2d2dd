/*
 * Carries a post's cover picture URL as one string and parcels it so the cover can travel between
 * screens.
 */
package com.torneren.V3.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cover picture of a post.
 */
public class SocialCover implements Parcelable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    public static final Creator<SocialCover> CREATOR = new Creator<SocialCover>() {
        @Override
        public SocialCover createFromParcel(Parcel source) {
            SocialCover bean = new SocialCover();
            // url is the only field written, so reading one string restores the whole object; a
            // null url comes back as null.
            bean.url = source.readString();
            return bean;
        }

        @Override
        public SocialCover[] newArray(int size) {
            return new SocialCover[size];
        }
    };
}
