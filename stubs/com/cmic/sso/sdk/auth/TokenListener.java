// Stand-in for the China Mobile quick-login SDK's result listener (com.cmic.sso.sdk.auth.TokenListener, a vendor AAR
// no registry serves).
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
