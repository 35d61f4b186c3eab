// Stand-in for the OPPO (ColorOS) push SDK (not served by any registry): the callback adapter apps extend.
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int code, String regId) {
    }
}
