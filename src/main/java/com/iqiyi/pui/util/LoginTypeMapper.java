/*
 * Maps an integer login result code to a UI status code. StatusCodeMapper.mapErrorCode is tried
 * first, and this table is used only when that returns zero or less. Codes 6 and 9 depend on the
 * current login flag and login step held by shared singletons, and any code not listed maps to 3.
 */
package com.iqiyi.pui.util;

import com.iqiyi.passport.ui.StatusCodeMapper;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;

public class LoginTypeMapper extends StatusCodeMapper{

    public static int mapLoginType(int code) {
        // 父类已映射的结果优先
        int errorCode = StatusCodeMapper.mapErrorCode(code);
        // A positive result from the parent always wins, so a case below takes effect only when
        // the parent returns zero or less for that code.
        if (errorCode > 0) {
            return errorCode;
        }
        switch (code) {
            // Several codes share a result: 130, 132 and 13 give 32; 141 and 14 give 33; 1 and 10
            // give 22.
            case 130:
            case 132:
                errorCode = 32;
                break;
            case 141:
                errorCode = 33;
                break;
            case 1:
                errorCode = 22;
                break;
            case 2:
                errorCode = 3;
                break;
            case 3:
                errorCode = 18;
                break;
            case 6:
                // Comparing from the literal means a null login flag falls to 24 instead of
                // throwing.
                if ("1".equals(LoginHelper.getInstance().getLoginFlag())) {
                    errorCode = 25;
                } else {
                    errorCode = 24;
                }
                break;
            case 7:
                errorCode = 4;
                break;
            case 8:
                errorCode = 2;
                break;
            case 9:
                // Login step 2 gives 28, 3 gives 29, 1 or 5 gives 24, 4 gives 30, and any other
                // step gives 26.
                if (LoginManager.getInstance().getLoginStep().code == 2) {
                    errorCode = 28;
                } else if (LoginManager.getInstance().getLoginStep().code == 3) {
                    errorCode = 29;
                } else if (LoginManager.getInstance().getLoginStep().code == 1
                        || LoginManager.getInstance().getLoginStep().code == 5) {
                    errorCode = 24;
                } else if (LoginManager.getInstance().getLoginStep().code == 4) {
                    errorCode = 30;
                } else {
                    errorCode = 26;
                }
                break;
            case 10:
                errorCode = 22;
                break;
            case 11:
                errorCode = 6;
                break;
            case 12:
                errorCode = 5;
                break;
            case 13:
                errorCode = 32;
                break;
            case 14:
                errorCode = 33;
                break;
            case 15:
                errorCode = 34;
                break;
            case 16:
                errorCode = 35;
                break;
            case 17:
                errorCode = 36;
                break;
            case 18:
            case 19:
                errorCode = 50;
                break;
            case 20:
            case 21:
                errorCode = 51;
                break;
            default:
                // Unknown codes fall back to 3, the same result as code 2.
                errorCode = 3;
                break;
        }

        return errorCode;
    }
}
