/*
 * Turns server error code strings into the integer status codes used by the UI, returning the
 * caller's default when the code is not listed. The results for 121 and 126 depend on flags read
 * from AccountUiManager. 409 and 129 also have a side effect: the text after the first '=' in the
 * response's biz_extend_params is stored as from_where on LoginManager.
 */
package com.iqiyi.pui.util;

import com.iqiyi.pui.AccountUiManager;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.JsonUtils;

import org.json.JSONObject;

/**
 * 将错误码映射为UI层显示状态码
 */
public class ErrorCodeMapper {

    private static final String ERROR_TRANSIT = "121";

    private static final String ERROR_USER_LOCKED = "101";

    private static final String ERROR_TIMEOUT = "408";

    /**
     * The old and new locked-account codes map to different results, 43 and 31.
     */
    private static final String ERROR_ACCOUNT_LOCKED = "132";
    private static final String ERROR_ACCOUNT_LOCKED_NEW = "134";

    private static final String ERROR_PARAM = "115";
    private static final String ERROR_PARAM_NEW = "409";

    private static final String ERROR_UPPER_LIMIT = "129";

    private static final String ERROR_PASSPORT_SAFE = "133";
    private static final String ERROR_PASSPORT_SAFE_NEW = "145";

    private static final String ERROR_NO_EMAIL_NEW = "158";

    private static final String ERROR_NO_VALIDATED_EMAIL_NEW = "159";

    private static final String ERROR_REGION_CHANGE = "125";

    private static final String ERROR_MUTIL_WORNG_LOCK = "126";

    /**
     * 将错误码映射为UI层错误码
     *
     * @param errorCode 未匹配时返回的默认值
     */
    public static int mapErrorCode(JSONObject response, String code, int errorCode) {
        // A switch on a String throws NullPointerException when code is null, so callers must pass
        // a non-null code.
        switch (code) {
            case ERROR_ACCOUNT_LOCKED:
                errorCode = 43;
                break;
            case ERROR_ACCOUNT_LOCKED_NEW:
                errorCode = 31;
                break;
            case ERROR_TRANSIT:
                // 121 becomes 19 when device protection is enabled and 20 when it is not.
                if (AccountUiManager.getInstance().isDeviceProtectionEnabled()) {
                    errorCode = 19;
                } else {
                    errorCode = 20;
                }
                break;
            case ERROR_USER_LOCKED:
                errorCode = 24;
                break;
            case ERROR_TIMEOUT:
                errorCode = -2;
                break;
            case ERROR_PARAM:
                errorCode = 3;
                break;
            case ERROR_PARAM_NEW:
            // 409 and 129 share result 2, and only these two codes read the response.
            case ERROR_UPPER_LIMIT:
                errorCode = 2;
                //业务扩展参数的from_where转存
                handleBizExtendParams(response);
                break;
            case ERROR_PASSPORT_SAFE:
            case ERROR_PASSPORT_SAFE_NEW:
                errorCode = 14;
                break;
            case ERROR_NO_EMAIL_NEW:
                errorCode = 37;
                break;
            case ERROR_NO_VALIDATED_EMAIL_NEW:
                errorCode = 38;
                break;
            case ERROR_REGION_CHANGE:
                errorCode = 16;
                break;
            // The result for 126 depends on isMasterDeviceEnabled: 22 if true, else 15.
            case ERROR_MUTIL_WORNG_LOCK:
                if (AccountUiManager.getInstance().isMasterDeviceEnabled()) {
                    errorCode = 22;
                } else {
                    errorCode = 15;
                }
                break;
            // Unlisted codes keep the passed-in default; for example "999" with default 7 returns
            // 7.
            default:
                break;
        }
        return errorCode;
    }

    /**
     * 业务扩展参数的from_where转存
     * @param response
     */
    private static void handleBizExtendParams(JSONObject response) {
        // Nothing is stored when the field is missing or empty.
        String value = JsonUtils.getString(response, "biz_extend_params");
        if (!PBUtils.isNullOrEmpty(value)) {
            // indexOf returns -1 when there is no '=', so the whole string is kept;
            // "from_where=abc" yields "abc", while "x=" yields an empty string that the next check
            // skips.
            value = value.substring(value.indexOf("=") + 1);
            if (!PBUtils.isNullOrEmpty(value)) {
                LoginManager.getInstance().setFromWhere(value);
                Logger.log("BizSubIdHandler---->", "from_where value is : "+ value);
            }
        }
    }
}
