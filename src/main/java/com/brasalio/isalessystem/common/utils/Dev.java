package com.brasalio.isalessystem.common.utils;

import android.content.Context;

/**
 * 开发时用的一些工具类
 */

public class Dev {
    
    /**
     * dp转px
     * @param context 上下文
     * @param dp dp
     * @return 像素
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds up: density 1.5 and 3 dp give 4.5, which is returned as 5.
        return (int) Math.ceil(scale * dp);
    }
}
