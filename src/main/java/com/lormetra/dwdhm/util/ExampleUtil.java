/*
 * isEmpty treats null, empty and whitespace-only text alike as empty.
 */
package com.lormetra.dwdhm.util;

/**
 * 推送消息工具
 */
public class ExampleUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
