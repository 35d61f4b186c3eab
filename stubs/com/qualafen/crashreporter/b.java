// Stand-in for the in-house crash reporter's params (obfuscated name `b`; the SDK is not served). b.b() gives the
// builder (b.a), whose H() builds the params; b.c is the crash callback.
package com.qualafen.crashreporter;

import org.json.JSONObject;

public class b {
    private final String pf, p, p1, qyid, channel, version;
    private final boolean javaCrashEnabled, debug, nativeCrashEnabled;
    private final c callback;

    private b(a builder) {
        pf = builder.pf;
        p = builder.p;
        p1 = builder.p1;
        qyid = builder.qyid;
        channel = builder.channel;
        version = builder.version;
        javaCrashEnabled = builder.javaCrashEnabled;
        debug = builder.debug;
        nativeCrashEnabled = builder.nativeCrashEnabled;
        callback = builder.callback;
    }

    /** The builder. */
    public static a b() {
        return new a();
    }

    public String getPf() {
        return pf;
    }

    public String getP() {
        return p;
    }

    public String getP1() {
        return p1;
    }

    public String getQyid() {
        return qyid;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public boolean isJavaCrashEnabled() {
        return javaCrashEnabled;
    }

    public boolean isDebug() {
        return debug;
    }

    /** Kept from the builder; the stand-in has no native crash handler. */
    public boolean isNativeCrashEnabled() {
        return nativeCrashEnabled;
    }

    public c getCallback() {
        return callback;
    }

    /** Params builder. The letters are the obfuscated setter names the app calls. */
    public static class a {
        private String pf = "", p = "", p1 = "", qyid = "", channel = "", version = "";
        private boolean javaCrashEnabled = true, debug, nativeCrashEnabled;
        private c callback;

        /** platform ("pf") */
        public a a(String pf) {
            this.pf = pf;
            return this;
        }

        /** product ("p") */
        public a b(String p) {
            this.p = p;
            return this;
        }

        /** sub-product ("p1") */
        public a c(String p1) {
            this.p1 = p1;
            return this;
        }

        /** channel ("mkey") */
        public a d(String channel) {
            this.channel = channel;
            return this;
        }

        /** app version ("v") */
        public a e(String version) {
            this.version = version;
            return this;
        }

        /** device id ("u") */
        public a f(String qyid) {
            this.qyid = qyid;
            return this;
        }

        /** catch Java crashes */
        public a a(boolean enabled) {
            this.javaCrashEnabled = enabled;
            return this;
        }

        /** debug logging */
        public a b(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** catch native crashes */
        public a c(boolean enabled) {
            this.nativeCrashEnabled = enabled;
            return this;
        }

        public a a(c callback) {
            this.callback = callback;
            return this;
        }

        /** build */
        public b H() {
            return new b(this);
        }
    }

    /** Crash callback: a(report, crash type, message). */
    public abstract static class c {
        public abstract void a(JSONObject report, int code, String msg);
    }
}
