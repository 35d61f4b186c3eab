/*
 * Holds the fields of a patch report, whose Java field names become report keys when BaseReporter
 * collects them by reflection. @Keep stops code shrinking from removing or renaming the class and
 * its fields, which would change those keys. Values come through the Builder or the public
 * constructor; net_work is the only field settable afterwards.
 */
package com.iqiyi.hotfix.patchreporter;

import android.support.annotation.Keep;

@Keep
public final class DefaultReportParams implements ReportParams {
    private final String plg, v, u, qyid, pu, mkey, os, ua_model, aqyid, qyidv2, pchv, brand;
    private String p1, crpo, plgv;
    /**
     * Null until net_work() is called; a null or empty value is dropped from the report.
     */
    private String net_work;

    /**
     * Argument order must match the positional call in Builder.build, since every parameter is a
     * String and a swap would still compile.
     */
    public DefaultReportParams(String p1, String crpo, String plgv, String plg, String v, String u, String qyid, String pu, String mkey, String os, String ua_model, String aqyid, String qyidv2, String pchv, String brand) {
        this.p1 = p1;
        this.crpo = crpo;
        this.plgv = plgv;
        this.plg = plg;
        this.v = v;
        this.u = u;
        this.qyid = qyid;
        this.pu = pu;
        this.mkey = mkey;
        this.os = os;
        this.ua_model = ua_model;
        this.aqyid = aqyid;
        this.qyidv2 = qyidv2;
        this.pchv = pchv;
        this.brand = brand;
    }

    public void net_work(String net_work) {
        this.net_work = net_work;
    }

    /**
     * Fields left unset are passed as null and so drop out of the collected report.
     */
    public static class Builder {
        private String p1, crpo, plgv, plg, v, u, qyid, pu, mkey, os, ua_model, aqyid, qyidv2, pchv, brand;

        public Builder setP1(String p1) {
            this.p1 = p1;
            return this;
        }

        public Builder setCrpo(String crpo) {
            this.crpo = crpo;
            return this;
        }

        public Builder setPlgv(String plgv) {
            this.plgv = plgv;
            return this;
        }

        public Builder setPlg(String plg) {
            this.plg = plg;
            return this;
        }

        public Builder setV(String v) {
            this.v = v;
            return this;
        }

        public Builder setU(String u) {
            this.u = u;
            return this;
        }

        public Builder setQyid(String qyid) {
            this.qyid = qyid;
            return this;
        }

        public Builder setPu(String pu) {
            this.pu = pu;
            return this;
        }

        public Builder setMkey(String mkey) {
            this.mkey = mkey;
            return this;
        }

        public Builder setOs(String os) {
            this.os = os;
            return this;
        }

        public Builder setUaModel(String ua_model) {
            this.ua_model = ua_model;
            return this;
        }

        public Builder setPchv(String pchv) {
            this.pchv = pchv;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        /**
         * Each call yields a new params object; the builder can be reused.
         */
        public DefaultReportParams build() {
            return new DefaultReportParams(p1, crpo, plgv, plg, v, u, qyid, pu, mkey, os, ua_model, aqyid, qyidv2, pchv, brand);
        }
    }
}
