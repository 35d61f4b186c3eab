// Stand-in for the Baidu passport SDK's (SAPI) user-info callback (the Baidu sign-in service is not part of
// this build).
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface GetUserInfoCallback {
    void onFailure(SapiResult result);

    void onSuccess(SapiResult result);
}
