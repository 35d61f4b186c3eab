// Stand-in for the Baidu passport SDK's (SAPI) signed-in account (the Baidu sign-in service is not part of
// this build, so no such account is ever made).
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String bduss;
    public String ptoken;
}
