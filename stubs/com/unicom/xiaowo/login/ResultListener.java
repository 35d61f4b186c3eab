// Stand-in for the China Unicom one-key login SDK's result listener (com.unicom.xiaowo.login.ResultListener, a vendor
// AAR no registry serves).
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
