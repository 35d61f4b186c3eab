/*
 * Two static string helpers: a test for null, an empty string or the word null, and a conversion
 * of any value, array or collection to text.
 */
package org.velreren.android.file.cache;

import java.util.Collection;

/**
 * 字符串处理工具类
 */
public class StringUtils2 {

    public static boolean isBlankOrNull(String str) {
        if (null == str || "".equals(str) || "null".equals(str)) {
            return true;
        } else if (str.length() == 4 && str.toLowerCase().equals("null")) {
            return true;
        }

        return false;
    }

    public static String toText(Object result) {
        // Elements are joined with no separator and null elements become "null", so {"a", 1, null}
        // gives "a1null". Primitive arrays are not Object[] and fall to the last branch.
        if (result instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            Object[] resultArray = (Object[]) result;
            for (Object item : resultArray) {
                sb.append(String.valueOf(item));
            }
            return sb.toString();
        } else if (result instanceof Collection<?>) {
            StringBuilder sb = new StringBuilder();
            for (Object item : (Collection<?>) result) {
                sb.append(String.valueOf(item));
            }
            return sb.toString();
        } else {
            return String.valueOf(result);
        }
    }

}
