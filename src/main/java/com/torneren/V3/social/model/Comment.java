/*
 * Holds one comment as the comment lists use it: an id, its text, a creation time, a like count, a
 * liked flag kept as an int, and its author. updateLike moves the flag and the count together. The
 * Parcelable members write and read every field in one fixed order, so a comment can be passed
 * between screens.
 */
package com.torneren.V3.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a post, with its author and like state.
 */
public class Comment implements Parcelable {
    private int cid;
    private String content;
    private long create_time;
    private int like_count;
    /**
     * Set to 1 when the viewer has liked this comment; isMyLike treats any other value as not
     * liked, not only 0.
     */
    private int liked;
    private SocialUserData user;

    /**
     * Flips liked and moves like_count with it, as Social.updateLiked does for posts.
     */
    public void updateLike() {
        // A toggle: a comment with liked 0 and like_count 3 becomes liked 1 and 4, and a second
        // call brings it back to 0 and 3.
        if (!isMyLike()) {
            this.liked = 1;
            this.like_count++;
        } else {
            this.liked = 0;
            this.like_count--;
        }
    }

    public boolean isMyLike() {
        return this.liked == 1;
    }

    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreate_time() { return create_time; }
    public void setCreate_time(long create_time) { this.create_time = create_time; }
    public int getLike_count() { return like_count; }
    public void setLike_count(int like_count) { this.like_count = like_count; }
    public int getLiked() { return liked; }
    public void setLiked(int liked) { this.liked = liked; }
    public SocialUserData getUser() { return user; }
    public void setUser(SocialUserData user) { this.user = user; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel field by field; swapping
        // two of the int writes would quietly mix up like_count and liked.
        dest.writeInt(this.cid);
        dest.writeString(this.content);
        dest.writeLong(this.create_time);
        dest.writeInt(this.like_count);
        dest.writeInt(this.liked);
        dest.writeParcelable(this.user, flags);
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            Comment bean = new Comment();
            bean.cid = source.readInt();
            bean.content = source.readString();
            bean.create_time = source.readLong();
            bean.like_count = source.readInt();
            bean.liked = source.readInt();
            // The author is read with SocialUserData's own class loader so that its CREATOR can be
            // found.
            bean.user = source.readParcelable(SocialUserData.class.getClassLoader());
            return bean;
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
