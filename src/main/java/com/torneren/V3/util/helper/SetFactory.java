/*
 * Returns a new, empty HashSet on each call, typed by the caller.
 */
package com.torneren.V3.util.helper;

import java.util.HashSet;

public class SetFactory {

    public static <T> HashSet<T> newHashSet() {
        return new HashSet<T>();
    }
}
