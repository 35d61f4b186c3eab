// Stand-in for the Baidu passport SDK's (SAPI) account service: the Baidu sign-in service is not part of
// this build, so every request ends in onFailure ("not available").
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;

public class SapiAccountService {

    public void getUserInfo(GetUserInfoCallback callback, String token) {
        GetUserInfoResult result = new GetUserInfoResult();
        result.setResultCode(SapiWebView.ERROR_NOT_AVAILABLE);
        result.setResultMsg(SapiWebView.MSG_NOT_AVAILABLE);
        if (callback != null) {
            callback.onFailure(result);
        }
    }
}
