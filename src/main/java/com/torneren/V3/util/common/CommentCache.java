package com.torneren.V3.util.common;

import com.torneren.V3.social.model.Comment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The comment lists of the open post, kept for the process. Callers change these lists in place.
 */
public class CommentCache {
    private static final List<Comment> hotComments = new ArrayList<Comment>();
    private static final LinkedList<Comment> latestComments = new LinkedList<Comment>();

    public static List<Comment> getHotComments() {
        return hotComments;
    }

    public static LinkedList<Comment> getLatestComments() {
        return latestComments;
    }
}
