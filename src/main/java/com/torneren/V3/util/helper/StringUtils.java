/*
 * Both null and a zero-length string count as empty; a string of spaces does not.
 */
package com.torneren.V3.util.helper;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
