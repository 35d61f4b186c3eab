// Stand-in for the OPPO (ColorOS) push SDK (not served by any registry): the register callback.
package com.coloros.mcssdk.callback;

public interface PushCallback {
    void onRegister(int code, String regId);
}
