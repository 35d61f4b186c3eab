// Stand-in for the Baidu passport SDK's (SAPI) user-info result (the Baidu sign-in service is not part of
// this build).
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    public String portrait;
    public boolean incompleteUser;
}
