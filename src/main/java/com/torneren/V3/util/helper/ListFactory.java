package com.torneren.V3.util.helper;

import java.util.ArrayList;

/**
 * Creates the mutable lists the app fills in place.
 */
public class ListFactory {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    /**
     * A new, still mutable list: callers may add to what they get back.
     */
    public static <T> ArrayList<T> emptyList() {
        return new ArrayList<T>();
    }
}
