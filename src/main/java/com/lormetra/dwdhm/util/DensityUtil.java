/*
 * Adds 0.5 before truncating so the result rounds. For example, 10dp at density 2.75 gives 27.5 +
 * 0.5, so 28px.
 */
package com.lormetra.dwdhm.util;

import android.content.res.Resources;

/**
 * dp 转 px（按系统屏幕密度）
 */
public class DensityUtil {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
