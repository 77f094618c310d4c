package com.dalleria.oneaccessex.utils;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {}

    /**
     * dp 값을 화면 밀도에 맞는 px 값으로 바꾼다 (반올림).
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example 10dp at density 2.75 gives 27.5 + 0.5, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }
}
