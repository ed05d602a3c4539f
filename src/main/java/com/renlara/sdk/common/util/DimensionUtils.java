/*
 * Converts dp to pixels by screen density. Adding 0.5 rounds, so 3dp at density 1.5 gives 5.
 */
package com.renlara.sdk.common.util;

import android.content.Context;

public class DimensionUtils {
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
