package com.iqiyi.hotfix.patchrequester;

import android.text.TextUtils;

/**
 * The newest patch the patch server offers: its id, version, the MD5 of the file and where to
 * download it.
 */
public final class PatchRequestResult {
    private final String patchId;
    private final String version;
    private final String md5;
    private final String url;

    public PatchRequestResult(String patchId, String version, String md5, String url) {
        this.patchId = patchId;
        this.version = version;
        this.md5 = md5;
        this.url = url;
    }

    public String getPatchId() {
        return patchId;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A result can be downloaded only when it names an id, a version and a download url.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(patchId) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return "PatchRequestResult{patchId=" + patchId + ", version=" + version + ", md5=" + md5 + ", url=" + url + "}";
    }
}
