/*
 * Holds one static, stateless lookup that turns an incoming error code into the status value
 * callers report.
 */
package com.iqiyi.passport.ui;

/**
 * 状态码映射
 */
public class StatusCodeMapper {

    /**
     * 错误码映射：4、5 映射为 22，其余为 0
     */
    public static int mapErrorCode(int code) {
        switch (code) {
            case 4:
            case 5:
                return 22;
        }
        return 0;
    }

}
