// Stand-in for Umeng's ShareAction (the Umeng share SDK is not served). share() reaches no share platform: the
// listener gets onStart, then onError (the platform's app is missing, or there is no share SDK in this build).
// Each share asked for is recorded in `shared`.
package com.umeng.socialize;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public static final List<ShareAction> shared = new ArrayList<>();

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getMedia() {
        return media;
    }

    public String getText() {
        return text;
    }

    public void share() {
        shared.add(this);
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        String reason = UMShareAPI.isInstalled(activity, platform)
                ? "no share SDK in this build" : "the app for " + platform + " is not installed";
        listener.onError(platform, new UnsupportedOperationException(reason));
    }
}
