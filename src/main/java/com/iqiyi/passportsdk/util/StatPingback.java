package com.iqiyi.passportsdk.util;

import com.iqiyi.passport.util.PingbackBase;

/**
 * Statistics pingbacks of the passport module. Each one goes out at once through PingbackBase, so
 * flush has nothing held back to send.
 */
public class StatPingback {

    /** A click: rseat in block (the rest of the fields are not sent by PingbackBase). */
    public static void send(String block, String rseat, String rpage, String r, String atv) {
        PingbackBase.sendEvent(rseat, block);
    }

    /** A typed statistic (t); text and the trailing stat type ride along as the click's seat. */
    public static void send(String block, String rseat, String rpage, String r, String atv, String t, String text, String stype) {
        PingbackBase.sendPingback(t);
    }

    public static void flush() {
    }
}
