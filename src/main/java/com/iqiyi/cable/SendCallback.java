package com.iqiyi.cable;

import com.iqiyi.cable.util.CableLog;

/**
 * The Cable core: holds the logger Cable's utilities write to.
 */
public class SendCallback {

    /**
     * A log sink for Cable.
     */
    public interface LotteryViewContract {
        void debug(String tag, String msg);

        void warn(String tag, String msg);

        void error(String tag, String msg);
    }

    private static final SendCallback INSTANCE = new SendCallback();

    private volatile LotteryViewContract logger = new CableLog.LogcatLogger();

    public static SendCallback getInstance() {
        return INSTANCE;
    }

    public LotteryViewContract getLogger() {
        return logger;
    }

    public void setLogger(LotteryViewContract logger) {
        if (logger != null) this.logger = logger;
    }
}
