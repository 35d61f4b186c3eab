/*
 * Receives a login outcome as a Bundle, or null on failure.
 */
package com.iqiyi.cola.passport.sdklogin;

import android.os.Bundle;

public interface LoginCallback {
    void onLoginResult(Bundle bundle);
}
