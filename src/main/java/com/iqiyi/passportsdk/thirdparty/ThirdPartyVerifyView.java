package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;

import com.iqiyi.passportsdk.VipUtils;

import org.json.JSONObject;

/**
 * The H5 page of a third-party account's phone check, shown full size by its page: start() loads
 * the new-device verification, initView() the bind-phone page. The page reports its outcome
 * through the JSSDK bridge ({"result":"RESULT_OK"} is a success), which reaches the listener.
 */
public class ThirdPartyVerifyView extends JSSDKWebView {

    /** Told the outcome; a listener overrides the name it knows. */
    public interface BindResultListener {
        default void onBindResult(boolean success) {
            onResult(success);
        }

        default void onResult(boolean success) {
        }
    }

    private BindResultListener bindResultListener;

    public ThirdPartyVerifyView(Context context) {
        super(context);
        init();
    }

    public ThirdPartyVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        uiCallback = new UiCallback() {
            @Override
            public void onTitleChanged(String title) {
            }

            @Override
            public void onResult(JSONObject result) {
                if (bindResultListener != null) {
                    bindResultListener.onBindResult(result != null && "RESULT_OK".equals(result.optString("result")));
                }
            }
        };
    }

    public void setBindResultListener(BindResultListener listener) {
        this.bindResultListener = listener;
    }

    /** The new-device verification page. */
    public void start() {
        loadUrl(VipUtils.getVerifyMailUrl());
    }

    /** The bind-phone page. */
    public void initView() {
        loadUrl(VipUtils.getBindPhoneUrl());
    }
}
