package com.iqiyi.passportsdk.thirdparty.result;

/**
 * The outcome of a third-party login page (Baidu, request codes 2015/2016) as a result code.
 */
public interface ActivityCallback {
    void onResult(int code);
}
