/*
 * Feeds the callback from two paths. The chrome client forwards each page title it receives. The
 * Bridge, registered as "JSSDK", parses the JSON string a page passes and posts it to the main
 * looper. uiCallback is a public field read only at delivery time, so events before it is set are
 * dropped. JavaScript and DOM storage are enabled so the page scripts can reach the bridge.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.passportsdk.util.LogBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view of the passport's H5 inspection pages (PWebViewActivity). The page reports its
 * title through the page title and its outcome by calling the JS bridge
 * {@code window.JSSDK.onResult(json)}, e.g. {"result":"RESULT_OK","token":"..."}; both reach
 * {@link #uiCallback} on the main thread.
 */
public class JSSDKWebView extends WebView {

    public interface UiCallback {
        void onTitleChanged(String title);

        void onResult(JSONObject result);
    }

    public UiCallback uiCallback;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JSSDKWebView(Context context) {
        super(context);
        init();
    }

    public JSSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JSSDKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this view instead of handing
        // them to an outside browser.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onReceivedTitle arrives on the UI thread, so the title goes to the callback
                // without posting.
                if (uiCallback != null) {
                    uiCallback.onTitleChanged(title);
                }
            }
        });
        // The name must match the page's window.JSSDK object.
        addJavascriptInterface(new Bridge(), "JSSDK");
    }

    private final class Bridge {
        @JavascriptInterface
        public void onResult(String json) {
            JSONObject result = null;
            try {
                // Bridge calls arrive on a WebView background thread, which is why delivery is
                // posted below. Null or malformed JSON still reaches the callback as a null
                // result, with malformed input logged first.
                result = json == null ? null : new JSONObject(json);
            } catch (JSONException e) {
                LogBuffer.log("JSSDKWebView", "bad result: " + e.getMessage());
            }
            final JSONObject reported = result;
            // Posting to the main looper puts the callback on the UI thread, where it may touch
            // views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uiCallback != null) {
                        uiCallback.onResult(reported);
                    }
                }
            });
        }
    }
}
