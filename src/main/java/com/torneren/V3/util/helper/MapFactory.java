/*
 * Returns a new, empty HashMap on each call, typed by the caller.
 */
package com.torneren.V3.util.helper;

import java.util.HashMap;

public class MapFactory {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
