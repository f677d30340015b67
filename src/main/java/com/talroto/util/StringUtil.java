/*
 * Null-or-empty test; a string made only of spaces counts as non-empty.
 */
package com.talroto.util;

public final class StringUtil {

    /**
     * null 或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
