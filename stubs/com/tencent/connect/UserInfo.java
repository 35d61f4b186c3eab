// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo, not served by any registry): answers the profile of
// the signed-in stand-in QQ user on the main thread, or an error when the session has no token.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid() || token.getOpenId() == null) {
                    listener.onError(new UiError(100030, "session invalid", null));
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("ret", 0);
                    String openId = token.getOpenId();
                    info.put("nickname", "QQ" + openId.substring(0, Math.min(6, openId.length())));
                    info.put("gender", "男");
                    info.put("figureurl_qq_2", "");
                } catch (JSONException ignored) {
                }
                listener.onComplete(info);
            }
        });
    }
}
