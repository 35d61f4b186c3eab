/*
 * Maps Build.BRAND to a small enum by case-insensitive comparison, then maps that enum to an
 * integer code.
 */
package com.iqiyi.passportsdk.util;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * 注意:
 * 非精确匹配,不要用于品牌严格判定
 */
@SuppressLint("NewApi")
public class BrandUtils {
    /**
     * 获取品牌
     */
    public static Brand getBrand() {
        String brand = Build.BRAND;
        // Whole-string match ignoring case: "HUAWEI" matches, but a brand such as "honor" becomes
        // UNKNOWN.
        if (brand.equalsIgnoreCase("samsung")) {
            return Brand.SAMSUNG;
        } else if (brand.equalsIgnoreCase("Huawei")) {
            return Brand.HUAWEI;
        }
        return Brand.UNKNOWN;
    }

    /**
     * 获取品牌编码(未知品牌返回-1)
     */
    public static int getBrandCode() {
        Brand brand = getBrand();
        return toBrandCode(brand);
    }

    public static enum Brand {UNKNOWN, SAMSUNG, HUAWEI};

    public static int toBrandCode(Brand brand) {
        // SAMSUNG gives 1 and HUAWEI gives 0, so 0 is a real brand and only -1 means unknown.
        switch (brand) {
            case SAMSUNG:
                return 1;
            case HUAWEI:
                return 0;
            default:
                return -1;
        }
    }

}
