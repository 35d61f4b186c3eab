/*
 * Holds the query parameters for a patch request. BasePatchRequester reads its fields by
 * reflection and uses each field name as the parameter key, so renaming a field changes the
 * request; @Keep stops code shrinking from removing or renaming them. The private constructor
 * leaves the Builder as the only way to create one, and all fields are final, so values are fixed
 * once built.
 */
package com.iqiyi.hotfix.patchrequester;

import android.support.annotation.Keep;

@Keep
public final class DefaultPatchParams implements PatchParams {
    /**
     * Every field is a String, as the reflective reader requires; a field of another type would
     * make its cast fail.
     */
    private final String app_k, app_v, app_t, platform_id, dev_os, dev_ua, qyid, secure_v, secure_p,
            aqyid, qyidv2, dev_hw, scrn_sts, scrn_res, scrn_dpi, type, apilevel;

    /**
     * Private so instances only come from Builder.build; parameters are positional and all
     * Strings, so their order must match that call exactly.
     */
    private DefaultPatchParams(String app_k, String app_v, String app_t, String platform_id, String dev_os, String dev_ua, String qyid, String secure_v, String secure_p, String aqyid, String qyidv2, String dev_hw, String scrn_sts, String scrn_res, String scrn_dpi, String type, String apilevel) {
        this.app_k = app_k;
        this.app_v = app_v;
        this.app_t = app_t;
        this.platform_id = platform_id;
        this.dev_os = dev_os;
        this.dev_ua = dev_ua;
        this.qyid = qyid;
        this.secure_v = secure_v;
        this.secure_p = secure_p;
        this.aqyid = aqyid;
        this.qyidv2 = qyidv2;
        this.dev_hw = dev_hw;
        this.scrn_sts = scrn_sts;
        this.scrn_res = scrn_res;
        this.scrn_dpi = scrn_dpi;
        this.type = type;
        this.apilevel = apilevel;
    }

    /**
     * The reflective reader reads the fields directly, not these accessors; they only give callers
     * read access.
     */
    public String app_k() {
        return app_k;
    }

    public String app_v() {
        return app_v;
    }

    public String app_t() {
        return app_t;
    }

    public String platform_id() {
        return platform_id;
    }

    public String dev_os() {
        return dev_os;
    }

    public String dev_ua() {
        return dev_ua;
    }

    public String qyid() {
        return qyid;
    }

    public String secure_v() {
        return secure_v;
    }

    public String secure_p() {
        return secure_p;
    }

    public String aqyid() {
        return aqyid;
    }

    public String qyidv2() {
        return qyidv2;
    }

    public String dev_hw() {
        return dev_hw;
    }

    public String scrn_sts() {
        return scrn_sts;
    }

    public String scrn_res() {
        return scrn_res;
    }

    public String scrn_dpi() {
        return scrn_dpi;
    }

    public String type() {
        return type;
    }

    public String apilevel() {
        return apilevel;
    }

    /**
     * Collects values one by one in any order; a field never set stays null, and null or empty
     * values are left out of the request.
     */
    public static class Builder {
        private String app_k, app_v, app_t, platform_id, dev_os, dev_ua, qyid, secure_v, secure_p,
                aqyid, qyidv2, dev_hw, scrn_sts, scrn_res, scrn_dpi, type, apilevel;

        /**
         * Each setter returns this so calls can be chained, and a later call for the same field
         * overwrites the earlier value.
         */
        public Builder setAppK(String app_k) {
            this.app_k = app_k;
            return this;
        }

        public Builder setAppV(String app_v) {
            this.app_v = app_v;
            return this;
        }

        public Builder setAppT(String app_t) {
            this.app_t = app_t;
            return this;
        }

        public Builder setPlatformId(String platform_id) {
            this.platform_id = platform_id;
            return this;
        }

        public Builder setDevOs(String dev_os) {
            this.dev_os = dev_os;
            return this;
        }

        public Builder setDevUa(String dev_ua) {
            this.dev_ua = dev_ua;
            return this;
        }

        public Builder setQyid(String qyid) {
            this.qyid = qyid;
            return this;
        }

        public Builder setSecureV(String secure_v) {
            this.secure_v = secure_v;
            return this;
        }

        public Builder setSecureP(String secure_p) {
            this.secure_p = secure_p;
            return this;
        }

        public Builder setAqyid(String aqyid) {
            this.aqyid = aqyid;
            return this;
        }

        public Builder setQyidv2(String qyidv2) {
            this.qyidv2 = qyidv2;
            return this;
        }

        public Builder setDevHw(String dev_hw) {
            this.dev_hw = dev_hw;
            return this;
        }

        public Builder setScrnSts(String scrn_sts) {
            this.scrn_sts = scrn_sts;
            return this;
        }

        public Builder setScrnRes(String scrn_res) {
            this.scrn_res = scrn_res;
            return this;
        }

        public Builder setScrnDpi(String scrn_dpi) {
            this.scrn_dpi = scrn_dpi;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setApilevel(String apilevel) {
            this.apilevel = apilevel;
            return this;
        }

        /**
         * Creates a new params object from the current values on each call, so later setter calls
         * do not affect objects already built.
         */
        public DefaultPatchParams build() {
            return new DefaultPatchParams(app_k, app_v, app_t, platform_id, dev_os, dev_ua, qyid, secure_v, secure_p, aqyid, qyidv2, dev_hw, scrn_sts, scrn_res, scrn_dpi, type, apilevel);
        }
    }
}
