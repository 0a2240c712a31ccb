/*
 * Tests text for emptiness after trim, so "  \n" counts as empty and " a " does not.
 */
package com.example.administrator.community.Utils;

/**
 * 文本工具。
 */
public class Utils {

    /**
     * null、空串或只有空白都算空。
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }
}
