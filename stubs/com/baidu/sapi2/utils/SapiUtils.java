// Stand-in for the Baidu passport SDK's (SAPI) utilities: only the dip-to-pixel conversion the pages use.
package com.baidu.sapi2.utils;

import android.content.Context;

public class SapiUtils {

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
